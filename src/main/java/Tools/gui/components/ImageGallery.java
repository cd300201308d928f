/*
 * Shows a record's images as a wrapping row of thumbnails with captions, and can add an image from
 * a file or delete the selected one. Every read and write goes through ImageStore on one table,
 * keyed by the reference id that the owner sets. setReferenceId does not refresh the list, so
 * reload must follow it. Both buttons change the database at once and then reload.
 */
package Tools.gui.components;

import Tools.files.FileTools;
import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** Bilder zu einem Datensatz (Tabelle GALERIE_BILDER; die IDs sind über alle Module eindeutig) als Vorschau-Liste. */
public class ImageGallery extends JPanel {

    /**
     * Package-visible because deleteImages and the instance methods share the same table.
     */
    static final String TABLE = "GALERIE_BILDER";

    private final String module;
    private final JList<ImageRecord> list = new JList<>();
    private final JButton addButton = new JButton("Bild hinzufügen");
    /**
     * Stays 0 until set; a value of 0 or below means there is no stored record, so reload shows an
     * empty list and addImage stores nothing.
     */
    private int referenceId;

    /**
     * @param module   Modul, dessen Datensätze die Bilder gehören (im Titel der Dateiauswahl)
     * @param readOnly nur anzeigen
     * @param context  Kontext des Dialogs (ungenutzt)
     */
    public ImageGallery(String module, boolean readOnly, Object context) {
        super(new BorderLayout());
        this.module = module;
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        JButton deleteButton = new JButton("Bild löschen");
        addButton.addActionListener(e -> addImage());
        deleteButton.addActionListener(e -> {
            // reload also runs when nothing is selected, and then it only refreshes the list.
            if (list.getSelectedValue() != null) ImageStore.delete(TABLE, list.getSelectedValue().id);
            reload();
        });
        addButton.setEnabled(!readOnly);
        deleteButton.setEnabled(!readOnly);
        toolBar.add(addButton);
        toolBar.add(deleteButton);
        add(toolBar, BorderLayout.NORTH);
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // With HORIZONTAL_WRAP, -1 lets the list use as many rows as the visible width needs.
        list.setVisibleRowCount(-1);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
                // Passing the record's name instead of the record makes the default renderer show
                // it as the caption.
                JLabel label = (JLabel) super.getListCellRendererComponent(l, ((ImageRecord) value).name, index, sel, focus);
                // The image is loaded from the store each time the cell is rendered; a null result
                // leaves a cell with text only.
                Image image = ImageStore.load(((ImageRecord) value).id);
                // Width 120 with height -1 scales the thumbnail while keeping its aspect ratio.
                label.setIcon(image == null ? null : new ImageIcon(image.getScaledInstance(120, -1, Image.SCALE_FAST)));
                label.setVerticalTextPosition(JLabel.BOTTOM);
                label.setHorizontalTextPosition(JLabel.CENTER);
                return label;
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setReferenceId(int id) {
        referenceId = id;
    }

    /** Löscht alle Bilder des (gelöschten) Datensatzes. */
    public static void deleteImages(int referenceId) {
        Control.Main.getCachedDatabase().runStatement("DELETE FROM " + TABLE + " WHERE ID_ITEM=" + referenceId);
    }

    /** Lädt die Bilder des Datensatzes neu. */
    public void reload() {
        list.setListData(referenceId > 0 ? ImageStore.findImages(TABLE, referenceId) : new Vector<>());
    }

    private void addImage() {
        File file = FileTools.chooseOpenFile("Bild hinzufügen - " + module, null, false);
        // A cancelled chooser, a directory or a record without an id saves nothing, but the list
        // is still reloaded.
        if (file != null && file.isFile() && referenceId > 0) ImageStore.save(TABLE, referenceId, file);
        reload();
    }
}
