/*
 * Exercises the collector window against a seeded item type with two fields, a local HTTP lookup
 * server and the demo database. The static setup writes the server's port into start.ini before
 * the program starts. It then opens one CollectorFrame, which all seven ordered tests share. Items
 * added in the first test are printed, exported, shown as tiles and lent in later tests, and the
 * CSV and lookup imports add to the same list, so counts grow from test to test. Small helpers
 * wrap single-value SQL reads and run clicks and dialog answers on the event thread.
 */
package app.collector.gui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.Main;
import Control.database.QueryResult;
import app.importer.TableImportDialog;
import app.ui.Launcher;

import amazon.lookup.AmazonLookup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs of the collector module (SammlerScout), opened directly as its module gate requires. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CollectorFrameTest
{
    /**
     * The working directory returned by prepare. start.ini and the CSV and export files of later
     * tests are written under it.
     */
    static Path root;
    /**
     * The lookup server is started once before the program starts and stopped after all tests. Its
     * port goes into start.ini.
     */
    static AmazonLookup amazon;
    static CollectorFrame frame;

    @BeforeAll
    static void startProgram() throws Exception
    {
        root = prepare("INSERT INTO C_TYPEN (ID, COMBONAME, VAL, HERSTELLER) VALUES (500, 'TYP', 'Bücher', 2)",
                "INSERT INTO C_FELDER (ID, ID_TYP, FELDNAME, ORDERNR) VALUES (501, 500, 'Verlag', 0)",
                "INSERT INTO C_FELDER (ID, ID_TYP, FELDNAME, ORDERNR) VALUES (502, 500, 'Umfang', 1)");
        // the Amazon stand-in with its data file (Homo faber and its cover among the books)
        amazon = new AmazonLookup(0, Path.of("stubs/amazon/lookup/artikel.xml").toAbsolutePath());
        // The file is written before startDemo, so the URL is in place when the program starts.
        Files.writeString(root.resolve("app/start.ini"), "amazon_url=http://localhost:" + amazon.getPort() + "\n");
        startDemo();
        // The frame counts as ready once its current type is the seeded type 500, which owns the
        // fields 501 and 502.
        frame = (CollectorFrame) onEdt(() -> Launcher.open(CollectorFrame.class, true));
        waitFor(() -> frame.isShowing() && frame.getTypeId() == 500);
    }

    @AfterAll
    static void stopServer()
    {
        amazon.stop();
    }

    /**
     * Returns the first column of the first row as an int, or -1 when the query yields no row.
     * Tests also use it to read a single item ID by title.
     */
    static int count(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        return db.next2() ? db.getIntValue(1) : -1;
    }

    /**
     * Returns the first value as text through String.valueOf, so a NULL column comes back as
     * "null" and a missing row as null.
     */
    static String value(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        return db.next2() ? String.valueOf(db.getObject(1)) : null;
    }

    /**
     * Clicks on the event thread and returns only after the click has run. For this reason,
     * buttons that open a modal dialog are clicked through invokeLater in the tests instead.
     */
    static void click(Container root, String text)
    {
        onEdt(() -> { button(root, text).doClick(); return null; });
    }

    /**
     * Finds the option pane showing this message and closes it with the given value on the event
     * thread.
     */
    static void reply(String message, Object value)
    {
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(value); return null; });
    }

    /** Fills the form of a new item and saves it */
    static void addItem(String name, String author, String value, String publisher)
    {
        // 'Neu' starts a fresh item. The first text field in fieldsPanel is the seeded field
        // 'Verlag' (ID 501), which the C_DATEN check after the three saves confirms.
        click(frame, "Neu");
        onEdt(() -> {
            frame.nameField.setText(name);
            frame.manufacturerField.setText(author);
            frame.valueField.setText(value);
            JTextField publisherField = find(frame.fieldsPanel, JTextField.class, f -> true);
            publisherField.setText(publisher);
            return null;
        });
        click(frame, "Speichern");
    }

    @Test
    @Order(1)
    void collectionWindowAddEditCopyDeleteSearch()
    {
        addItem("Stiller", "Max Frisch", "12,50", "Suhrkamp");
        addItem("Der Prozess", "Franz Kafka", "30,00", "Die Schmiede");
        addItem("Faust", "Goethe", "5,00", "Cotta");
        // All three saved items belong to type 500. The list shows three rows, so saving refreshes
        // the result list.
        assertEquals(3, count("SELECT COUNT(*) FROM C_ITEMS WHERE ID_TYP=500"));
        assertEquals("Die Schmiede", value("SELECT d.DATEN FROM C_DATEN d JOIN C_ITEMS i ON i.ID=d.ID_ITEM WHERE d.ID_FELD=501 AND i.BEZEICHNUNG='Der Prozess'"));
        assertEquals(3, (int) onEdt(() -> frame.resultList.getRowCount()));

        // edit: the selected item is shown, changed and saved
        int faust = count("SELECT ID FROM C_ITEMS WHERE BEZEICHNUNG='Faust'");
        // selectId loads the item into the form. The wait ends when the form's item carries
        // Faust's ID.
        onEdt(() -> frame.resultList.selectId(faust));
        waitFor(() -> frame.item.id == faust);
        onEdt(() -> { frame.nameField.setText("Faust I"); return null; });
        click(frame, "Speichern");
        assertEquals("Faust I", value("SELECT BEZEICHNUNG FROM C_ITEMS WHERE ID=" + faust));
        // a field value cleared and saved, then entered again and saved, is kept
        for (String publisher : new String[] { "", "Cotta" })
        {
            // The first pass clears the publisher and waits until its C_DATEN row is gone. The
            // second pass types it again and waits for exactly one row. An emptied value is
            // therefore removed, not stored blank.
            onEdt(() -> { find(frame.fieldsPanel, JTextField.class, f -> true).setText(publisher); return null; });
            click(frame, "Speichern");
            waitFor(() -> count("SELECT COUNT(*) FROM C_DATEN WHERE ID_FELD=501 AND ID_ITEM=" + faust) == (publisher.isEmpty() ? 0 : 1));
        }
        assertEquals("Cotta", value("SELECT DATEN FROM C_DATEN WHERE ID_FELD=501 AND ID_ITEM=" + faust));

        // copy and paste give a new item with the same values, which is then deleted
        click(frame, "Kopieren");
        click(frame, "Einfügen");
        // After pasting, the form holds the copied values with ID 0, which means a new, unsaved
        // item. Saving then gives it a fresh ID.
        assertEquals(0, (int) onEdt(() -> frame.item.id));
        click(frame, "Speichern");
        int copy = onEdt(() -> frame.item.id);
        assertEquals("Faust I", value("SELECT BEZEICHNUNG FROM C_ITEMS WHERE ID=" + copy));
        assertEquals("Cotta", value("SELECT DATEN FROM C_DATEN WHERE ID_FELD=501 AND ID_ITEM=" + copy));
        onEdt(() -> frame.resultList.selectId(copy));
        // The delete click is queued because it opens a modal confirmation. A click run through
        // onEdt would not return before reply could answer it.
        SwingUtilities.invokeLater(() -> button(frame, "Löschen").doClick());
        reply("löschen?", JOptionPane.YES_OPTION);
        waitFor(() -> count("SELECT COUNT(*) FROM C_ITEMS WHERE ID=" + copy) == 0);
        assertEquals(0, count("SELECT COUNT(*) FROM C_DATEN WHERE ID_ITEM=" + copy), "field values go with the item");

        // search
        onEdt(() -> {
            frame.searchField.setText("kafka");
            // The search handler is called directly with a synthetic KEY_RELEASED event. Lowercase
            // 'kafka' matches exactly one item through its author field, not its title.
            frame.handleKeyReleased(new java.awt.event.KeyEvent(frame.searchField, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, 0, 'a'));
            return null;
        });
        assertEquals(1, (int) onEdt(() -> frame.resultList.getRowCount()));
        // Resetting the search brings back all three items.
        click(frame, "Zurücksetzen");
        assertEquals(3, (int) onEdt(() -> frame.resultList.getRowCount()));

        // an item without title is refused
        click(frame, "Neu");
        // The refusal message is modal too, so the click is queued. Afterwards the table still
        // holds three items in total.
        SwingUtilities.invokeLater(() -> button(frame, "Speichern").doClick());
        reply("Bezeichnung", JOptionPane.OK_OPTION);
        assertEquals(3, count("SELECT COUNT(*) FROM C_ITEMS"));
    }

    /**
     * Waits for any showing dialog that contains a JFileChooser and returns that chooser. Both
     * Import and Export open one.
     */
    static JFileChooser chooser()
    {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) { JFileChooser c = find((Container) w, JFileChooser.class, x -> true); if (c != null) return c; }
            return null;
        });
    }

    @Test
    @Order(2)
    void printAndExportTheResults() throws Exception
    {
        // With no row selected, the printout lists every result, as the checks for all three
        // titles and the value 30 show.
        onEdt(() -> { frame.table.clearSelection(); return null; });
        SwingUtilities.invokeLater(() -> button(frame, "Drucken").doClick());
        JDialog notice = waitFor(() -> { for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && "Hinweis zum Drucken".equals(((JDialog) w).getTitle())) return (JDialog) w; return null; });
        click(notice.getContentPane(), "Weiter");
        File odt = new File(Control.AppConfig.getPrintDirPath(), "Liste.odt");
        waitFor(odt::isFile);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(odt))
        {
            String content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
            for (String s : new String[] { "Stiller", "Max Frisch", "Der Prozess", "Faust I", "30" }) assertTrue(content.contains(s), s);
            assertFalse(content.contains("&lt;name"), "no placeholder left");
        }

        // The export is read back as ISO-8859-1. Its text has to include the field name 'Verlag'
        // as well as field and author values.
        File csv = root.resolve("export.csv").toFile();
        SwingUtilities.invokeLater(() -> button(frame, "Export").doClick());
        JFileChooser save = chooser();
        onEdt(() -> { save.setSelectedFile(csv); save.approveSelection(); return null; });
        waitFor(() -> csv.isFile() && csv.length() > 0);
        String text = Files.readString(csv.toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Verlag") && text.contains("Die Schmiede") && text.contains("Franz Kafka"), text);
    }

    @Test
    @Order(3)
    void overviewTilesSortedFilteredAndSized()
    {
        CollectionOverviewFrame overview = (CollectionOverviewFrame) onEdt(() -> Launcher.open(CollectionOverviewFrame.class, true));
        // Selecting type 500 fills the overview. Sort index 7 gives the tile order waited for
        // below.
        onEdt(() -> { overview.typeLoader.setSelectedId(500); overview.sortCombo.setSelectedIndex(7); return null; });
        // tiles ordered by collector value: Faust I (5), Stiller (12.50), Der Prozess (30)
        waitFor(() -> tileNames(overview).equals(List.of("Faust I", "Stiller", "Der Prozess")));

        // A slider value of 100 should make the tiles 100 pixels high. The first tile stands for
        // all of them.
        onEdt(() -> { overview.sizeSlider.setValue(100); return null; });
        waitFor(() -> overview.itemsPanel.getComponent(0).getHeight() == 100);

        // The first text field in the overview is its search box. postActionEvent fires its action
        // listeners the way Enter would, and 'frisch' leaves only the item whose author contains
        // it.
        JTextField search = onEdt(() -> find(overview, JTextField.class, f -> true));
        onEdt(() -> { search.setText("frisch"); search.postActionEvent(); return null; });
        waitFor(() -> tileNames(overview).equals(List.of("Stiller")));
    }

    /**
     * Lists tile titles in reading order. Sorting by y, then x, makes the result follow the
     * on-screen layout rather than the panel's component order. Every component in itemsPanel is
     * cast to ItemTile.
     */
    static List<String> tileNames(CollectionOverviewFrame overview)
    {
        List<ItemTile> tiles = new ArrayList<>();
        for (Component c : overview.itemsPanel.getComponents()) tiles.add((ItemTile) c);
        tiles.sort(Comparator.comparingInt((ItemTile t) -> t.getY()).thenComparingInt(t -> t.getX()));
        List<String> names = new ArrayList<>();
        for (ItemTile t : tiles) names.add(t.getItem().name);
        return names;
    }

    @Test
    @Order(4)
    void lendListAndDeleteLoans()
    {
        // Launcher.open is called again for the collector window, but the static frame is used
        // rather than the return value.
        onEdt(() -> Launcher.open(CollectorFrame.class, true));
        int stiller = count("SELECT ID FROM C_ITEMS WHERE BEZEICHNUNG='Stiller'");
        onEdt(() -> frame.resultList.selectId(stiller));
        SwingUtilities.invokeLater(() -> button(frame, "Verleihen").doClick());
        // The lending form sits in a dialog, so every showing dialog is searched for a LoanPanel.
        // Its first text field takes the borrower's name.
        LoanPanel form = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find((Container) w, LoanPanel.class, p -> true) != null)
                    return find((Container) w, LoanPanel.class, p -> true);
            return null;
        });
        onEdt(() -> { find(form, JTextField.class, f -> true).setText("Anna"); return null; });
        // OK belongs to the dialog that holds the form, so the click goes to the form's window
        // ancestor.
        click(SwingUtilities.getWindowAncestor(form), "OK");
        assertEquals("Anna", value("SELECT NAME FROM C_VERLEIH WHERE ID_ITEM=" + stiller));

        // 'Verleih' opens the loan list inside the desktop pane. After its first checkbox is
        // toggled, the list holds one row: the loan just made, which has no end date.
        click(frame, "Verleih");
        LoanListPanel loans = waitFor(() -> find(frame.getDesktopPane(), LoanListPanel.class, LoanListPanel::isShowing));
        onEdt(() -> { find(loans, JCheckBox.class, c -> true).doClick(); return null; });
        assertEquals(1, (int) onEdt(() -> loans.loanList.getRowCount()), "a loan without end date is current");
        assertEquals("Stiller", onEdt(() -> loans.loanList.getValueAt(0, "BEZEICHNUNG")));
        // The first listed loan is selected before the queued delete click, whose modal
        // confirmation is answered YES.
        onEdt(() -> loans.loanList.selectId(loans.loanList.getAllIds().get(0)));
        SwingUtilities.invokeLater(() -> button(loans, "Löschen").doClick());
        reply("löschen?", JOptionPane.YES_OPTION);
        waitFor(() -> count("SELECT COUNT(*) FROM C_VERLEIH") == 0);
    }

    @Test
    @Order(5)
    void csvImportWithFieldMapping() throws Exception
    {
        File csv = root.resolve("buecher.csv").toFile();
        // Written as ISO-8859-1. The header has a title column, an author column, the existing
        // field 'Verlag' and the unknown column 'Zustand'.
        Files.write(csv.toPath(), ("Bezeichnung;Autor;Verlag;Zustand\nHomo ludens;Huizinga;Rowohlt;gut\nMomo;Michael Ende;Thienemann;neu\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        onEdt(() -> Launcher.open(CollectorFrame.class, true));
        SwingUtilities.invokeLater(() -> button(frame, "Import").doClick());
        JFileChooser chooser = chooser();
        onEdt(() -> { chooser.setSelectedFile(csv); chooser.approveSelection(); return null; });
        ImportDialog target = waitFor(() -> showing(ImportDialog.class));
        // The import target dialog takes the item type, here the seeded 500.
        onEdt(() -> { target.selector.setSelectedId(500); return null; });
        click(target, "OK");

        // "Bezeichnung", "Autor" (the type's label) and "Verlag" are mapped by name; "Zustand" becomes a new field
        TableImportDialog mapping = waitFor(() -> showing(TableImportDialog.class));
        onEdt(() -> {
            List<JComboBox> boxes = new ArrayList<>();
            // The predicate adds each combo box to the list and then yields false, so find never
            // stops early and boxes ends up with every combo in search order. Index 1 is the
            // author column and index 2 the publisher column.
            find(mapping, JComboBox.class, b -> boxes.add(b) && false);
            assertEquals("Autor", boxes.get(1).getSelectedItem().toString());
            assertEquals("Verlag", boxes.get(2).getSelectedItem().toString());
            // Choosing index 1 in the fourth box makes the import create a new field for the
            // column, which the C_FELDER check below confirms.
            boxes.get(3).setSelectedIndex(1);
            return null;
        });
        click(mapping, "Importieren");
        reply("2 Objekte importiert", JOptionPane.OK_OPTION);

        assertEquals("Michael Ende", value("SELECT HERSTELLER FROM C_ITEMS WHERE BEZEICHNUNG='Momo'"));
        assertEquals("Rowohlt", value("SELECT DATEN FROM C_DATEN_VIEW WHERE FELDNAME='Verlag' AND ID_ITEM=(SELECT ID FROM C_ITEMS WHERE BEZEICHNUNG='Homo ludens')"));
        assertEquals(1, count("SELECT COUNT(*) FROM C_FELDER WHERE ID_TYP=500 AND FELDNAME='Zustand'"));
        assertEquals("neu", value("SELECT DATEN FROM C_DATEN_VIEW WHERE FELDNAME='Zustand' AND ID_ITEM=(SELECT ID FROM C_ITEMS WHERE BEZEICHNUNG='Momo')"));
        // 5 = the 3 items kept from the first test + 2 imported.
        waitFor(() -> frame.resultList.getRowCount() == 5);
    }

    @Test
    @Order(6)
    void amazonLookupSavedAsItem()
    {
        onEdt(() -> Launcher.open(CollectorFrame.class, true));
        SwingUtilities.invokeLater(() -> button(frame, "Amazon-Suche").doClick());
        SearchPanel search = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find((Container) w, SearchPanel.class, p -> true) != null)
                    return find((Container) w, SearchPanel.class, p -> true);
            return null;
        });
        Window wizard = SwingUtilities.getWindowAncestor(search);
        // The ISBN is typed with hyphens. The saved article number checked below has them removed
        // ('3518368001').
        onEdt(() -> { find(search, JTextField.class, f -> true).setText("3-518-36800-1"); return null; });
        click(wizard, "Weiter");
        // The first result row holds the book returned by the lookup server. Ticking its checkbox
        // marks it to be saved with 'Fertig'.
        ItemRow row = onEdt(() -> find(wizard, ItemRow.class, r -> true));
        assertEquals("Homo faber", row.getItem().name);
        onEdt(() -> { find(row, JCheckBox.class, c -> true).doClick(); return null; });
        click(wizard, "Fertig");

        waitFor(() -> count("SELECT COUNT(*) FROM C_ITEMS WHERE BEZEICHNUNG='Homo faber'") == 1);
        int id = count("SELECT ID FROM C_ITEMS WHERE BEZEICHNUNG='Homo faber'");
        assertEquals("Max Frisch", value("SELECT HERSTELLER FROM C_ITEMS WHERE ID=" + id));
        assertEquals("3518368001", value("SELECT ARTIKELNUMMER FROM C_ITEMS WHERE ID=" + id));
        // Field 502 is the seeded 'Umfang', so the page count from the lookup is stored as a field
        // value.
        assertEquals("203", value("SELECT DATEN FROM C_DATEN WHERE ID_FELD=502 AND ID_ITEM=" + id));
        assertEquals(1, count("SELECT COUNT(*) FROM C_BILDER WHERE ID_ITEM=" + id), "cover saved with the item");
        // After saving, the frame's form holds the newly saved item.
        waitFor(() -> frame.item.id == id);
    }

    @Test
    @Order(7)
    void fieldMenuMovesAndRenamesFields()
    {
        // At this point 'Verlag' is still the first field panel, with ORDERNR 0 from the seed. The
        // field added by the CSV import comes after it.
        ItemPanel publisher = onEdt(() -> find(frame.fieldsPanel, ItemPanel.class, p -> true));
        assertEquals("Verlag", publisher.getField().name);
        // A synthetic right-button release at (5,5) on that panel, with the popup-trigger flag
        // set, opens fieldMenu for that field.
        onEdt(() -> { frame.handleMouseReleased(new java.awt.event.MouseEvent(publisher, java.awt.event.MouseEvent.MOUSE_RELEASED,
                0, 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3)); return null; });
        click(frame.fieldMenu, "Nach hinten");
        // After 'Verlag' moves back, 'Umfang' (502) holds ORDERNR 0 and its panel comes first.
        assertEquals(0, count("SELECT ORDERNR FROM C_FELDER WHERE ID=502"));
        assertEquals("Umfang", onEdt(() -> find(frame.fieldsPanel, ItemPanel.class, p -> true).getField().name));

        SwingUtilities.invokeLater(() -> button(frame.fieldMenu, "Feld umbenennen").doClick());
        // Renaming opens an input dialog, so the menu click is queued. setInputValue supplies the
        // new name before OK closes the pane.
        JOptionPane pane = optionPane("Neuer Name");
        onEdt(() -> { pane.setInputValue("Herausgeber"); pane.setValue(JOptionPane.OK_OPTION); return null; });
        waitFor(() -> "Herausgeber".equals(value("SELECT FELDNAME FROM C_FELDER WHERE ID=501")));
    }
}
