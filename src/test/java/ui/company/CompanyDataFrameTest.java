/*
 * Drives the company data window end to end in one test, with the program started once and its
 * steps depending on their order. The database is seeded with one contact, a person, invoice R-3
 * and a generator set to 100. The Internetmarken export without a sender opens the window, and
 * saving the name and address fields sets the sender texts. A bank found by its code is stored
 * with name and BIC, and the main menu brings back the same window. A printed invoice carries
 * sender and bank, and a free address block then replaces the joined fields.
 */
package ui.company;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import app.actions.AppActions;
import app.billing.Document2;
import app.invoice.InvoiceDocuments;
import app.invoice.ui.InvoiceModule;
import app.ui.WaitCursor;

/** Eigene Firmendaten: aus dem Rechnungswesen und aus dem Hauptmenü geöffnet, Absender und Bank auf dem Druck. */
class CompanyDataFrameTest
{
    /**
     * Runs once for the class, so the seeded rows exist before the program starts and startDemo
     * leaves the main frame showing for the test.
     */
    @BeforeAll
    static void start() throws Exception
    {
        prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-1')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (2, 1, 'Meier', 'Anna')",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG)"
                        + " VALUES (3, 1, 'R-3', 1, CURRENT_DATE, 100, 119, 119)",
                "SET GENERATOR GEN_RECHNUNGSWESEN TO 100");
        startDemo();
    }

    /**
     * setValue marks the pane as answered, so a later optionPane call skips it.
     */
    static void answer(String message)
    {
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
    }

    /**
     * Looks up the desktop pane once and then waits for a visible CompanyDataFrame inside it. The
     * menu step compares the result with the earlier instance through assertSame.
     */
    static CompanyDataFrame frame()
    {
        JDesktopPane desktop = onEdt(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        return waitFor(() -> find(desktop, CompanyDataFrame.class, f -> f.isVisible()));
    }

    @Test
    void ownDataFromInvoiceModuleAndMenuGoesOnPrintedDocument() throws Exception
    {
        // Internetmarken-Export ohne Absender öffnet die eigenen Daten
        InvoiceModule module = waitFor(InvoiceModule::getInstance);
        JMenuItem export = onEdt(() -> find(module.getJMenuBar(), JMenuItem.class,
                i -> "für Deutsche Post Internetmarken".equals(i.getText())));
        // Uses invokeLater rather than onEdt because the click opens a modal file chooser, which
        // would keep invokeAndWait from returning until the chooser closes.
        SwingUtilities.invokeLater(export::doClick);
        // Scans showing dialogs for the one that holds a JFileChooser and returns that chooser.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class, c -> true) != null)
                    return find((JDialog) w, JFileChooser.class, c -> true);
            return null;
        });
        // createTempFile only supplies a unique name; deleting the file means the chosen export
        // target does not exist yet.
        File target = File.createTempFile("post", ".csv");
        Files.delete(target.toPath());
        onEdt(() -> { chooser.setSelectedFile(target); chooser.approveSelection(); return null; });
        // With no sender stored, the export must ask for sender data; confirming it is expected to
        // open the company data window.
        answer("Absenderdaten erforderlich");
        CompanyDataFrame frame = frame();

        onEdt(() -> {
            frame.nameField.setText("Beispiel Handels GmbH");
            frame.strasseField.setText("Musterweg 1");
            frame.plzField.setText("12345");
            frame.ortField.setText("Musterstadt");
            frame.saveButton.doClick();
            return null;
        });
        // Long form joins name, street and "postal code town" with newlines, for example "12345"
        // and "Musterstadt" become "12345 Musterstadt"; the short form joins the same three parts
        // with " - ".
        assertEquals("Beispiel Handels GmbH\nMusterweg 1\n12345 Musterstadt", AppActions.getSenderText());
        assertEquals("Beispiel Handels GmbH - Musterweg 1 - 12345 Musterstadt", AppActions.getSenderTextShort());

        // eigene Bankverbindung, Bank über die BLZ gefunden
        onEdt(() -> { find(frame, JTabbedPane.class, t -> true).setSelectedIndex(1); return null; });
        // The bank account panel is reached after switching to the second tab, index 1.
        app.contact.dialog.BankAccountPanel bank = onEdt(() -> find(frame, app.contact.dialog.BankAccountPanel.class, p -> true));
        // The BLZ field is taken as the component right after its label in the label's parent, so
        // this relies on the panel's layout order.
        javax.swing.JTextField blz = onEdt(() -> {
            javax.swing.JLabel label = find(bank, javax.swing.JLabel.class, l -> "BLZ".equals(l.getText()));
            java.util.List<java.awt.Component> row = java.util.Arrays.asList(label.getParent().getComponents());
            return (javax.swing.JTextField) row.get(row.indexOf(label) + 1);
        });
        // Focus arrives asynchronously, so the probe keeps raising the frame and requesting focus
        // until hasFocus turns true.
        waitFor(() -> { if (!blz.hasFocus()) { frame.toFront(); blz.requestFocus(); } return blz.hasFocus(); });
        onEdt(() -> {
            blz.setText("1007");
            // setText fires no key event, so a KEY_RELEASED for '7' is dispatched by hand; the
            // test expects the bank lookup for "1007" to follow from it.
            blz.dispatchEvent(new KeyEvent(blz, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_7, '7'));
            return null;
        });
        // Waits for a list with exactly one entry whose text contains Deutsche Bank.
        JList banks = waitFor(() -> find(bank, JList.class, l -> l.getModel().getSize() == 1
                && String.valueOf(l.getModel().getElementAt(0)).contains("Deutsche Bank")));
        // Saving the selected entry must store the bank name and BIC on the company's own account,
        // which is the KONTAKT_BANK row with ID_KONTAKT null or 0.
        onEdt(() -> { banks.setSelectedIndex(0); button(bank, "Speichern").doClick(); return null; });
        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT BANK, BIC FROM KONTAKT_BANK WHERE ID_KONTAKT IS NULL OR ID_KONTAKT = 0");
        assertTrue(db.next2());
        assertEquals("Deutsche Bank", db.getText("BANK"));
        assertEquals("DEUTDEBBXXX", db.getText("BIC"));

        // aus dem Hauptmenü: Verwaltung → Stammdaten zeigt die gespeicherten Daten
        onEdt(() -> { frame.setVisible(false); return null; });
        // The frame was only hidden, so the Stammdaten item must show that same instance again,
        // still holding the saved name.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar(), JMenuItem.class,
                i -> "Stammdaten".equals(i.getText())));
        onEdt(() -> { item.doClick(); return null; });
        assertSame(frame, frame());
        assertEquals("Beispiel Handels GmbH", onEdt(() -> frame.nameField.getText()));

        // der Druck eines Belegs trägt Absender und Bank ein
        Document2 doc = Document2.findById(3);
        File pdf = InvoiceDocuments.createDocumentFile(doc, InvoiceDocuments.defaultTemplate(doc), false);
        File odt = new File(AppConfig.getPrintDirPath(), "Rechnung R-3.odt");
        assertTrue(odt.isFile(), String.valueOf(pdf));
        // An ODT file is a zip archive; its content.xml is read as UTF-8 and searched for the
        // short sender line and the bank name.
        try (ZipFile zip = new ZipFile(odt))
        {
            String content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(content.contains("Beispiel Handels GmbH - Musterweg 1 - 12345 Musterstadt"), content);
            assertTrue(content.contains("Deutsche Bank"), content);
        }

        // ein eigener Adressblock für den Druck geht den Einzelfeldern vor
        onEdt(() -> {
            // The trailing newline does not reach the sender text: the expected long form ends at
            // "12345 Musterstadt", and the short form joins the three lines with " - ".
            frame.adresseArea.setText("Beispiel Handels GmbH\nPostfach 10 20 30\n12345 Musterstadt\n");
            frame.saveButton.doClick();
            return null;
        });
        assertEquals("Beispiel Handels GmbH\nPostfach 10 20 30\n12345 Musterstadt", AppActions.getSenderText());
        assertEquals("Beispiel Handels GmbH - Postfach 10 20 30 - 12345 Musterstadt", AppActions.getSenderTextShort());
    }
}
