/*
 * Stores billing text modules in the R_TEXTBAUSTEINE table and builds a popup menu that places a
 * chosen module into a document's text area. Every lookup goes through queryList, which runs SQL
 * on the shared cached database result and turns each row into a new instance. save writes through
 * RecordWriter and keeps the id it returns. The menu offers an editor entry, a search dialog and
 * one item per module of the document's type or type 0, with an empty choice added last. Picking a
 * module stores its id in text1Id or text2Id, depending on the selection mode.
 */
package app.billing;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.dialogs.ListDialog;
import Tools.dialogs.MessageBox;
import Tools.files.FileTools;
import app.invoice.InvoiceSettings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Beschreibt einen Textbaustein für Dokumente des Rechnungswesens.
 */
public final class TextModule {

    /**
     * Baustein-ID.
     */
    public int id;
    /**
     * Text des Bausteins.
     */
    public String text;
    /**
     * Name des Textbausteins.
     */
    public String name;
    /**
     * Art des Bausteins
     */
    public int documentType;

    /**
     * Speichere den Textbaustein in der Datenbank.
     */
    public void save() {
        RecordWriter wrt = new RecordWriter(id, "R_TEXTBAUSTEINE", "GEN_RECHNUNGSWESEN");
        wrt.set("DOK_TYP", documentType);
        wrt.set("NAME", this.name);
        wrt.set("TEXT", text);
        // RecordWriter receives the current id, and the id it returns is kept so that later saves
        // pass it back in.
        id = wrt.save();
    }

    public static TextModule findById(int id) {
        String query = "SELECT * FROM R_TEXTBAUSTEINE WHERE ID=" + id;
        try {
            // An empty result makes get(0) throw, and the catch turns that, like any other
            // exception here, into null.
            return (TextModule) queryList(query).get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gib alle Textbausteine nach Namen sortiert zurück.
     */
    public static ArrayList findAll() {
        return queryList("SELECT * FROM R_TEXTBAUSTEINE ORDER BY NAME");
    }

    /**
     * Führe die angegebene Abfrage aus und gib alle Einträge dieses Typs zurück.
     */
    private static ArrayList queryList(String query) {
        // Rows are read from the shared result returned by Main.getCachedDatabase. next2 advances
        // it one row at a time, and each row becomes a new TextModule.
        QueryResult rs = Main.getCachedDatabase();
        rs.runStatement(query);
        ArrayList<TextModule> modules = new ArrayList();
        while (rs.next2()) {
            TextModule m = new TextModule();
            m.id = rs.getIntValue("ID");
            m.documentType = rs.getIntValue("DOK_TYP");
            m.name = rs.getText("NAME");
            m.text = rs.getText("TEXT");
            modules.add(m);
        }
        return modules;
    }

    /**
     * Erstelle ein PopUp-Menü für alle verfügbaren Textbausteine.
     *
     * @param selectionMode 1 weist den gewählten Baustein als ersten Text des
     * Dokuments zu, 2 als zweiten Text.
     * @param targetArea Das Textfeld, das den auszuwählenden Text aufnimmt.
     */
    public static JPopupMenu createPopupMenu(final Document2 document, final int selectionMode, final JTextArea targetArea, final boolean updateStandardParameter) {
        if (document == null) {
            return null;
        }
        JPopupMenu menu = new JPopupMenu();
        // Modules of the document's own type are offered together with those of type 0. For
        // example, docType 3 yields rows with DOK_TYP 3 or 0.
        final ArrayList<TextModule> modules = TextModule.queryList(
            "SELECT * FROM R_TEXTBAUSTEINE WHERE DOK_TYP=" + document.docType +
            " OR DOK_TYP=0"
        );

        // The placeholder keeps id 0 and a null text. Picking it from the menu therefore resets
        // the chosen text id to 0 and shows the no-text label.
        final TextModule noText = new TextModule();
        noText.name = "Kein Text";
        modules.add(noText);
        if (modules == null) {
            return null;
        }
        JMenuItem btn_openEditor = new JMenuItem("Textbaustein-Editor öffnen...", FileTools.loadIcon("/smp1/umbenennen.png"));
        btn_openEditor.addActionListener(new NoopActionListener());
        menu.add(btn_openEditor);
        JMenuItem btn_findDialog = new JMenuItem("Textbaustein suchen", FileTools.loadIcon("/smp1/suchen.png"));
        // The dialog chooses from the same list, including the placeholder. If it yields null, or
        // the selection mode is neither 1 nor 2, nothing changes.
        btn_findDialog.addActionListener((ActionEvent e) -> {
            TextModule m = (TextModule) ListDialog.choose("Textbaustein auswählen", modules);
            if (m != null) {
                if (selectionMode == 1) {
                    document.text1Id = m.id;
                    targetArea.setText(m.text);
                } else if (selectionMode == 2) {
                    document.text2Id = m.id;
                    targetArea.setText(m.text);
                }
            }
        });
        menu.add(btn_findDialog);
        menu.add(new JPopupMenu.Separator());
        // Items are added in the order the query returned the modules, followed by the
        // placeholder.
        modules.stream().map((m) -> {
            JMenuItem it = new JMenuItem(m.name);
            // Unlike the search dialog, a menu item still fills the text area for a selection mode
            // other than 1 or 2, but then it leaves both text ids untouched.
            it.addActionListener((ActionEvent e) -> {
                if (selectionMode == 1) {
                    document.text1Id = m.id;
                } else if (selectionMode == 2) {
                    document.text2Id = m.id;
                }
                // Texts that are null or contain only whitespace show a marker instead of an empty
                // area.
                if (m.text == null || m.text.trim().isEmpty()) {
                    targetArea.setText("(kein Text)");
                } else {
                    targetArea.setText(m.text);
                }
                // The user is only asked about a default when requested. On confirmation, the
                // module id is stored for this document type and selection mode.
                if (updateStandardParameter) {
                    boolean confirm = false;
                    confirm = MessageBox.confirm(
                        "Soll dieser Textbaustein zukünfig standardmäßig für\n"
                        + "Dokumente vom Typ " + document.getDocumentLabel() + " verwendet werden?"
                    );
                    if (confirm) {
                        InvoiceSettings.setTextModule(m.id, document.docType, selectionMode);
                    }
                }
            });
            return it;
        }).forEachOrdered((JMenuItem it) -> {
            menu.add(it);
        });
        return menu;
    }

    /**
     * Suche einen Baustein anhand des Namens und gib ihn zurück.
     */
    public static TextModule findByName(String name) {
        // Hochkommas verdoppeln, damit der Name die Abfrage nicht verändern kann.
        String escaped = name == null ? null : name.replace("'", "''");
        // With quotes doubled, a name like it's is queried as it''s. A null name becomes the
        // literal text null inside the quotes.
        String query = "SELECT * FROM R_TEXTBAUSTEINE WHERE NAME='" + escaped + "'";
        try {
            return (TextModule) queryList(query).get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        // The placeholder therefore renders as its label wherever toString is used.
        return this.name;
    }
}
