package app.article;

import Control.AppConfig;
import Control.Main;

import Tools.data.archive.FileStore;
import Tools.data.forms.FormTab;
import Tools.dialogs.MessageBox;
import Tools.files.FileTools;

import app.actions.AppActions;
import app.model.Article;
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
 * Reiter "Dokumente" des Artikel-Dialogs: Dateien zum Artikel (Datenblätter, Anleitungen, ...) im Datei-Archiv
 * (FILE_ARCHIVE, Kategorie "Artikel-Dokument"); Hinzufügen, Öffnen und Löschen wirken sofort.
 */
public final class DocumentPanel extends FormTab
{
    /** Kategorie der Artikel-Dokumente im Datei-Archiv */
    static final String CATEGORY = "Artikel-Dokument";

    private final JList<ComboBoxUtil> fileList = new JList<>();
    private final JButton addButton = new JButton("Hinzufügen");

    @Override
    protected String getTitle()
    {
        return "Doku-\nmente";
    }

    @Override
    protected void createContent()
    {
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
        fileList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    openFile();
                }
            }
        });
    }

    private int articleId()
    {
        return ((Article) getRecord()).id;
    }

    @Override
    protected void loadTab()
    {
        Vector<ComboBoxUtil> items = new Vector<>();
        for (FileStore file : FileStore.findFiles(CATEGORY, articleId(), false))
        {
            items.add(new ComboBoxUtil(file.id, AppActions.joinNonEmpty(file.fileName, " - ",
                    file.fileName != null && file.fileName.equals(file.description) ? null : file.description)));
        }
        fileList.setListData(items);
        addButton.setEnabled(articleId() > 0 && isWritable());
    }

    @Override
    protected void saveTab()
    {
    }

    private void addFile()
    {
        File file = FileTools.chooseOpenFile("Dokument zum Artikel hinzufügen", null, false);
        if (file == null || !file.isFile())
        {
            return;
        }
        String description = AppActions.askInput("Dokument", "Beschreibung des Dokuments:", file.getName());
        FileStore entry = new FileStore();
        entry.articleId = articleId();
        entry.title = CATEGORY;
        entry.fileName = file.getName();
        entry.description = description == null || description.isBlank() ? file.getName() : description.trim();
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement(
                "UPDATE FILE_ARCHIVE SET FILE_DATA=? WHERE ID=?"))
        {
            byte[] data = Files.readAllBytes(file.toPath());
            st.setBytes(1, data);
            st.setInt(2, entry.create());
            st.execute();
        }
        catch (Exception ex)
        {
            MessageBox.showError(this, "Das Dokument konnte nicht gespeichert werden: " + ex.getMessage());
        }
        loadTab();
    }

    /** Schreibt das gewählte Dokument in den Temp-Ordner und öffnet es mit dem zugehörigen Programm */
    private void openFile()
    {
        ComboBoxUtil selected = fileList.getSelectedValue();
        if (selected == null)
        {
            return;
        }
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement(
                "SELECT DATEINAME, FILE_DATA FROM FILE_ARCHIVE WHERE ID=?"))
        {
            st.setInt(1, selected.id);
            try (ResultSet rs = st.executeQuery())
            {
                if (rs.next() && rs.getBytes(2) != null)
                {
                    File target = new File(AppConfig.getTempDirPath(), FileTools.removeIllegalCharacters(rs.getString(1)));
                    Files.write(target.toPath(), rs.getBytes(2));
                    FileTools.open(target);
                }
            }
        }
        catch (Exception ex)
        {
            MessageBox.showError(this, "Das Dokument konnte nicht geöffnet werden: " + ex.getMessage());
        }
    }

    private void deleteFile()
    {
        ComboBoxUtil selected = fileList.getSelectedValue();
        if (selected != null && isWritable() && MessageBox.confirm("Dokument \"" + selected.text + "\" löschen?"))
        {
            AppActions.deleteRecord("FILE_ARCHIVE", selected.id);
            loadTab();
        }
    }
}
