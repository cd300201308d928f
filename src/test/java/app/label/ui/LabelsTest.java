/*
 * Runs the label module end to end against a seeded database. The BeforeAll step inserts three
 * articles, one contact with a person and an address, and a company-name setting. It then starts
 * the demo, opens the module from the main window's second menu and keeps the options panel in a
 * static field that all tests share. The tests run in a fixed order and depend on each other: the
 * first builds and prints article labels, the second adds, edits, reloads and prints one address
 * label, and the third relies on that saved label being the only row in the label table. Printed
 * sheets are checked by reading content.xml from the written ODT zip for cell text, and by
 * decoding each picture in it as a barcode with ZXing.
 */
package app.label.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import Tools.files.NumberFormatter;
import app.ui.WaitCursor;

/** Artikel- und Adress-Etiketten im Modul "Etiketten", geöffnet aus dem Modul-Menü des Hauptfensters. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LabelsTest
{
    /**
     * Set once in start and read by every test, so all of them work on the same open module.
     */
    static LabelOptionsPanel module;

    @BeforeAll
    static void start() throws Exception
    {
        // Tisch has net price 10 with BRUTTO 0, and Stuhl 23.80 with BRUTTO 1. Hocker has no EAN
        // and no tax rate, and it is removed again before printing. The first test expects 11.90
        // for Tisch and 23.80 as stored for Stuhl.
        prepare("INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR, EAN, VERKAUFSPREIS, BRUTTO, ID_MWST_SATZ) VALUES (1, 'Tisch', 'T-1', '4000000000013', 10, 0, 1)",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR, EAN, VERKAUFSPREIS, BRUTTO, ID_MWST_SATZ) VALUES (2, 'Stuhl', 'S-2', '4000000000020', 23.80, 1, 1)",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR, VERKAUFSPREIS) VALUES (3, 'Hocker', 'H-3', 5)",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Hauptstr. 5', '12345', 'Musterstadt')",
                "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-20, 0, 'Firma_name', 'Muster GmbH')");
        startDemo();
        // getMenu(1) is the second menu of the menu bar; the item is matched by its exact text.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "Etiketten".equals(i.getText())));
        onEdt(() -> { item.doClick(); return null; });
        module = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), LabelOptionsPanel.class, LabelOptionsPanel::isVisible));
    }

    @Test
    @Order(1)
    void articleLabelsArePrintedToAnOdtSheetAfterSkippedLabels() throws Exception
    {
        // Index 1 is the article tab; the article panel is only looked for once it is showing.
        onEdt(() -> { find(module, JTabbedPane.class, t -> true).setSelectedIndex(1); return null; });
        ArticleLabelPanel panel = waitFor(() -> find(module, ArticleLabelPanel.class, ArticleLabelPanel::isShowing));
        // Counts start at Tisch 2, Stuhl 1 and Hocker 1. Stuhl is then changed to 3 and Hocker is
        // removed, leaving Tisch 2 and Stuhl 3, which is why entry 1 must start with "3x".
        addArticle(panel, "Tisch", "2");
        addArticle(panel, "Stuhl", "1");
        addArticle(panel, "Hocker", "1");
        selectEntry(panel.articleList, "Stuhl");
        click(panel, "Anzahl ändern");
        input("Anzahl Etiketten", "3");
        selectEntry(panel.articleList, "Hocker");
        click(panel, "Entfernen");
        optionPane("entfernen?").setValue(JOptionPane.YES_OPTION);
        waitFor(() -> panel.articleList.getModel().getSize() == 2);
        assertTrue(onEdt(() -> String.valueOf(panel.articleList.getModel().getElementAt(1))).startsWith("3x"));

        onEdt(() -> {
            // The spinner value 1 is the number of leading labels left empty. The plain text
            // field, meaning not a formatted one, takes the currency text that ends every price
            // cell.
            find(panel, JSpinner.class, s -> true).setValue(1);
            find(panel, JComboBox.class, c -> true).setSelectedIndex(0);
            find(panel, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText("EUR");
            return null;
        });
        JCommandButton print = waitFor(() -> find(panel, JCommandButton.class, b -> "Drucken".equals(b.getText())));
        // Queued because printing shows a modal notice; confirmNotice then waits for it and
        // presses Weiter.
        SwingUtilities.invokeLater(print::doActionClick);
        confirmNotice();
        File odt = new File(AppConfig.getPrintDirPath(), "Artikel-Etiketten.odt");
        waitFor(odt::isFile);

        List<String> cells = cells(odt);
        // The sheet holds 1 skipped + 2 Tisch + 3 Stuhl = 6 labels, which fills exactly two rows
        // of three, so no trailing empty cells are expected.
        assertEquals(6, cells.size(), "1 skipped + 2 + 3 labels in rows of 3");
        assertEquals("", cells.get(0), "the skipped label stays empty");
        // The price is formatted with the same NumberFormatter so the expected text does not
        // hard-code a decimal separator.
        String table = "Tisch T-1 " + NumberFormatter.formatFixed(new BigDecimal("11.90"), 2) + " EUR";
        String chair = "Stuhl S-2 " + NumberFormatter.formatFixed(new BigDecimal("23.80"), 2) + " EUR";
        assertEquals(List.of(table, table, chair, chair, chair), cells.subList(1, 6), "net price 10 as gross, gross price as stored");
        // Each printed label carries two barcode images, one for the article number and one for
        // the EAN, giving 5 × 2 = 10. They are sorted because the order of the zip entries says
        // nothing about the order of the labels.
        List<String> codes = codes(odt);
        Collections.sort(codes);
        assertEquals(List.of("4000000000013", "4000000000013", "4000000000020", "4000000000020", "4000000000020",
                "S-2", "S-2", "S-2", "T-1", "T-1"), codes, "Code128 of the number and EAN-13 per label");

        // Clearing the composition leaves the article list empty for any later use of the panel.
        click(panel, "Neue Zusammenstellung");
        waitFor(() -> panel.articleList.getModel().getSize() == 0);
    }

    @Test
    @Order(2)
    void addressLabelFromContactIsEditedSavedReloadedAndPrinted() throws Exception
    {
        // Index 0 is the address-label tab.
        onEdt(() -> { find(module, JTabbedPane.class, t -> true).setSelectedIndex(0); return null; });
        LabelListPanel list = waitFor(() -> find(module, LabelListPanel.class, LabelListPanel::isShowing));
        click(list, "Kontakt hinzufügen");
        JDialog choose = waitFor(() -> dialog("Kontakt wählen"));
        // The chooser's first entry is the one seeded contact.
        onEdt(() -> { find(choose, JList.class, l -> true).setSelectedIndex(0); button(choose, "OK").doClick(); return null; });
        waitFor(() -> list.labelList.getModel().getSize() == 1);
        // field1 is the sender, filled from the company-name setting; field2 is the recipient
        // built from the contact's address.
        assertEquals("Muster GmbH", list.getLabels().get(0).field1, "sender from the own company data");
        assertTrue(list.getLabels().get(0).field2.contains("Hauptstr. 5"), list.getLabels().get(0).field2);

        onEdt(() -> { list.labelList.setSelectedIndex(0); return null; });
        click(list, "Bearbeiten");
        LabelEditDialog edit = waitFor(() -> showing(LabelEditDialog.class));
        onEdt(() -> {
            // Replaces the recipient with three lines and sets two copies before confirming.
            edit.recipientArea.setText("Anna Meier\nNeue Str. 1\n12345 Musterstadt");
            edit.countField.setText("2");
            button(edit.getContentPane(), "OK").doClick();
            return null;
        });
        waitFor(() -> !edit.isShowing());

        // Reloading from the database shows that the edit was stored and not only kept in the
        // panel's memory.
        onEdt(() -> { list.reload(); return null; });
        assertEquals(1, list.getLabels().size());
        assertEquals("Anna Meier\nNeue Str. 1\n12345 Musterstadt", list.getLabels().get(0).field2);
        // A list entry is the count, "x", five spaces and the first recipient line.
        assertEquals("2x     Anna Meier", onEdt(() -> list.labelList.getModel().getElementAt(0)));

        JCommandButton print = waitFor(() -> find(module, JCommandButton.class, b -> "Drucken".equals(b.getText()) && b.isShowing()));
        SwingUtilities.invokeLater(print::doActionClick);
        confirmNotice();
        File odt = new File(AppConfig.getPrintDirPath(), "Adress-Etiketten.odt");
        waitFor(odt::isFile);
        String label = "Muster GmbH Anna Meier Neue Str. 1 12345 Musterstadt";
        // Each copy joins the sender and the recipient lines with spaces; after the two copies the
        // sheet holds one more, empty cell.
        assertEquals(List.of(label, label, ""), cells(odt));
    }

    @Test
    @Order(3)
    void labelWithoutRecipientIsRefused()
    {
        // The click toggles the automatic sender; the assertion below shows that it was on before
        // and is off afterwards.
        onEdt(() -> { module.autoSenderItem.doClick(); return null; });
        LabelListPanel list = waitFor(() -> find(module, LabelListPanel.class, LabelListPanel::isShowing));
        click(list, "Neues Etikett");
        LabelEditDialog edit = waitFor(() -> showing(LabelEditDialog.class));
        assertEquals("", onEdt(() -> edit.senderArea.getText()), "no automatic sender when switched off");
        // Queued because the refusal is a modal message that must be answered from the test
        // thread.
        SwingUtilities.invokeLater(() -> button(edit.getContentPane(), "OK").doClick());
        optionPane("Das Etikett darf nicht leer sein.").setValue(JOptionPane.OK_OPTION);
        assertTrue(onEdt(edit::isShowing), "refused: the dialog stays open");
        onEdt(() -> { button(edit.getContentPane(), "Abbrechen").doClick(); return null; });

        QueryResult db = Main.getDatabase();
        // Still exactly one row, the label saved by the previous test, so neither the refused nor
        // the cancelled label was stored.
        db.runStatement("SELECT COUNT(*) FROM ETIKETTEN");
        db.next2();
        assertEquals(1, ((Number) db.getObject(1)).intValue());
        assertEquals(1, onEdt(() -> list.labelList.getModel().getSize()));
    }

    static void click(Container root, String text)
    {
        // Returns at once without waiting for the click. Callers wait for the dialog or the list
        // change that follows, which is needed whenever the click opens a modal dialog.
        SwingUtilities.invokeLater(() -> button(root, text).doClick());
    }

    static void input(String message, String value)
    {
        JOptionPane pane = optionPane(message);
        // The input value is set before the value: setting the value closes the pane, and the
        // input is read from it after that.
        onEdt(() -> { pane.setInputValue(value); pane.setValue(JOptionPane.OK_OPTION); return null; });
    }

    static void addArticle(ArticleLabelPanel panel, String name, String count)
    {
        // The old size lets the method wait for exactly one new entry instead of a fixed delay.
        int size = onEdt(() -> panel.articleList.getModel().getSize());
        click(panel, "Artikel hinzufügen");
        JDialog select = waitFor(() -> dialog("Artikel / Leistung auswählen"));
        onEdt(() -> { JXTable t = find(select, JXTable.class, x -> true);
            // Scans every cell and selects a row where any cell equals the name; if several rows
            // match, the last one is selected.
            for (int r = 0; r < t.getRowCount(); r++) for (int c = 0; c < t.getColumnCount(); c++)
                if (name.equals(t.getValueAt(r, c))) t.setRowSelectionInterval(r, r);
            return null; });
        click(select, "OK");
        // The count prompt appears only after the article choice is confirmed.
        input("Wie viele Etiketten", count);
        waitFor(() -> panel.articleList.getModel().getSize() == size + 1);
    }

    static void selectEntry(JList<?> list, String text)
    {
        onEdt(() -> { for (int i = 0; i < list.getModel().getSize(); i++)
            if (String.valueOf(list.getModel().getElementAt(i)).contains(text)) list.setSelectedIndex(i);
            return null; });
    }

    static void confirmNotice()
    {
        JDialog notice = waitFor(() -> dialog("Hinweis zum Drucken"));
        onEdt(() -> { button(notice.getContentPane(), "Weiter").doClick(); return null; });
    }

    static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    /** Text je Etikett (Tabellenzelle) des Bogens, Absätze durch Leerzeichen getrennt */
    static List<String> cells(File odt) throws Exception
    {
        String xml;
        // The sheet's text lives in content.xml inside the ODT zip and is decoded as UTF-8.
        try (ZipFile zip = new ZipFile(odt)) { xml = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8"); }
        // An escaped "<" in the text would be a leftover template placeholder in angle brackets.
        assertFalse(xml.contains("&lt;"), "no placeholder left");
        List<String> cells = new ArrayList<>();
        // Part 0 is everything before the first cell, so the loop starts at 1.
        String[] parts = xml.split("<table:table-cell\\b");
        for (int i = 1; i < parts.length; i++)
            cells.add(parts[i].substring(parts[i].indexOf('>') + 1).replaceAll("<text:line-break/>|</text:p>", " ")
                    .replaceAll("<[^>]*>", "").trim().replaceAll("\\s+", " "));
        return cells;
    }

    static List<String> codes(File odt) throws Exception
    {
        List<String> codes = new ArrayList<>();
        try (ZipFile zip = new ZipFile(odt))
        {
            for (ZipEntry e : Collections.list(zip.entries()))
            {
                // Every file under Pictures/ must be a barcode: a picture in which ZXing finds
                // none throws from decode and fails the test.
                if (!e.getName().startsWith("Pictures/") || e.isDirectory()) continue;
                BufferedImage img = ImageIO.read(zip.getInputStream(e));
                codes.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText());
            }
        }
        return codes;
    }
}
