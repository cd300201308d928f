package Tools.gui.tabs;

import Control.AppConfig;
import Control.Main;

import Tools.data.archive.FileStore;
import Tools.dialogs.MessageBox;
import Tools.files.FileTools;

import app.actions.AppActions;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Reiter mit den Dateien (Verträge, Protokolle, ...), die im Datei-Archiv (FILE_ARCHIVE) zum Datensatz abgelegt
 * sind; Kategorie ist der Modulname. Hinzufügen, Öffnen und Löschen wirken sofort.
 */
public abstract class ReferenceTab extends RecordTab {

    private final JList<ComboBoxUtil> fileList = new JList<>();
    private final JButton addButton = new JButton("Hinzufügen");

    /** ID des Datensatzes, zu dem die Dateien gehören */
    protected abstract int getReferenceId();

    /** Modul (Kategorie der Dateien im Archiv) */
    protected abstract String getModuleName();

    @Override
    protected String getTitle() {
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
    protected void refresh() {
        Vector<ComboBoxUtil> items = new Vector<>();
        for (FileStore file : FileStore.findFiles(getModuleName(), getReferenceId(), false))
            items.add(new ComboBoxUtil(file.id, file.fileName));
        fileList.setListData(items);
        addButton.setEnabled(getReferenceId() > 0 && isWritable());
    }

    @Override
    protected void onHide() {
    }

    private void addFile() {
        File file = FileTools.chooseOpenFile("Datei ablegen", null, false);
        if (file == null || !file.isFile()) return;
        FileStore entry = new FileStore();
        entry.articleId = getReferenceId();
        entry.title = getModuleName();
        entry.fileName = file.getName();
        entry.description = file.getName();
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement("UPDATE FILE_ARCHIVE SET FILE_DATA=? WHERE ID=?")) {
            st.setBytes(1, Files.readAllBytes(file.toPath()));
            st.setInt(2, entry.create());
            st.execute();
        } catch (Exception ex) {
            MessageBox.showError(this, "Die Datei konnte nicht gespeichert werden: " + ex.getMessage());
        }
        refresh();
    }

    private void openFile() {
        ComboBoxUtil selected = fileList.getSelectedValue();
        if (selected == null) return;
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement("SELECT DATEINAME, FILE_DATA FROM FILE_ARCHIVE WHERE ID=?")) {
            st.setInt(1, selected.id);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next() && rs.getBytes(2) != null) {
                    File target = new File(AppConfig.getTempDirPath(), FileTools.removeIllegalCharacters(rs.getString(1)));
                    Files.write(target.toPath(), rs.getBytes(2));
                    FileTools.open(target);
                }
            }
        } catch (Exception ex) {
            MessageBox.showError(this, "Die Datei konnte nicht geöffnet werden: " + ex.getMessage());
        }
    }

    private void deleteFile() {
        ComboBoxUtil selected = fileList.getSelectedValue();
        if (selected != null && isWritable() && MessageBox.confirm("Datei \"" + selected.text + "\" löschen?")) {
            AppActions.deleteRecord("FILE_ARCHIVE", selected.id);
            refresh();
        }
    }
}
