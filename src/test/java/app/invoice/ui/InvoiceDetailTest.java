/*
 * Drives the invoice module's detail panel and invoice status dialog through the Swing UI, then
 * checks the payment, shipping and cancellation effects in the database. Setup seeds one contact,
 * article 1 with stock 10 and invoices 201 to 206, starts the demo and keeps the module instance.
 * Each test presses a detail-panel button asynchronously with click, then answers the modal
 * prompts with answer in the order the module shows them. Results are read back with value and
 * amount from R_DOKUMENTE_VIEW. Each test uses its own invoices, except that the shipping test
 * also sets the shipping date of 202.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Control.Main;
import Control.database.QueryResult;
import app.billing.Document2;

/** Detailbereich (InvoiceInfoPanel) und Rechnungs-Status (InvoiceStatusPanel) des Rechnungswesens. */
class InvoiceDetailTest
{
    /**
     * Set once in start() after the demo has opened the module; every test and helper reads its
     * panels and table model from it.
     */
    static InvoiceModule module;

    /** Rechnung über eine Position 100 netto / 119 brutto (19 %) */
    static String[] invoice(int id, String nr, int paymentType)
    {
        // Returns two inserts for one invoice: type 1, due in 14 days, net 100, gross and final
        // amount 119, plus one position of 2 units of article 1 at 19 %. The quantity of 2 is what
        // the cancellation test expects back in stock and negated in the credit note.
        return new String[] {
            "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ZAHLUNGSZIEL, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG,"
                + " ID_ZAHLUNGSART) VALUES (" + id + ", 1, '" + nr + "', 1, CURRENT_DATE, CURRENT_DATE + 14, 100, 119, 119, "
                + paymentType + ")",
            "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES ("
                + id + ", " + id + ", 1, 2, 19, 100, 119)" };
    }

    /**
     * Invoice 201 alone gets payment type 0, so paying it in full must ask for a payment type; the
     * others get 1. The demo starts only after prepare has run every insert, and waitFor blocks
     * until the module instance exists.
     */
    @BeforeAll
    static void start() throws Exception
    {
        java.util.List<String> sql = new java.util.ArrayList<>(java.util.List.of(
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR, BESTAND) VALUES (1, 'Schraube', 'S-1', 10)"));
        for (int id = 201; id <= 206; id++) sql.addAll(java.util.List.of(invoice(id, "R-" + id, id == 201 ? 0 : 1)));
        prepare(sql.toArray(new String[0]));
        startDemo();
        module = waitFor(InvoiceModule::getInstance);
    }

    static Object value(int id, String column)
    {
        // Uses the shared database connection and returns null when no row has that id. The column
        // name is pasted into the SQL, so callers pass only fixed column names.
        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT " + column + " AS V FROM R_DOKUMENTE_VIEW WHERE ID = " + id);
        return db.next2() ? db.getObject(1) : null;
    }

    static BigDecimal amount(int id, String column)
    {
        // The scale is fixed at 2 because BigDecimal.equals compares scale: 119 from the database
        // equals the expected 119.00 only after this step.
        return new BigDecimal(String.valueOf(value(id, column))).setScale(2);
    }

    /** Wählt den Beleg in der Liste aus und klickt (ohne zu warten) den Knopf des Detailbereichs */
    static void click(int id, String text)
    {
        // Selection runs on the event thread and the panel then loads the chosen invoice, which is
        // why the next step waits instead of reading the panel at once.
        onEdt(() -> module.invoiceTableModel.selectId(id));
        // Returns null until the panel shows invoice id and offers a button with that text, so
        // waitFor keeps polling; the buttons on offer depend on the invoice's state.
        AbstractButton b = waitFor(() -> module.detailPanel.invoice != null && module.detailPanel.invoice.id == id
                ? button(module.detailPanel, text) : null);
        // The click is queued on the event thread so the test thread stays free to answer the
        // modal dialog it opens; a click made on the test thread would block until that dialog
        // closed.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void answer(String message, Object input, int option)
    {
        JOptionPane pane = optionPane(message);
        // The input is set before the value, because setting the value closes a dialog built by
        // JOptionPane and ends the prompt; a null input suits plain confirmations.
        onEdt(() -> { if (input != null) pane.setInputValue(input); pane.setValue(option); return null; });
    }

    @Test
    void payInFullAsksForPaymentTypeThenRevoke()
    {
        // Invoice 201 has payment type 0, so paying it in full first opens a dialog to choose one.
        click(201, "komplett bezahlt");
        // ohne Zahlungsart wird sie erfragt
        JDialog choose = waitFor(() -> showing(JDialog.class));
        assertTrue(choose.getTitle().startsWith("Zahlungsart setzen?"));
        onEdt(() -> {
            JList list = find(choose.getContentPane(), JList.class, l -> true);
            // The list index 3 must give payment type id 3, as the ID_ZAHLUNGSART check below
            // expects.
            list.setSelectedIndex(3); // Barzahlung
            button(choose.getContentPane(), "OK").doClick();
            return null;
        });
        // The test waits on the panel's status text, so the assertions below run only after the
        // panel has reloaded the paid invoice.
        waitFor(() -> "bezahlt".equals(module.detailPanel.invoice.getStatusText()));
        assertEquals(new BigDecimal("119.00"), amount(201, "BETRAG_GEZAHLT"));
        // After full payment, 119 of 119 is paid and the view reports status 2.
        assertEquals(2, value(201, "STATUS"));
        assertEquals(3, value(201, "ID_ZAHLUNGSART"));
        assertNotNull(value(201, "DATUM_GEZAHLT"));

        click(201, "Zahlung zurücknehmen");
        answer("Die Zahlung wirklich zurücknehmen?", null, JOptionPane.YES_OPTION);
        // After the revoke is confirmed, the view reports status 3, the same status that a
        // part-paid invoice shows. The paid amount and payment date are cleared, and the final
        // amount stays 119.
        waitFor(() -> ((Number) value(201, "STATUS")).intValue() == 3);
        assertEquals(new BigDecimal("0.00"), amount(201, "BETRAG_GEZAHLT"));
        assertNull(value(201, "DATUM_GEZAHLT"));
        assertEquals(new BigDecimal("119.00"), amount(201, "ENDBETRAG"));
    }

    @Test
    void partialPaymentsAddUpToPaid()
    {
        click(202, "Teilzahlung");
        // The first partial payment is 50, so 119 - 50 leaves 69 open.
        answer("Noch offen: ", "50", JOptionPane.OK_OPTION);
        waitFor(() -> amount(202, "BETRAG_GEZAHLT").signum() > 0);
        assertEquals(new BigDecimal("50.00"), amount(202, "BETRAG_GEZAHLT"));
        assertEquals(3, value(202, "STATUS"));
        // getOpenAmount is read on the event thread from the panel's reloaded invoice: 119 - 50 =
        // 69.00.
        assertEquals(new BigDecimal("69.00"), onEdt(() -> module.detailPanel.invoice.getOpenAmount()));

        click(202, "Teilzahlung");
        // The second prompt takes exactly the remaining 69, so 50 + 69 reaches the full 119 and
        // the status turns to 2.
        answer("Bisher gezahlt: ", "69", JOptionPane.OK_OPTION);
        waitFor(() -> ((Number) value(202, "STATUS")).intValue() == 2);
        assertEquals(new BigDecimal("119.00"), amount(202, "BETRAG_GEZAHLT"));
        // With the invoice fully paid, the panel offers to revoke the payment.
        assertNotNull(onEdt(() -> button(module.detailPanel, "Zahlung zurücknehmen")));
    }

    @Test
    void shippingDateAndTrackingNumber() throws Exception
    {
        click(203, "Versanddatum");
        // Setting a shipping date is followed by a tracking-number prompt. Cancelling that prompt
        // still stores the date but leaves TRACKINGNR null.
        answer("Versanddatum setzen", "15.01.2025", JOptionPane.OK_OPTION);
        answer("Sendungs-Nr.?", null, JOptionPane.CANCEL_OPTION);
        waitFor(() -> value(203, "VERSAND_DATUM") != null);
        // The date is entered as day.month.year and formatted back here as year-month-day to
        // compare it.
        assertEquals("2025-01-15", new SimpleDateFormat("yyyy-MM-dd").format(value(203, "VERSAND_DATUM")));
        assertNull(value(203, "TRACKINGNR"));

        // mit Versanddatum ohne Sendungs-Nr. bietet der Detailbereich die Eingabe der Sendungs-Nr. an
        click(203, "Sendungs-Nr. eingeben");
        answer("Sendungs-Nr.?", "JJD0001234", JOptionPane.OK_OPTION);
        waitFor(() -> "JJD0001234".equals(value(203, "TRACKINGNR")));
        // waitFor returns the copy button once the stored tracking number makes the panel offer
        // it.
        waitFor(() -> button(module.detailPanel, "Sendungs-Nr. kopieren"));

        // ein ungültiges Datum wird gemeldet und ändert nichts
        click(204, "Versanddatum");
        // A day that does not exist in that month is reported. After the message is acknowledged,
        // invoice 204 still has no shipping date.
        answer("Versanddatum setzen", "31.02.2025", JOptionPane.OK_OPTION);
        answer("Versanddatum ungültig.", null, JOptionPane.OK_OPTION);
        assertNull(value(204, "VERSAND_DATUM"));

        // bei mehreren ausgewählten Belegen gilt das Datum für alle
        onEdt(() -> {
            // The document list is the JXTable that is not nested inside the InvoiceInfoPanel,
            // which holds a table of its own.
            javax.swing.JTable t = find(module.getContentPane(), org.jdesktop.swingx.JXTable.class,
                    x -> SwingUtilities.getAncestorOfClass(InvoiceInfoPanel.class, x) == null);
            t.clearSelection();
            java.util.List<Integer> ids = module.invoiceTableModel.getAllIds();
            // Row indexes are taken from the model's id list, so they match view rows only while
            // the table shows rows in model order.
            t.addRowSelectionInterval(ids.indexOf(204), ids.indexOf(204));
            t.addRowSelectionInterval(ids.indexOf(202), ids.indexOf(202));
            return null;
        });
        // The button is clicked only after the panel has taken over the two-row selection in
        // selectedInvoices, so one prompt covers both 204 and 202.
        AbstractButton b = waitFor(() -> module.detailPanel.selectedInvoices != null ? button(module.detailPanel, "Versanddatum") : null);
        SwingUtilities.invokeLater(b::doClick);
        answer("Versanddatum setzen", "20.01.2025", JOptionPane.OK_OPTION);
        // Both invoices must receive the date from a single prompt; 204 had none before, because
        // its invalid date was rejected.
        waitFor(() -> value(204, "VERSAND_DATUM") != null && value(202, "VERSAND_DATUM") != null);
    }

    @Test
    void cancelReturnsStockAndCreatesCreditNote()
    {
        // Cancelling asks three questions in this order: confirm, raise the stock again, create a
        // correction document. Each is answered YES.
        click(205, "Stornieren");
        answer("Stornierung wirklich durchführen?", null, JOptionPane.YES_OPTION);
        answer("Soll der Warenbestand wieder erhöht werden?", null, JOptionPane.YES_OPTION);
        answer("Korrekturrechnung (Gutschrift) erstellen?", null, JOptionPane.YES_OPTION);
        waitFor(() -> ((Number) value(205, "STORNIERT")).intValue() == 1);
        assertEquals(1, value(205, "STATUS"));
        // Cancelled documents are hidden from the list by default, so 205 leaves the table model.
        assertFalse(onEdt(() -> module.invoiceTableModel.getAllIds().contains(205)), "Stornierte sind ausgeblendet");

        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT BESTAND FROM R_ARTIKEL WHERE ID = 1");
        db.next2();
        // The 2 units of the position raise article 1's stock from 10 to 12. compareTo ignores
        // whatever scale the column returns.
        assertEquals(0, new BigDecimal("12").compareTo(db.getBigDecimal("BESTAND")));

        // The correction document is found through its ID_BEZUG link to 205. The test expects type
        // 7 and the negated final amount of -119.00.
        db.runStatement("SELECT ID, TYP, ENDBETRAG FROM R_DOKUMENTE WHERE ID_BEZUG = 205");
        assertTrue(db.next2());
        assertEquals(7, db.getIntValue("TYP"));
        assertEquals(new BigDecimal("-119.00"), db.getBigDecimal("ENDBETRAG").setScale(2));
        int note = db.getIntValue("ID");
        db.runStatement("SELECT MENGE FROM R_POSITIONEN WHERE ID_DOKUMENT = " + note);
        assertTrue(db.next2());
        // Its position repeats the original quantity negated, so 2 becomes -2.
        assertEquals(0, new BigDecimal("-2").compareTo(db.getBigDecimal("MENGE")));
    }

    @Test
    void statusPanelMarksScannedNumbersPaidAndShipped()
    {
        // The status dialog blocks while it is shown, so the click is queued with invokeLater to
        // keep the test thread free.
        AbstractButton status = onEdt(() -> button(module.getContentPane(), "Rechn.-Status"));
        SwingUtilities.invokeLater(status::doClick);
        // Returns null until a showing dialog contains the InvoiceStatusPanel.
        InvoiceStatusPanel panel = waitFor(() -> {
            JDialog d = showing(JDialog.class);
            return d == null ? null : find(d.getContentPane(), InvoiceStatusPanel.class, p -> true);
        });
        // The scans are a known number, an unknown one and the known one again, so both the
        // not-found message and the duplicate message appear.
        for (String number : new String[] { "R-206", "R-999", "R-206" })
        {
            onEdt(() -> {
                JTextField field = panel.invoiceNoField;
                field.setText(number);
                // Enter is delivered as a KEY_RELEASED event on the field, and each scan runs
                // inside its own onEdt call before the next one starts.
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                return null;
            });
            if (number.equals("R-999"))
                assertEquals("Rechnungs-Nr. R-999 wurde nicht gefunden", onEdt(() -> panel.messageLabel.getText()));
        }
        // The repeated R-206 is reported rather than added a second time, so the list holds one
        // number.
        assertTrue(onEdt(() -> panel.messageLabel.getText()).endsWith("war bereits enthalten"));
        assertEquals(1, onEdt(() -> panel.listModel.getSize()));
        // OK applies the list to each scanned invoice.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(panel), "OK").doClick(); return null; });

        // Invoice 206 now has status 2, the full 119 paid and a shipping date.
        waitFor(() -> ((Number) value(206, "STATUS")).intValue() == 2);
        assertEquals(new BigDecimal("119.00"), amount(206, "BETRAG_GEZAHLT"));
        assertNotNull(value(206, "VERSAND_DATUM"));
    }
}
