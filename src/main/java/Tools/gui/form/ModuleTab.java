/*
 * Image tab of an edit dialog. It lists the images of the dialog's record from its module's image
 * table and previews the selected one at full size. Additions and deletions are stored at once,
 * not with the dialog's Save. Only module 7 has a table, and any other module number is rejected
 * in the constructor. The dialog calls initView to build the controls and reload to fill them from
 * the record id. Each add or delete calls reload again.
 */
package Tools.gui.form;

import Tools.dialogs.MessageBox;
import Tools.files.FileTools;
import Tools.gui.forms.FormTab;
import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;
import app.modules.DbRecord;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Reiter "Bilder" eines Bearbeitungsdialogs: die Bilder des Datensatzes in der Bild-Tabelle seines Moduls
 * (7 = Artikel), mit Vorschau, Hinzufügen und Löschen (direkt gespeichert).
 */
public class ModuleTab extends FormTab {

    private final String table;
    private final JList<ImageRecord> list = new JList<>();
    private final JLabel preview = new JLabel((String) null, SwingConstants.CENTER);
    private final JButton addButton = new JButton("Hinzufügen");
    private final JButton deleteButton = new JButton("Löschen");

    public ModuleTab(int module) {
        // Rejecting other modules here means table is always set once the object exists.
        if (module != 7) {
            throw new IllegalArgumentException("Keine Bild-Tabelle für Modul " + module);
        }
        table = "ARTIKEL_BILDER";
    }

    @Override
    protected String getTitle() {
        return "Bilder";
    }

    @Override
    protected void initView() {
        setLayout(new BorderLayout(5, 5));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(addButton);
        toolBar.add(deleteButton);
        add(toolBar, BorderLayout.NORTH);
        JScrollPane listScroll = new JScrollPane(list);
        listScroll.setPreferredSize(new java.awt.Dimension(200, 100));
        add(listScroll, BorderLayout.WEST);
        add(new JScrollPane(preview), BorderLayout.CENTER);
        list.addListSelectionListener(e -> showSelected());
        addButton.addActionListener(e -> addImage());
        deleteButton.addActionListener(e -> deleteImage());
    }

    private int recordId() {
        // The dialog's model must be a DbRecord; its id is read on every call, not cached.
        return ((DbRecord) getModel()).id;
    }

    @Override
    protected void reload() {
        list.setListData(ImageStore.findImages(table, recordId()));
        // Images are stored against the record id, so the buttons work only for a record that has
        // an id and a dialog that allows writing.
        boolean stored = recordId() > 0 && isWritable();
        addButton.setEnabled(stored);
        deleteButton.setEnabled(stored);
        // The first image is selected so the preview is not empty; showSelected still runs on an
        // empty list and clears the preview.
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }
        showSelected();
    }

    private void showSelected() {
        ImageRecord selected = list.getSelectedValue();
        Image image = selected == null ? null : ImageStore.load(selected.id);
        // The full-size image is shown unscaled, and the surrounding scroll pane lets a large
        // image be scrolled.
        preview.setIcon(image == null ? null : new ImageIcon(image));
    }

    private void addImage() {
        File file = FileTools.chooseOpenFileWithFilter("Bild hinzufügen", false, "ModuleTabBilder", "Bilder,jpg,jpeg,png,gif,bmp");
        if (file == null) {
            return;
        }
        // A result of 0 or below counts as a failure and is reported; the list is reloaded either
        // way.
        if (ImageStore.save(table, recordId(), file) <= 0) {
            MessageBox.showError(this, "Das Bild konnte nicht gespeichert werden.");
        }
        reload();
    }

    private void deleteImage() {
        ImageRecord selected = list.getSelectedValue();
        // The confirmation names the image; if the user declines, nothing is deleted or reloaded.
        if (selected != null && MessageBox.confirm("Bild \"" + selected.name + "\" löschen?")) {
            ImageStore.delete(table, selected.id);
            reload();
        }
    }
}
