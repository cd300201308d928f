/*
 * Drives the article catalogue through its Swing UI in seven ordered tests that share one running
 * program and one ArticleEditor. Later tests depend on the data earlier ones leave: A-100 and
 * A-200 from the first test, the raised prices, the CSV-imported A-300, the categories. Each step
 * posts clicks or mouse events to the event thread, waits for the dialog or box they open, and
 * fills or answers it. It then checks rows through Main.getDatabase() or the files written to the
 * print folder. The helpers find dialogs by exact title, text fields by the label before them,
 * tabs by title prefix, and option panes in any showing dialog.
 */
package app.article;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.Main;
import Control.database.QueryResult;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.ui.WaitCursor;

/** Jobs of the article catalogue, reached from the main window's "Module" menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArticleCatalogTest
{
    /**
     * Found once in startProgram and shared by every test. Its selection holds the articles
     * currently listed.
     */
    static ArticleEditor editor;

    @BeforeAll
    static void startProgram() throws Exception
    {
        // Seeds the customer group 900 'Händler' that the special price targets, and supplier
        // contact 700 'Holz GmbH' for the supplier and usage checks. It also sets the article
        // number range whose next number the Auto button turns into A-200, and the variable field
        // 600 'Material' shown on the 'Weitere' tab.
        prepare("INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (900, 'Gruppe', 'Händler')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (700, 1, 'L-1')",
                "INSERT INTO KONTAKT_FIRMA (ID, ID_KONTAKT, NAME) VALUES (701, 700, 'Holz GmbH')",
                "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-8, 0, 'AUTONUM_ARTIKEL-NR', 'A-199')",
                "INSERT INTO VARIABLE_FELDER (ID, TYP, NAME) VALUES (600, 'Artikel', 'Material')");
        startDemo();
        // The catalogue item is looked up by its text in the second menu (index 1) of the main
        // frame's menu bar.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "Artikel / Leistungen".equals(i.getText())));
        onEdt(() -> { item.doClick(); return null; });
        // Waits until a visible ArticleEditor has appeared in the main frame's content pane.
        editor = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), ArticleEditor.class, ArticleEditor::isVisible));
    }

    @Test
    @Order(1)
    void createArticlesWithVariantsAndSpecialPrice()
    {
        // A-100 gets purchase 50, selling 100, special 80 and the variants rot (3) and blau (4).
        // The chair takes its number from the range (A-200) and has one variant, klein (1).
        createArticle("A-100", "4000000000017", "Tisch", "50", "100", "80", "rot", "3", "blau", "4");
        createArticle(null, "4000000000024", "Stuhl", "20", "40", "35", "klein", "1");

        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT ID, BESTAND, VERKAUFSPREIS, EINKAUFSPREIS FROM R_ARTIKEL WHERE ARTIKELNR='A-100'");
        assertTrue(db.next2());
        int id = db.getIntValue("ID");
        // The stock is the sum of the variants, 3 + 4 = 7. compareTo is used so the scale of the
        // stored decimal does not matter.
        assertEquals(0, db.getBigDecimal("BESTAND").compareTo(new java.math.BigDecimal(7)), "stock = sum of variants");
        // The variants' price deviation of 5 leaves the base selling price at 100.
        assertEquals(0, db.getBigDecimal("VERKAUFSPREIS").compareTo(new java.math.BigDecimal(100)));
        db.runStatement("SELECT COUNT(*) AS N FROM R_ARTIKEL_VARIANTEN WHERE ID_ARTIKEL=" + id);
        db.next2();
        assertEquals(2, db.getIntValue("N"));
        // The group price chosen in createArticle is stored for group 900 with TYP 2 and WERT 80.
        db.runStatement("SELECT TYP, WERT FROM R_ARTIKEL_SONDERPREISE WHERE ID_GRUPPE=900 AND ID_ARTIKEL=" + id);
        assertTrue(db.next2());
        assertEquals(2, db.getIntValue("TYP"));
        assertEquals(0, db.getBigDecimal("WERT").compareTo(new java.math.BigDecimal(80)));
        assertEquals(2, onEdt(() -> editor.selection.getRowCount()));
    }

    @Test
    @Order(2)
    void duplicateArticleNumberIsRefused()
    {
        // Uses the number A-100, which is already taken. The number field shows its 'bereits
        // vergeben' button at once, before any save.
        SwingUtilities.invokeLater(() -> button(editor, "Neu").doClick());
        JDialog dialog = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        ArticleEditPanel panel = waitFor(() -> find(dialog, ArticleEditPanel.class, p -> true));
        onEdt(() -> { panel.articleNumberField.setNumber("A-100"); return null; });
        assertTrue(onEdt(() -> button(panel.articleNumberField, "bereits vergeben").isVisible()));

        SwingUtilities.invokeLater(() -> button(dialog, "Speichern").doClick());
        // answer returns the question's text, which must mention the duplicate. Answering NO keeps
        // the dialog open.
        assertTrue(answer(JOptionPane.NO_OPTION).contains("bereits vorhanden"));
        assertTrue(onEdt(dialog::isShowing), "refused: the dialog stays open");
        onEdt(() -> { button(dialog, "Abbrechen").doClick(); return null; });

        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ARTIKELNR='A-100'"));
        // The assertion message states that pressing Neu already creates an article. The total
        // drops back to 2 only after Abbrechen removes that article, which may happen later, hence
        // the wait.
        assertTrue(waitFor(() -> count("SELECT COUNT(*) FROM R_ARTIKEL") == 2), "the new article without saving is removed again");
    }

    @Test
    @Order(3)
    void findByEanAndRaiseSellingPrice()
    {
        // The search field is told apart from the other text fields by its 18 columns. Every test
        // and helper finds it this way.
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        // postActionEvent runs the search as if Enter were pressed. The full EAN matches only
        // A-200, whose ID count() reads below.
        onEdt(() -> { search.setText("4000000000024"); search.postActionEvent(); return null; });
        assertEquals(1, onEdt(() -> editor.selection.getRowCount()));
        assertEquals(count("SELECT ID FROM R_ARTIKEL WHERE ARTIKELNR='A-200'"), onEdt(() -> editor.selection.getSelectedId()));

        // The shorter EAN prefix matches both articles, and both are then selected for the price
        // change.
        onEdt(() -> { search.setText("40000000000"); search.postActionEvent(); return null; });
        assertEquals(2, onEdt(() -> editor.selection.getRowCount()));
        onEdt(() -> { find(editor, org.jdesktop.swingx.JXTable.class, t -> true).selectAll(); return null; });

        SwingUtilities.invokeLater(() -> button(editor, "Preise anpassen").doClick());
        PriceChangeDialog change = waitFor(() -> showing(PriceChangeDialog.class));
        onEdt(() -> {
            // Enters 10 in the first editable field and shows the preview, which must list both
            // selected articles.
            find(change.getContentPane(), JTextField.class, f -> f.isEditable()).setText("10");
            button(change.getContentPane(), "Vorschau anzeigen").doClick();
            return null;
        });
        assertEquals(2, onEdt(() -> change.previewTable.getRowCount()));
        SwingUtilities.invokeLater(() -> button(change.getContentPane(), "Übernehmen").doClick());
        // The first box asks for confirmation. The second reports how many prices changed and is
        // answered with OK.
        answer(JOptionPane.YES_OPTION);
        assertEquals("2 Preise wurden angepasst.", answer(JOptionPane.OK_OPTION));
        waitFor(() -> !change.isShowing());

        // With 10 entered, the selling prices go from 100 to 110 and from 40 to 44, while the
        // purchase price of 20 stays unchanged. That is a 10 percent rise on the selling price
        // only.
        assertEquals(0, decimal("SELECT VERKAUFSPREIS FROM R_ARTIKEL WHERE ARTIKELNR='A-100'").compareTo(new java.math.BigDecimal("110")));
        assertEquals(0, decimal("SELECT VERKAUFSPREIS FROM R_ARTIKEL WHERE ARTIKELNR='A-200'").compareTo(new java.math.BigDecimal("44")));
        assertEquals(0, decimal("SELECT EINKAUFSPREIS FROM R_ARTIKEL WHERE ARTIKELNR='A-200'").compareTo(new java.math.BigDecimal("20")));
    }

    @Test
    @Order(4)
    void exportStockList() throws Exception
    {
        // Selects every listed article before the stock list command is run through doActionClick.
        onEdt(() -> { find(editor, org.jdesktop.swingx.JXTable.class, t -> true).selectAll(); return null; });
        org.pushingpixels.flamingo.api.common.JCommandButton stock = onEdt(() -> find(editor,
                org.pushingpixels.flamingo.api.common.JCommandButton.class, b -> "Bestandsliste".equals(b.getText())));
        SwingUtilities.invokeLater(() -> stock.doActionClick());
        JDialog notice = waitFor(() -> dialog("Hinweis zum Drucken"));
        onEdt(() -> { button(notice.getContentPane(), "Weiter").doClick(); return null; });

        // The list is written as an ODT file in the print folder. Its text is the zip entry
        // content.xml, read as UTF-8.
        java.io.File out = new java.io.File(Control.AppConfig.getPrintDirPath(), "Bestandsliste.odt");
        waitFor(out::isFile);
        String content;
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(out))
        {
            content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8");
        }
        // The amounts are formatted by money(), as the document writes them, so the check holds
        // under any default locale.
        for (String text : new String[] { "A-100", "4000000000017", "Tisch", "rot", "blau", "A-200", "Stuhl", "klein", money("115"), money("370") })
            assertTrue(content.contains(text), text);
        // An escaped '<Nr>' would mean a template placeholder was not replaced.
        assertFalse(content.contains("&lt;Nr&gt;"), "no placeholder left");

        // "Liste drucken" hands the table to the system's printing (here without printer: the JDK's notice)
        SwingUtilities.invokeLater(() -> button(editor, "Liste drucken").doClick());
        // Takes the first showing dialog that has an owner. The check only rules out the program's
        // own 'Drucken nicht möglich' box, then disposes the dialog whatever it is.
        JDialog print = waitFor(() -> { for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && w.getOwner() != null) return (JDialog) w; return null; });
        JOptionPane box = onEdt(() -> find(print, JOptionPane.class, x -> true));
        assertTrue(box == null || !String.valueOf(box.getMessage()).startsWith("Drucken nicht möglich"));
        onEdt(() -> { print.dispose(); return null; });
    }

    @Test
    @Order(5)
    void articleDialogTabsOfExistingArticle()
    {
        // count() returns the first column as an int, so here it reads the article ID.
        int id = count("SELECT ID FROM R_ARTIKEL WHERE ARTIKELNR='A-100'");
        // Invoice RE-1 for contact 700, with one line of two of this article, gives the Verwendung
        // tab exactly one row.
        Main.getDatabase().runStatement("INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT) VALUES (800, 1, 'RE-1', 700)");
        Main.getDatabase().runStatement("INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE) VALUES (801, 800, " + id + ", 2)");
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        onEdt(() -> { search.setText("A-100"); search.postActionEvent(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Bearbeiten").doClick());
        JDialog dialog = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        ArticleEditPanel panel = waitFor(() -> find(dialog, ArticleEditPanel.class, p -> true));
        onEdt(() -> {
            // The margin after the price raise is 110 - 50 = 60, shown with two decimals.
            assertTrue(field(panel, "Ertrag").getText().startsWith(money("60")), "margin = selling - purchase price");
            assertFalse(field(panel, "Bestand").isEnabled(), "stock comes from the variants");
            assertEquals("7", field(panel, "Bestand").getText());
            panel.webLinkField.setText("https://example.org/tisch");
            return null;
        });
        // The VAT button opens the 'Einrichtung' dialog, which is cancelled at once without
        // changes.
        SwingUtilities.invokeLater(() -> button(panel, "MwSt.-Satz").doClick());
        JDialog vat = waitFor(() -> dialog("Einrichtung"));
        onEdt(() -> { button(vat.getContentPane(), "Abbrechen").doClick(); return null; });

        // eine Variante löschen: der Bestand ist die Summe der übrigen
        tab(dialog, "Varianten");
        VariantPanel variants = waitFor(() -> find(dialog, VariantPanel.class, p -> true));
        // Selects the blau variant (stock 4). Deleting it leaves rot's 3 as the article stock.
        onEdt(() -> { JTable t = find(variants, JTable.class, x -> true);
            for (int r = 0; r < t.getRowCount(); r++) if ("blau".equals(t.getValueAt(r, 0))) t.setRowSelectionInterval(r, r);
            return null; });
        SwingUtilities.invokeLater(() -> button(variants, "Löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        assertTrue(waitFor(() -> "3".equals(field(panel, "Bestand").getText())));

        tab(dialog, "Weitere");
        MoreDataPanel more = waitFor(() -> find(dialog, MoreDataPanel.class, p -> true));
        // The 'Material' field exists because of VARIABLE_FELDER row 600. Its value is checked in
        // VARIABLE_DATEN after saving.
        onEdt(() -> { field(more, "Material").setText("Eiche"); return null; });

        tab(dialog, "Lieferanten");
        SupplierPanel suppliers = waitFor(() -> find(dialog, SupplierPanel.class, p -> true));
        SwingUtilities.invokeLater(() -> button(suppliers, "Hinzufügen").doClick());
        JDialog choose = waitFor(() -> dialog("Lieferanten auswählen"));
        // Searching 'Holz' in the chooser adds supplier 700, and its table then has one row.
        onEdt(() -> { JTextField f = find(choose, JTextField.class, x -> true); f.setText("Holz"); f.postActionEvent(); return null; });
        assertEquals(1, waitFor(() -> find(suppliers, JTable.class, t -> t.getRowCount() == 1)).getRowCount());

        tab(dialog, "HTML");
        TemplatePanel template = waitFor(() -> find(dialog, TemplatePanel.class, p -> true));
        onEdt(() -> {
            // Pastes HTML from the clipboard into the template tab. After saving it must exist as
            // a FILE_ARCHIVE row of category 'Artikel-HTML-Vorlage'.
            Tools.Strings.copyToClipboard("<html><body><b>Tisch</b></body></html>");
            button(template, "aus Zwischenablage einfügen").doClick();
            return null;
        });

        tab(dialog, "Verwendung");
        UsagePanel usage = waitFor(() -> find(dialog, UsagePanel.class, p -> true));
        assertEquals(1, onEdt(() -> usage.dataTable.getRowCount()));
        JTable used = onEdt(() -> find(usage, JTable.class, t -> true));
        onEdt(() -> { used.setRowSelectionInterval(0, 0); return null; });
        // A released BUTTON1 event with click count 2 on the usage row opens the invoice, titled
        // with its number and the contact's company.
        SwingUtilities.invokeLater(() -> used.dispatchEvent(new java.awt.event.MouseEvent(used,
                java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, java.awt.event.MouseEvent.BUTTON1)));
        JDialog document = waitFor(() -> dialog("Rechnung RE-1 - Holz GmbH"));
        onEdt(() -> { document.dispose(); return null; });

        // Saving must write all the tabs: web link, supplier, template, change log, the stock of 3
        // and the Material value.
        onEdt(() -> { button(dialog, "Speichern").doClick(); return null; });
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE WEBLINK='https://example.org/tisch' AND ID=" + id));
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL_LIEFERANTEN WHERE ID_KONTAKT=700 AND ID_ARTIKEL=" + id));
        assertEquals(1, count("SELECT COUNT(*) FROM FILE_ARCHIVE WHERE KATEGORIE='Artikel-HTML-Vorlage' AND ID_ITEM=" + id));
        // The change log entry may arrive after the dialog has closed, so the test waits for it.
        assertTrue(waitFor(() -> count("SELECT COUNT(*) FROM R_ARTIKEL_PROTOKOLL WHERE ID_ARTIKEL=" + id) > 0), "change log");
        assertEquals(3, count("SELECT BESTAND FROM R_ARTIKEL WHERE ID=" + id));
        assertEquals(1, count("SELECT COUNT(*) FROM VARIABLE_DATEN WHERE ID_FELD=600 AND DATEN='Eiche' AND ID_ITEM=" + id));

        // die Vorlage wird wieder geladen, lässt sich kopieren und löschen
        SwingUtilities.invokeLater(() -> button(editor, "Bearbeiten").doClick());
        JDialog again = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        tab(again, "HTML");
        TemplatePanel loaded = waitFor(() -> find(again, TemplatePanel.class, p -> true));
        assertTrue(onEdt(() -> loaded.sourcePane.getText()).contains("<b>Tisch</b>"));
        onEdt(() -> {
            // Empties the clipboard first so the copy check cannot pass on the text pasted
            // earlier.
            Tools.Strings.copyToClipboard("");
            button(loaded, "Kopieren in Zwischenablage").doClick();
            assertTrue(Tools.Strings.getClipboardText().contains("<b>Tisch</b>"));
            // Deleting the template and saving removes its FILE_ARCHIVE row again.
            button(loaded, "Löschen").doClick();
            button(again, "Speichern").doClick();
            return null;
        });
        waitFor(() -> !again.isShowing());
        assertEquals(0, count("SELECT COUNT(*) FROM FILE_ARCHIVE WHERE KATEGORIE='Artikel-HTML-Vorlage' AND ID_ITEM=" + id));
    }

    @Test
    @Order(6)
    void csvExportImportAndPartsList() throws Exception
    {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("csv");
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        // An empty search and no table selection make the export cover every listed article, two
        // at this point.
        onEdt(() -> { search.setText(""); search.postActionEvent(); return null; });
        onEdt(() -> { find(editor, org.jdesktop.swingx.JXTable.class, t -> true).clearSelection(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Export (CSV)").doClick());
        chooseFile(dir.resolve("Artikel.csv").toFile());
        String exported = answer(JOptionPane.OK_OPTION);
        assertTrue(exported.startsWith("2 Artikel / Leistungen exportiert"), exported);
        String csv = waitFor(() -> { // geschrieben wird beim Schließen der Datei nach der Meldung
            try { String text = java.nio.file.Files.readString(dir.resolve("Artikel.csv")); return text.isEmpty() ? null : text; }
            catch (java.io.IOException e) { return null; } });
        // The header is quoted and separated by semicolons.
        assertTrue(csv.startsWith("\"Artikel-Nr.\";\"EAN\""), csv);
        assertTrue(csv.contains("\"A-200\";\"4000000000024\";\"Stuhl\""), csv);

        java.io.File in = dir.resolve("Import.csv").toFile();
        // The import updates A-200 (new name, price 44, stock 5, empty unit) and creates A-300
        // with the unit 'Sätze'. The box then reports one created and one updated.
        java.nio.file.Files.writeString(in.toPath(), "Artikel-Nr.;Bezeichnung;Einheit;Verkaufspreis;Bestand\n"
                + "A-200;Stuhl Eiche;;44;5\n" + "A-300;Set;Sätze;99;2\n");
        SwingUtilities.invokeLater(() -> button(editor, "Import (CSV)").doClick());
        chooseFile(in);
        assertEquals("1 Artikel angelegt, 1 aktualisiert.", answer(JOptionPane.OK_OPTION));
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ARTIKELNR='A-200' AND BEZEICHNUNG='Stuhl Eiche' AND BESTAND=5 AND VERKAUFSPREIS=44"));
        assertEquals(1, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ARTIKELNR='A-300' AND ID_EINHEIT=12 AND VERKAUFSPREIS=99"));
        // Three articles are listed after the import.
        assertEquals(3, onEdt(() -> editor.selection.getRowCount()));

        // Stückliste: 4 Stühle je Satz, Summe der Einkaufspreise als EK des Satzes
        onEdt(() -> { search.setText("A-300"); search.postActionEvent(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Bearbeiten").doClick());
        JDialog dialog = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        // The title 'Stück' is matched by prefix by tab().
        tab(dialog, "Stück");
        PriceGroupPanel parts = waitFor(() -> find(dialog, PriceGroupPanel.class, p -> true));
        SwingUtilities.invokeLater(() -> button(parts, "Teil-Artikel hinzufügen").doClick());
        JDialog choose = waitFor(() -> dialog("Teil-Artikel wählen"));
        onEdt(() -> { JTextField f = find(choose, JTextField.class, x -> true); f.setText("Stuhl"); f.postActionEvent(); return null; });
        // A String answer fills the input box, here a quantity of 4 chairs.
        answer("4");
        waitFor(() -> find(parts, JTable.class, t -> t.getRowCount() == 1));
        // 'Summe als EK' sets the set's purchase price from its parts, 4 × 20 = 80, and then
        // saving stores it.
        onEdt(() -> { button(parts, "Summe als EK").doClick(); button(dialog, "Speichern").doClick(); return null; });
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, decimal("SELECT EINKAUFSPREIS FROM R_ARTIKEL WHERE ARTIKELNR='A-300'").compareTo(new java.math.BigDecimal(80)));
        // The parts list row must link A-200 with a quantity of 4.
        assertEquals(0, decimal("SELECT G.MENGE FROM R_ARTIKEL_GRUPPIERUNG G JOIN R_ARTIKEL A ON A.ID=G.ID_TEILARTIKEL"
                + " WHERE A.ARTIKELNR='A-200'").compareTo(new java.math.BigDecimal(4)));
    }

    @Test
    @Order(7)
    void catalogueCategoriesEditDeleteRefresh()
    {
        javax.swing.JTree tree = onEdt(() -> find(editor, javax.swing.JTree.class, t -> true));
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        // Clears the search and selects the tree's first row, so the new category is created
        // there.
        onEdt(() -> { search.setText(""); tree.setSelectionRow(0); return null; });
        popup(tree, "Neue Kategorie");
        answer("Möbel");
        category(tree, "Möbel");
        // The new category is selected and still has no articles.
        assertEquals(0, onEdt(() -> editor.selection.getRowCount()), "the new category is selected and empty");
        popup(tree, "Neue Kategorie");
        answer("Stühle");
        category(tree, "Stühle");

        // From 'Alle' with an empty search, all articles go to Möbel. A second pass then moves
        // only A-200 into Stühle.
        assignCategory(tree, "Alle", "", "Möbel");
        assignCategory(tree, "Alle", "A-200", "Stühle");
        onEdt(() -> { search.setText(""); return null; });
        assertTrue(category(tree, "Möbel"));
        // Including sub-categories, Möbel lists 3. Switching 'mit Unterkategorien' off leaves 2,
        // and it is switched back on for the later steps.
        assertEquals(3, onEdt(() -> editor.selection.getRowCount()), "with sub-categories");
        onEdt(() -> { button(editor, "mit Unterkategorien").doClick(); return null; });
        assertEquals(2, onEdt(() -> editor.selection.getRowCount()));
        onEdt(() -> { button(editor, "mit Unterkategorien").doClick(); return null; });

        category(tree, "Stühle");
        popup(tree, "Umbenennen");
        answer("Sitzmöbel");
        assertTrue(category(tree, "Sitzmöbel"));
        // The renamed category still holds its one article, A-200.
        assertEquals(1, onEdt(() -> editor.selection.getRowCount()));

        // Doppelklick bearbeitet
        category(tree, "Möbel");
        org.jdesktop.swingx.JXTable table = onEdt(() -> find(editor, org.jdesktop.swingx.JXTable.class, t -> true));
        int id = count("SELECT ID FROM R_ARTIKEL WHERE ARTIKELNR='A-100'");
        onEdt(() -> editor.selection.selectId(id));
        // Here a MOUSE_PRESSED event with click count 2 opens the selected A-100 for editing.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new java.awt.event.MouseEvent(table,
                java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false, java.awt.event.MouseEvent.BUTTON1)));
        JDialog dialog = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        ArticleEditPanel panel = waitFor(() -> find(dialog, ArticleEditPanel.class, p -> true));
        onEdt(() -> { field(panel, "Bezeichnung").setText("Esstisch"); button(dialog, "Speichern").doClick(); return null; });
        // The view row is converted to the model row before BEZEICHNUNG is read, since the table
        // may be sorted.
        assertTrue(waitFor(() -> "Esstisch".equals(editor.selection.getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), "BEZEICHNUNG"))));

        // Löschen samt Stückliste
        int set = count("SELECT ID FROM R_ARTIKEL WHERE ARTIKELNR='A-300'");
        onEdt(() -> editor.selection.selectId(set));
        SwingUtilities.invokeLater(() -> button(editor, "Löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        assertTrue(waitFor(() -> editor.selection.getRowCount() == 2));
        // Deleting the set A-300 also removes the grouping rows that point to it.
        assertEquals(0, count("SELECT COUNT(*) FROM R_ARTIKEL_GRUPPIERUNG WHERE ID_GRUPPENARTIKEL=" + set));

        // Aktualisieren zeigt Artikel, die ein anderer angelegt hat
        Main.getDatabase().runStatement("INSERT INTO R_ARTIKEL (ID, ID_KATEGORIE, ARTIKELNR, BEZEICHNUNG) VALUES (990, "
                + count("SELECT ID FROM R_ARTIKEL_KATEGORIEN WHERE BEZEICHNUNG='Möbel'") + ", 'A-990', 'Bank')");
        // Aktualisieren reloads from the database, so the row inserted directly into Möbel appears
        // and the count goes back to 3.
        onEdt(() -> { button(editor, "Aktualisieren").doClick(); return null; });
        assertEquals(3, onEdt(() -> editor.selection.getRowCount()));

        // Deletes the category still selected in the tree. All categories go, and the three
        // articles remain without a category.
        popup(tree, "Löschen");
        answer(JOptionPane.YES_OPTION);
        assertTrue(waitFor(() -> count("SELECT COUNT(*) FROM R_ARTIKEL_KATEGORIEN") == 0));
        assertEquals(0, count("SELECT COUNT(*) FROM R_ARTIKEL WHERE ID_KATEGORIE IS NOT NULL"));
        assertEquals(3, count("SELECT COUNT(*) FROM R_ARTIKEL"));
    }

    /** Selects the category (tree row whose text starts with name); false if there is none */
    static boolean category(javax.swing.JTree tree, String name)
    {
        // Matches the first visible row by prefix and selects it. Only rows of expanded nodes are
        // scanned.
        return waitFor(() -> {
            for (int row = 0; row < tree.getRowCount(); row++)
                if (tree.getPathForRow(row).getLastPathComponent().toString().startsWith(name))
                {
                    tree.setSelectionRow(row);
                    return true;
                }
            return false;
        });
    }

    /** "Kategorie zuweisen" for the articles the search finds in the category */
    static void assignCategory(javax.swing.JTree tree, String from, String text, String to)
    {
        category(tree, from);
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        onEdt(() -> { search.setText(text); search.postActionEvent();
            find(editor, org.jdesktop.swingx.JXTable.class, t -> true).selectAll(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Kategorie zuweisen").doClick());
        // The chooser's title starts with 'Kategorie für'. Typing the target name and pressing
        // Enter assigns it and closes the chooser.
        JDialog choose = waitFor(() -> { for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Kategorie für")) return (JDialog) w;
            return null; });
        onEdt(() -> { JTextField f = find(choose, JTextField.class, x -> true); f.setText(to); f.postActionEvent(); return null; });
        waitFor(() -> !choose.isShowing());
    }

    /** Right click into the tree and click the item of its menu (later: it may open a modal box) */
    static void popup(javax.swing.JTree tree, String item)
    {
        onEdt(() -> {
            // A press with BUTTON3 and the popup-trigger flag set, 2 px inside the selected row's
            // bounds, opens the tree's context menu.
            java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem menuItem = waitFor(() -> {
            // The open popup is the first element of the MenuSelectionManager's selected path. It
            // is empty until the menu is shown.
            javax.swing.MenuElement[] path = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length == 0 ? null : find((Container) path[0].getComponent(), JMenuItem.class, i -> item.equals(i.getText()));
        });
        // The menu's selection is cleared before the click, so the popup is closed when the item's
        // action runs.
        SwingUtilities.invokeLater(() -> { javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); menuItem.doClick(); });
    }

    static void chooseFile(java.io.File file)
    {
        // Takes the JFileChooser inside whichever showing dialog contains one.
        javax.swing.JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    javax.swing.JFileChooser c = find((JDialog) w, javax.swing.JFileChooser.class, x -> true);
                    if (c != null) return c;
                }
            return null;
        });
        // approveSelection acts as the user's confirmation, with the given file.
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
    }

    /** An amount as the program writes it (number format of the default locale) */
    static String money(String value)
    {
        // Two fixed decimals, for example '60' becomes the same text that the Ertrag field starts
        // with.
        return Tools.files.NumberFormatter.formatFixed(new java.math.BigDecimal(value), 2);
    }

    static int count(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        // Returns -1 when there is no row, so an equality check on the result fails instead of
        // throwing.
        return db.next2() ? db.getIntValue(1) : -1;
    }

    static java.math.BigDecimal decimal(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        // Casts the first column to BigDecimal, so the query must select a decimal column.
        return db.next2() ? (java.math.BigDecimal) db.getObject(1) : null;
    }

    /** "Neu" in the catalogue: basic data, variants (name, stock, price deviation), fixed price for the group "Händler" */
    static void createArticle(String number, String ean, String name, String purchase, String selling, String special,
            String... variants)
    {
        SwingUtilities.invokeLater(() -> button(editor, "Neu").doClick());
        JDialog dialog = waitFor(() -> dialog("Artikel / Leistung bearbeiten"));
        ArticleEditPanel panel = waitFor(() -> find(dialog, ArticleEditPanel.class, p -> true));
        onEdt(() -> {
            // A null number leaves the choice to the number range.
            if (number != null) panel.articleNumberField.setNumber(number);
            else button(panel.articleNumberField, "Auto").doClick(); // nächste Nummer des Nummernkreises: A-200
            field(panel, "EAN").setText(ean);
            field(panel, "Bezeichnung").setText(name);
            field(panel, "Einkaufspreis").setText(purchase);
            field(panel, "Verkaufspreis").setText(selling);
            return null;
        });
        tab(dialog, "Varianten");
        VariantPanel variantPanel = waitFor(() -> find(dialog, VariantPanel.class, p -> true));
        // Variants come in pairs of name and stock. Each pair adds one variant with a price
        // deviation of 5.
        for (int i = 0; i < variants.length; i += 2)
        {
            String variant = variants[i], stock = variants[i + 1];
            SwingUtilities.invokeLater(() -> button(variantPanel, "Hinzufügen").doClick());
            JDialog variantDialog = waitFor(() -> dialog("Artikel-Variante bearbeiten"));
            onEdt(() -> {
                field(variantDialog.getContentPane(), "Variante").setText(variant);
                field(variantDialog.getContentPane(), "Bestand").setText(stock);
                field(variantDialog.getContentPane(), "Preisabweichung").setText("5");
                button(variantDialog.getContentPane(), "OK").doClick();
                return null;
            });
        }
        tab(dialog, "Rabatte");
        // Uses the first PriceRowPanel on the discount tab. Index 2 of contactCombo is chosen, and
        // the first test expects the saved price under group 900.
        PriceRowPanel row = waitFor(() -> find(find(dialog, DiscountPanel.class, p -> true), PriceRowPanel.class, p -> true));
        onEdt(() -> {
            app.modules.ComboBoxUtil.select(2, row.contactCombo);
            find(row, JTextField.class, f -> true).setText(special);
            return null;
        });
        onEdt(() -> { button(dialog, "Speichern").doClick(); return null; });
        waitFor(() -> !dialog.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    static JDialog dialog(String title)
    {
        // Exact title match on any showing dialog, otherwise null, so it can serve as a waitFor
        // condition.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    /** The text field that follows the label in its panel (FormularLayout pairs) */
    static JTextField field(Container panel, String label)
    {
        // Accepts a label only when the next component in its parent is a JTextField. A same-text
        // label in front of another kind of component is skipped.
        javax.swing.JLabel l = find(panel, javax.swing.JLabel.class, x -> label.equals(x.getText()) && next(x) instanceof JTextField);
        return l == null ? null : (JTextField) next(l);
    }

    private static java.awt.Component next(java.awt.Component c)
    {
        Container parent = c.getParent();
        // The loop stops one short of the end, so a last-position component has no successor and
        // null is returned.
        for (int i = 0; i < parent.getComponentCount() - 1; i++)
            if (parent.getComponent(i) == c) return parent.getComponent(i + 1);
        return null;
    }

    static void tab(JDialog dialog, String title)
    {
        onEdt(() -> {
            JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (tabs.getTitleAt(i).replaceAll("<[^>]+>", "").startsWith(title)) tabs.setSelectedIndex(i);
            return null;
        });
    }

    /** Answers the showing message or question box (JOptionPane) and returns its message */
    static String answer(Object value)
    {
        // Takes the first JOptionPane found in any showing dialog.
        JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing())
                {
                    JOptionPane p = find((JDialog) w, JOptionPane.class, x -> true);
                    if (p != null) return p;
                }
            }
            return null;
        });
        return onEdt(() -> {
            String message = String.valueOf(pane.getMessage());
            // The message is read before answering. A String answers an input box: the value is
            // set, then OK. Any other value, such as YES_OPTION, is set as the chosen option.
            if (value instanceof String) { pane.setInputValue(value); pane.setValue(JOptionPane.OK_OPTION); }
            else pane.setValue(value);
            return message;
        });
    }
}
