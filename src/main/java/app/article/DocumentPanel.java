/*
 * Lists, adds, opens and deletes files stored in the file archive under CATEGORY and keyed to the
 * current article id. reload queries FileStore for that article and fills the list with id/text
 * items. Adding stores a chosen file with a description, opening writes the selected file to the
 * temp directory and opens it, and deleting removes the archive record after confirmation. Each of
 * these acts on the archive at once, while saveData does nothing.
 */
package app.article;

import Control.AppConfig;

import Tools.data.archive.FileStore;
import Tools.gui.forms.FormTab;
import Tools.dialogs.MessageBox;
import Tools.files.FileTools;

import app.actions.AppActions;
import app.model.Article;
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
    protected void initView()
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
                // A double click opens the file, the same as the Öffnen button.
                if (e.getClickCount() == 2)
                {
                    openFile();
                }
            }
        });
    }

    private int articleId()
    {
        return ((Article) getModel()).id;
    }

    @Override
    protected void reload()
    {
        Vector<ComboBoxUtil> items = new Vector<>();
        for (FileStore file : FileStore.findFiles(CATEGORY, articleId(), false))
        {
            // The description is passed as null when it equals the file name, so the name is not
            // shown twice.
            items.add(new ComboBoxUtil(file.id, AppActions.joinNonEmpty(file.fileName, " - ",
                    file.fileName != null && file.fileName.equals(file.description) ? null : file.description)));
        }
        fileList.setListData(items);
        // Adding needs a saved article (id > 0) and a writable dialog; opening is not restricted
        // here.
        addButton.setEnabled(articleId() > 0 && isWritable());
    }

    @Override
    protected void saveData()
    {
    }

    private void addFile()
    {
        File file = FileTools.chooseOpenFile("Dokument zum Artikel hinzufügen", null, false);
        // Returns on cancel or when the choice is not a regular file.
        if (file == null || !file.isFile())
        {
            return;
        }
        // The input is prefilled with the file name; a cancelled or blank answer also falls back
        // to the file name.
        String description = AppActions.askInput("Dokument", "Beschreibung des Dokuments:", file.getName());
        try (FileInputStream in = new FileInputStream(file))
        {
            FileStore.store(in, (int) file.length(), file.getName(), CATEGORY, articleId(),
                    description == null || description.isBlank() ? file.getName() : description.trim());
        }
        catch (Exception ex)
        {
            // Any exception while reading or storing is shown as an error, and the list is still
            // reloaded afterwards.
            MessageBox.showError(this, "Das Dokument konnte nicht gespeichert werden: " + ex.getMessage());
        }
        reload();
    }

    /** Schreibt das gewählte Dokument in den Temp-Ordner und öffnet es mit dem zugehörigen Programm */
    private void openFile()
    {
        ComboBoxUtil selected = fileList.getSelectedValue();
        // Nothing is opened when no item is selected or when store returns no file.
        File target = selected == null ? null : FileStore.store(new File(AppConfig.getTempDirPath()), selected.id);
        if (target != null)
        {
            FileTools.open(target);
        }
    }

    private void deleteFile()
    {
        ComboBoxUtil selected = fileList.getSelectedValue();
        // Deletes only with a selection, a writable dialog and a confirmed question that names the
        // item's text.
        if (selected != null && isWritable() && MessageBox.confirm("Dokument \"" + selected.text + "\" löschen?"))
        {
            AppActions.deleteRecord("FILE_ARCHIVE", selected.id);
            reload();
        }
    }
}
