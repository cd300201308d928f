/*
 * Checks the invoice module's document list, meaning its filters, summary line and deletion, and
 * the Document2 amount and status rules beneath it. Setup seeds two contacts and documents 101 to
 * 106 with mixed dates, types, payments and one cancelled document. It also seeds rule documents
 * 301 to 321, dated 400 days back so the list's default period leaves them out. @Order runs the
 * list test first, then the delete test, which relies on the list test restoring its filters, then
 * the rule tests that call Document2 directly. List results are read from the table model's ids
 * and from the summary label.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.math.BigDecimal;

import Control.Main;
import Control.database.QueryResult;
import app.billing.Document2;
import app.modules.ComboBoxUtil;

/** Belegliste des Rechnungswesens: Filter, Summenzeile und Löschen; die Betrags- und Statusregeln darunter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvoiceListTest
{
    /**
     * Set once after startup; all tests share this one module, so filter state left by one test
     * carries into the next.
     */
    static InvoiceModule module;

    /**
     * Net is written as the SQL expression total / 1.19, so a total of 119 gives net 100 and tax
     * 19, and gross and final amount both equal the total. date and due are raw SQL such as
     * CURRENT_DATE - 10 or NULL, and every document gets payment type 1.
     */
    static String doc(int id, int type, String nr, int contact, String date, String due, String total, String paid, int cancelled)
    {
        return "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ZAHLUNGSZIEL, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG,"
                + " BETRAG_GEZAHLT, STORNIERT, ID_ZAHLUNGSART) VALUES (" + id + ", " + type + ", '" + nr + "', " + contact + ", "
                + date + ", " + due + ", " + total + " / 1.19, " + total + ", " + total + ", " + paid + ", " + cancelled + ", 1)";
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Contact 2 is the company that the text search finds. Document 104 has type 4, 105 is
        // cancelled, and 106 lies 200 days back, outside the default period. 103 was due
        // yesterday, with 50 of 107.10 paid.
        prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (2, 1, 'K-200')",
                "INSERT INTO KONTAKT_FIRMA (ID, ID_KONTAKT, NAME) VALUES (1, 2, 'Bau Groß GmbH')",
                doc(101, 1, "R-101", 1, "CURRENT_DATE", "CURRENT_DATE + 14", "119", "0", 0),
                doc(102, 1, "R-102", 2, "CURRENT_DATE - 10", "CURRENT_DATE + 4", "238", "238", 0),
                doc(103, 1, "R-103", 2, "CURRENT_DATE - 20", "CURRENT_DATE - 1", "107.10", "50", 0),
                doc(104, 4, "A-104", 1, "CURRENT_DATE", "NULL", "500", "0", 0),
                doc(105, 1, "R-105", 1, "CURRENT_DATE", "CURRENT_DATE + 14", "300", "0", 1),
                doc(106, 1, "R-106", 1, "CURRENT_DATE - 200", "CURRENT_DATE - 186", "60", "0", 0),
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (1, 101, 19, 100, 119)",
                // Belege der Regel-Tests: älter als der Vorgabe-Zeitraum der Liste
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, DATUM, ZAHLUNGSZIEL, NETTORECHNUNG, SKONTO_PROZENT, VERSAND_NETTO, VERSAND_BRUTTO,"
                        + " VERSAND_MWST_SATZ, ENDBETRAG) VALUES (301, 1, 'R-301', CURRENT_DATE - 400, CURRENT_DATE - 386, 1, 2, 10, 11.90, 19, 190.16)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (11, 301, 19, 100, 119)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (12, 301, 7, 50, 53.50)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, TYP, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (13, 301, 1, 19, 1000, 1190)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, MENGE, LISTENPREIS_NETTO, ALTTEIL) VALUES (14, 301, 19, 2, 20, 1)",
                "INSERT INTO R_MAHNUNG (ID, ID_DOKUMENT, STUFE, GEBUEHR) VALUES (1, 301, 1, 5)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, DATUM, NETTORECHNUNG) VALUES (302, 1, 'R-302', CURRENT_DATE - 400, 2)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (21, 302, 19, 0, 119)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (22, 302, 7, 0, 10.70)",
                doc(311, 1, "R-311", 1, "CURRENT_DATE - 400", "CURRENT_DATE + 10", "200", "0", 0),
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES (31, 311, 19, 168.07, 200)",
                doc(312, 2, "AB-312", 1, "CURRENT_DATE - 400", "CURRENT_DATE + 10", "50", "0", 0),
                doc(313, 2, "AB-313", 1, "CURRENT_DATE - 400", "CURRENT_DATE + 10", "30", "0", 0),
                "UPDATE R_DOKUMENTE SET ID_BEZUG = 311 WHERE ID IN (312, 313)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, DATUM, DOK_STATUS) VALUES (321, 4, 'A-321', CURRENT_DATE - 400, 11)");
        // The module starts only after every insert, so its list loads with this data.
        startDemo();
        module = waitFor(InvoiceModule::getInstance);
    }

    static String summary()
    {
        // The label is found by its leading Anzahl text anywhere in the module.
        JLabel label = find(module.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().startsWith("Anzahl"));
        // Whitespace around each separator is collapsed to one space on either side, so the
        // expected strings do not depend on the label's padding.
        return label.getText().replaceAll("\\s+\\|\\s+", " | ");
    }

    static void select(javax.swing.JComboBox box, int id)
    {
        // Every item must be a ComboBoxUtil or the cast fails. An id that is not present leaves
        // the selection unchanged, and if several items match, the last one wins.
        for (int i = 0; i < box.getItemCount(); i++)
            if (((ComboBoxUtil) box.getItemAt(i)).id == id) box.setSelectedIndex(i);
    }

    static void typeSearch(String text)
    {
        // Callers run this on the event thread; Enter is sent as a released key on the search
        // field.
        module.searchField.setText(text);
        module.searchField.dispatchEvent(new KeyEvent(module.searchField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    /**
     * In the default view, documents 101 to 104 are shown, and only the invoices 101, 102 and 103
     * are summed. Total is 119 + 238 + 107.10 = 464.10, paid is 0 + 238 + 50 = 288.00, and open is
     * 176.10. Tax is total minus total / 1.19, so 19 + 38 + 17.10 = 74.10. Each filter step stays
     * in place for the next.
     */
    @Test
    @Order(1)
    void listFiltersByTypeStatusPeriodAndTextAndSums()
    {
        // Vorgabe: letzte 3 Monate, stornierte ausgeblendet; Summen nur über Rechnungen
        assertEquals("Anzahl: 4 | Gesamtbetrag Rechnungen: 464.10 | Gezahlt: 288.00 | Offen: 176.10 | MwSt: 74.10",
                onEdt(InvoiceListTest::summary));

        // Type filter 1 drops 104, which has type 4. The ids are sorted because table order is not
        // what is checked.
        onEdt(() -> { select(module.typeComboBox, 1); return null; });
        assertEquals(List.of(101, 102, 103), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())));

        // Status filter 4 leaves only 103. That row alone gives 107.10 total, 50 paid, 57.10 open
        // and 17.10 tax.
        onEdt(() -> { select(module.statusComboBox, 4); return null; });
        assertEquals(List.of(103), onEdt(() -> module.invoiceTableModel.getAllIds()));
        assertEquals("Anzahl: 1 | Gesamtbetrag Rechnungen: 107.10 | Gezahlt: 50.00 | Offen: 57.10 | MwSt: 17.10",
                onEdt(InvoiceListTest::summary));

        // -1 clears the status filter. The lower-case search matches the company name of contact
        // 2, so both of its invoices, 102 and 103, appear.
        onEdt(() -> { select(module.statusComboBox, -1); typeSearch("bau"); return null; });
        assertEquals(List.of(102, 103), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())));
        onEdt(() -> { typeSearch("groß"); return null; });
        assertEquals(List.of(102, 103), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())), "ß as the database upper-cases it");

        // Zeitraum über die Datumsfelder, dann "Aktualisieren"
        onEdt(() -> {
            // The search is cleared first so that only the type filter and the new period apply.
            // The first date picker found is used as the start and the second as the end.
            typeSearch("");
            List<JXDatePicker> pickers = new java.util.ArrayList<>();
            collect(module.dateFilter, pickers);
            // The period runs from 300 days back to 5 days back, so 101 and 104 (today) fall
            // outside, 106 (200 days back) falls inside, and the 400-day-old rule documents stay
            // out.
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DATE, -300);
            Calendar to = Calendar.getInstance();
            to.add(Calendar.DATE, -5);
            pickers.get(0).setDate(from.getTime());
            pickers.get(1).setDate(to.getTime());
            button(module.getContentPane(), "Aktualisieren").doClick();
            return null;
        });
        // 102, 103 and 106 sum to 238 + 107.10 + 60 = 405.10. Paid stays 288 because 106 is
        // unpaid, which leaves 117.10 open.
        assertEquals(List.of(102, 103, 106), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())));
        assertTrue(onEdt(InvoiceListTest::summary).contains("Gesamtbetrag Rechnungen: 405.10 | Gezahlt: 288.00 | Offen: 117.10"));

        // "Suche leeren" stellt den Ausgangszustand her; Stornierte einblenden zeigt R-105
        onEdt(() -> {
            // After the reset, 106 drops out again because the default period is back. Unchecking
            // the box then also shows cancelled 105.
            button(module.getContentPane(), "Suche leeren").doClick();
            find(module.getContentPane(), javax.swing.JCheckBox.class, c -> "Stornierte ausblenden".equals(c.getText())).doClick();
            return null;
        });
        assertEquals(List.of(101, 102, 103, 104, 105), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())));
        // The box is checked again so that the next test starts with cancelled documents hidden.
        onEdt(() -> { find(module.getContentPane(), javax.swing.JCheckBox.class, c -> "Stornierte ausblenden".equals(c.getText())).doClick(); return null; });
    }

    static void collect(java.awt.Container c, List<JXDatePicker> out)
    {
        // The walk is depth-first in component order, and that order decides which picker is used
        // as start and which as end. A found picker is not searched further.
        for (java.awt.Component k : c.getComponents())
        {
            if (k instanceof JXDatePicker) out.add((JXDatePicker) k);
            else if (k instanceof java.awt.Container) collect((java.awt.Container) k, out);
        }
    }

    static javax.swing.JTable table()
    {
        // The document list is the JXTable that is not inside the InvoiceInfoPanel.
        return find(module.getContentPane(), org.jdesktop.swingx.JXTable.class,
                t -> SwingUtilities.getAncestorOfClass(InvoiceInfoPanel.class, t) == null);
    }

    static List<Integer> sorted(List<Integer> ids)
    {
        // Sorts the given list in place by natural order and returns that same list.
        ids.sort(null);
        return ids;
    }

    /** Wartet auf eine Rückfrage (JOptionPane) mit dem Text und beantwortet sie */
    static void answer(String message, Object input, int option)
    {
        JOptionPane pane = optionPane(message);
        onEdt(() -> { if (input != null) pane.setInputValue(input); pane.setValue(option); return null; });
    }

    @Test
    @Order(2)
    void deleteRemovesSelectedDocumentsAndTheirPositions()
    {
        // Each row is mapped to its id by position in the model's id list, which assumes rows are
        // shown in model order. Only 101 and 104 are selected.
        onEdt(() -> {
            javax.swing.JTable t = table();
            t.clearSelection();
            for (int row = 0; row < t.getRowCount(); row++)
            {
                int id = module.invoiceTableModel.getAllIds().get(row);
                if (id == 101 || id == 104) t.addRowSelectionInterval(row, row);
            }
            return null;
        });
        JButton delete = onEdt(() -> (JButton) button(module.getContentPane(), "Löschen"));
        // The click is queued because the confirmation is modal; its text carries the selection
        // count of 2.
        SwingUtilities.invokeLater(delete::doClick);
        answer("2 Einträge löschen?", null, JOptionPane.YES_OPTION);
        // Waits until 101 has left the list, which shows the deletion has finished.
        waitFor(() -> !module.invoiceTableModel.getAllIds().contains(101));
        assertEquals(List.of(102, 103), onEdt(() -> sorted(module.invoiceTableModel.getAllIds())));
        // Both documents are gone from the database, and 101's single position was deleted with
        // it.
        assertNull(Document2.findById(101));
        assertNull(Document2.findById(104));
        QueryResult db = Main.getDatabase();
        db.runStatement("SELECT COUNT(*) AS N FROM R_POSITIONEN WHERE ID_DOKUMENT = 101");
        db.next2();
        assertEquals(0, db.getIntValue("N"));
    }

    /**
     * Document 301 is a net invoice. Positions of 100 at 19 % and 50 at 7 %, plus 10 shipping,
     * give net 160. Gross is 119 + 53.50 + 11.90 + 0.76 = 185.16, where 0.76 is 19 % of 4, and 4
     * is 10 % of 2 x 20. Tax is 185.16 - 160 = 25.16, and adding the fee of 5 gives 190.16.
     */
    @Test
    @Order(3)
    void totalsFollowPricingShippingAltPartsReminderFeeAndDiscount()
    {
        // Netto-Beleg: Brutto je Steuersatz aus der Nettosumme, Versand 19 %, optionale Position (TYP 1) zählt nicht,
        // Altteil: 19 % auf 10 % des Listenpreises (2 x 20) kommt zum Brutto, Mahngebühr 5 zum Endbetrag
        Document2 doc = Document2.findById(301);
        doc.calculateTotals();
        assertEquals(new BigDecimal("160.00"), doc.totalNet);
        assertEquals(new BigDecimal("185.16"), doc.totalGross);
        assertEquals(new BigDecimal("190.16"), doc.finalAmount);
        assertEquals(new BigDecimal("25.16"), doc.getTax().setScale(2));
        // With a reminder on record, the document carries the reminder label and reports status 5.
        assertEquals("Mahnung", doc.getDocumentLabel());
        assertEquals(5, doc.getStatus());

        // mit genutztem Skonto (2 % vom Brutto): Brutto - 3,70 + Mahngebühr
        doc.discountUsed = true;
        // 2 % of 185.16 is 3.7032, taken as 3.70, so 185.16 - 3.70 + 5 = 186.46. The flag is
        // changed only on this object in memory.
        doc.calculateTotals();
        assertEquals(new BigDecimal("186.46"), doc.finalAmount);

        // Brutto-Beleg: Netto je Steuersatz aus dem Brutto
        Document2 gross = Document2.findById(302);
        // Document 302 is gross: 119 at 19 % gives net 100 and 10.70 at 7 % gives net 10. That
        // makes net 110 and a final amount of 119 + 10.70 = 129.70.
        gross.calculateTotals();
        assertEquals(new BigDecimal("110.00"), gross.totalNet);
        assertEquals(new BigDecimal("129.70"), gross.finalAmount);
    }

    /**
     * Invoice 311 totals 200, and down-payment documents 312 (50) and 313 (30) are linked to it
     * through ID_BEZUG.
     */
    @Test
    @Order(4)
    void openAmountAndPaymentOfInvoiceWithDownPayments()
    {
        // Teilzahlung eines Abschlags wird in die Rechnung übernommen
        Document2 down = Document2.findById(312);
        // The payment of 50 is saved first and then synced; syncPaidAmount returns the amount now
        // paid.
        down.amountPaid = new BigDecimal("50");
        down.save();
        assertEquals(new BigDecimal("50.00"), down.syncPaidAmount().setScale(2));
        Document2 invoice = Document2.findById(311);
        // The invoice's open amount is its total minus what its down payments have paid: 200 - 50
        // = 150.
        assertEquals(new BigDecimal("150.00"), invoice.getOpenAmount());
        assertFalse(invoice.isPaid());
        assertNull(down.getOpenAmount(), "nur Rechnungen haben einen offenen Betrag");
        // The remaining amount deducts the totals of both down payments: 200 - 50 - 30 = 120, and
        // the status is 3.
        assertEquals(new BigDecimal("120.00"), invoice.getRemainingAmount().setScale(2));
        assertEquals(3, invoice.getStatus());

        // Bezahlen der Rechnung bezahlt ihre Abschläge mit
        invoice.pay();
        // Paying the invoice also fills 313's paid amount with its full 30. The invoice is then
        // reloaded to read its stored state.
        assertEquals(new BigDecimal("30.00"), Document2.findById(313).amountPaid);
        invoice = Document2.findById(311);
        assertTrue(invoice.isPaid());
        assertEquals(0, invoice.getOpenAmount().signum());
        assertEquals(2, invoice.getStatus());

        // Zurücknehmen setzt Rechnung und Abschläge zurück; der Endbetrag kommt aus den Positionen
        invoice.resetPayment();
        invoice = Document2.findById(311);
        // After the reset, the final amount comes from position 31's gross of 200, and all three
        // paid amounts are back to zero.
        assertEquals(new BigDecimal("200.00"), invoice.finalAmount);
        assertEquals(0, invoice.amountPaid.signum());
        assertEquals(0, Document2.findById(312).amountPaid.signum());
        assertEquals(0, Document2.findById(313).amountPaid.signum());

        // andere Belege tragen ihren Bearbeitungsstatus
        assertEquals("abgeschlossen", Document2.findById(321).getStatusText());
    }
}
