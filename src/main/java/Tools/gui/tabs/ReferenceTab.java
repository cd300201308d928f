/*
 * Lists the files the archive holds for this record, using the module name as category and the
 * record ID as key, and lets the user add, open and delete them. reload rebuilds the list from the
 * archive and is called again after each add and delete, so the list always shows what is stored.
 * Changes go to the archive at once, not through saveData.
 */
package Tools.gui.tabs;

import Control.AppConfig;

import Tools.data.archive.FileStore;
import Tools.dialogs.MessageBox;
import Tools.files.FileTools;
import Tools.gui.forms.FormTab;

import app.actions.AppActions;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Reiter mit den Dateien (Verträge, Protokolle, ...), die im Datei-Archiv (FILE_ARCHIVE) zum Datensatz abgelegt
 * sind; Kategorie ist der Modulname. Hinzufügen, Öffnen und Löschen wirken sofort.
 */
public abstract class ReferenceTab extends FormTab {

    /**
     * Each entry pairs an archive ID with a file name; open and delete use the ID of the selected
     * entry.
     */
    private final JList<ComboBoxUtil> fileList = new JList<>();
    /**
     * Kept as a field so reload can switch it on and off.
     */
    private final JButton addButton = new JButton("Hinzufügen");

    /** ID des Datensatzes, zu dem die Dateien gehören */
    protected abstract int getReferenceId();

    /** Modul (Kategorie der Dateien im Archiv) */
    protected abstract String getModuleName();

    @Override
    protected String getTitle() {
        // The "\n" splits the tab title over two lines.
        return "Verwal-\ntung";
    }

    @Override
    protected void initView() {
        setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        JButton openButton = new JButton("Öffnen");
        JButton deleteButton = new JButton("Löschen");
        addButton.addActionListener(e -> addFile());
        openButton.addActionListener(e -> openFile());
        deleteButton.addActionListener(e -> deleteFile());
        toolBar.add(addButton);
        toolBar.add(openButton);
        toolBar.add(deleteButton);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(fileList), BorderLayout.CENTER);
    }

    @Override
    protected void reload() {
        Vector<ComboBoxUtil> items = new Vector<>();
        for (FileStore file : FileStore.findFiles(getModuleName(), getReferenceId(), false))
            items.add(new ComboBoxUtil(file.id, file.fileName));
        fileList.setListData(items);
        // Adding needs a stored record and a writable dialog, so a new record with ID 0 keeps the
        // button disabled.
        addButton.setEnabled(getReferenceId() > 0 && isWritable());
    }

    private void addFile() {
        File file = FileTools.chooseOpenFile("Datei ablegen", null, false);
        // Returns when the chooser is cancelled or the choice is not a regular file.
        if (file == null || !file.isFile()) return;
        try (FileInputStream in = new FileInputStream(file)) {
            FileStore.store(in, (int) file.length(), file.getName(), getModuleName(), getReferenceId(), file.getName());
        } catch (Exception ex) {
            MessageBox.showError(this, "Die Datei konnte nicht gespeichert werden: " + ex.getMessage());
        }
        // Runs after a failed store too, so the list matches the archive either way.
        reload();
    }

    private void openFile() {
        ComboBoxUtil selected = fileList.getSelectedValue();
        // Writes the stored file into the temp directory and opens that copy; no selection opens
        // nothing.
        File target = selected == null ? null : FileStore.store(new File(AppConfig.getTempDirPath()), selected.id);
        if (target != null) FileTools.open(target);
    }

    private void deleteFile() {
        ComboBoxUtil selected = fileList.getSelectedValue();
        // Deletes only in a writable dialog after confirmation.
        if (selected != null && isWritable() && MessageBox.confirm("Datei \"" + selected.text + "\" löschen?")) {
            AppActions.deleteRecord("FILE_ARCHIVE", selected.id);
            reload();
        }
    }
}
