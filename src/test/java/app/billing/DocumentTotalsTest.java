/*
 * Checks document totals and subscription dates against seeded demo data. Four documents, their
 * positions, a reminder and a subscription are inserted before the demo starts. Each totals test
 * loads one document, recalculates it and compares amounts by value. The date tests use an unsaved
 * SubscriptionBilling. The last test runs invoice creation on another thread and answers its
 * question dialog. Swiss rounding is a global setting, switched on inside one test and reset in a
 * finally block.
 */
package app.billing;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Control.database.Settings;
import Tools.files.Amounts;

/** Regeln der Belegsummen (Document2.calculateTotals) und der Abo-Termine (SubscriptionBilling). */
class DocumentTotalsTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Documents 1 and 2 get the document id as NETTORECHNUNG, and the tests expect only
        // document 1 to be net-priced. Position ids are id × 10 + p, giving 10–14 and 20–24; type
        // 1 marks the optional position.
        List<String> sql = new ArrayList<>();
        // Beleg 1 (netto) und 2 (brutto) mit denselben Positionen: 3 x 0,03 zu 19 %, 20,00 zu 7 %, optional 100 zu 19 %,
        // Versand 4,90 netto / 5,83 brutto zu 19 %
        for (int id : new int[] { 1, 2 })
        {
            sql.add("INSERT INTO R_DOKUMENTE (ID, TYP, NR, NETTORECHNUNG, VERSAND_NETTO, VERSAND_BRUTTO, VERSAND_MWST_SATZ)"
                    + " VALUES (" + id + ", 1, 'T-" + id + "', " + id + ", 4.90, 5.83, 19)");
            for (int p = 0; p < 3; p++) sql.add(position(id * 10 + p, id, 0, 19, "0.03", "0.04"));
            sql.add(position(id * 10 + 3, id, 0, 7, "20.00", "21.40"));
            sql.add(position(id * 10 + 4, id, 1, 19, "100.00", "119.00"));
        }
        // Beleg 3: Skonto 2 %, Mahngebühr 2,50
        sql.add("INSERT INTO R_DOKUMENTE (ID, TYP, NR, NETTORECHNUNG, SKONTO_PROZENT) VALUES (3, 1, 'T-3', 1, 2)");
        sql.add(position(30, 3, 0, 19, "10.01", "11.91"));
        sql.add("INSERT INTO R_MAHNUNG (ID, ID_DOKUMENT, STUFE, GEBUEHR) VALUES (31, 3, 1, 2.50)");
        // Beleg 4: Altteil mit Listenpreis 120 x 2 (Altteilwert 24)
        sql.add("INSERT INTO R_DOKUMENTE (ID, TYP, NR, NETTORECHNUNG) VALUES (4, 1, 'T-4', 1)");
        sql.add("INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, MENGE, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT, LISTENPREIS_NETTO, ALTTEIL)"
                + " VALUES (40, 4, 2, 19, 200, 238, 120, 1)");
        // Abo auf Beleg 4, zuletzt vor 10 Tagen berechnet (nächste Rechnung erst in ca. 20 Tagen fällig)
        sql.add("INSERT INTO R_ABO (ID, ID_DOKUMENT, MONAT, TAG, LETZTE) VALUES (50, 4, 0, EXTRACT(DAY FROM CURRENT_DATE - 10), CURRENT_DATE - 10)");
        prepare(sql.toArray(new String[0]));
        startDemo();
    }

    /**
     * Every position has quantity 1; net and gross are passed as SQL literals.
     */
    static String position(int id, int document, int type, int vat, String net, String gross)
    {
        return "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, TYP, MENGE, MWST_SATZ, NETTO_GESAMT, BRUTTO_GESAMT) VALUES ("
                + id + ", " + document + ", " + type + ", 1, " + vat + ", " + net + ", " + gross + ")";
    }

    /**
     * Totals are computed on demand, so each test calls calculateTotals before reading them.
     */
    static Document2 calculated(int id)
    {
        Document2 document = Document2.findById(id);
        document.calculateTotals();
        return document;
    }

    /** Netto-Beleg: Steuer je Steuersatz aus der Nettosumme (Versand im 19-%-Satz), optionale Positionen zählen nicht. */
    @Test
    void netDocumentTaxIsComputedPerRateWithShipping()
    {
        Document2 document = calculated(1);
        assertTrue(document.isNetPricing());
        // Tax at 19 % is taken once on the rate's net sum of 4.99: 4.99 × 0.19 = 0.9481, rounded
        // to 0.95. The 7 % rate gives 1.40 on 20.00, and the optional 100 is missing from all
        // sums.
        assertAmount("24.99", document.totalNet);      // 0,09 + 4,90 + 20,00
        assertAmount("27.34", document.totalGross);    // 4,99 + 0,95 + 21,40 (nicht 3 x 0,04 je Position)
        assertAmount("27.34", document.finalAmount);
        assertAmount("0.95", rate(document, "19").margin);
        assertAmount("4.99", rate(document, "19").net);
        assertAmount("1.40", rate(document, "7").margin);
        assertEquals(2, document.getTaxRows().size());
    }

    /** Brutto-Beleg: Netto je Steuersatz aus der Bruttosumme. */
    @Test
    void grossDocumentNetIsComputedPerRateFromGross()
    {
        Document2 document = calculated(2);
        assertFalse(document.isNetPricing());
        // The 19 % gross of 5.95 becomes 5.00 net with 0.95 tax, and 21.40 becomes 20.00.
        assertAmount("27.35", document.totalGross);    // 0,12 + 5,83 + 21,40
        assertAmount("25.00", document.totalNet);      // 5,95 / 1,19 + 21,40 / 1,07
        assertAmount("0.95", rate(document, "19").margin);
    }

    /** Skonto vom Brutto, Mahngebühr im Endbetrag; genutztes Skonto; Schweizer 5-Rappen-Rundung des Endbetrags. */
    @Test
    void cashDiscountReminderFeeAndSwissRounding()
    {
        Document2 document = calculated(3);
        assertAmount("11.91", document.totalGross);
        assertAmount("2.50", document.reminderFee);
        // 2 % of 11.91 is 0.2382, shown as 0.24. The final amount is 11.91 + 2.50 = 14.41, falling
        // to 14.17 once the discount is used.
        assertAmount("0.24", document.getDiscountAmount());
        assertAmount("14.41", document.finalAmount);
        document.discountUsed = true;
        document.calculateTotals();
        assertAmount("14.17", document.finalAmount);

        // A global setting, reset in finally so the other tests keep two-decimal rounding even if
        // an assertion fails.
        Settings.put(Settings.swissRoundsSetting, Boolean.TRUE);
        try
        {
            document.calculateTotals();
            // To the nearest 0.05: 14.17 becomes 14.15 and 14.41 becomes 14.40.
            assertAmount("14.15", document.finalAmount);
            document.discountUsed = false;
            document.calculateTotals();
            assertAmount("14.40", document.finalAmount);
            assertAmount("14.40", document.getTotalWithFees());
        }
        finally
        {
            Settings.put(Settings.swissRoundsSetting, Boolean.FALSE);
        }
    }

    /** Altteil-Steuer: 10 % des Listenpreises mal Menge werden zusätzlich versteuert. */
    @Test
    void scrapPartTaxUsesTheListPrice()
    {
        Document2 document = calculated(4);
        assertAmount("200", document.totalNet);
        // 10 % of 120 × 2 = 24, taxed at 19 % = 4.56 and added on top of 238.
        assertAmount("242.56", document.totalGross);   // 238 + 19 % von 24
        assertAmount("4.56", ((Amounts) document.getAltTaxRows().get(0)).margin);
    }

    /** Fälligkeit: Rechnungstag am Monatsende begrenzt, Rhythmus in Monaten, kein Termin nach dem Ende; Leistungszeitraum. */
    @Test
    void subscriptionDueDatesAndServicePeriod()
    {
        SubscriptionBilling abo = new SubscriptionBilling();
        abo.documentId = 4;
        abo.day = 31;
        Calendar january = date(2025, Calendar.JANUARY, 31);
        // Day 31 is limited to 28 in February 2025. With month 2 the due date is two months on, 30
        // April, and an end date of 29 April leaves no date at all.
        assertEquals("2025-02-28", iso(abo.nextDueDate(january)));
        abo.month = 2;
        assertEquals("2025-04-30", iso(abo.nextDueDate(january)));
        abo.endDate = date(2025, Calendar.APRIL, 29);
        assertNull(abo.nextDueDate(january));

        // Month −1 means the previous month: for 15 March the service runs from 1 February to day
        // 31, limited to 28 February.
        abo.serviceFromDay = 1;
        abo.serviceFromMonth = -1;
        abo.serviceToDay = 31;
        abo.serviceToMonth = -1;
        Calendar march = date(2025, Calendar.MARCH, 15);
        assertEquals("2025-02-01", iso(abo.serviceStart(march)));
        assertEquals("2025-02-28", iso(abo.serviceEnd(march)));
        abo.nextDate = march;
        assertTrue(abo.isValid());
        // Day 0 as the service start makes the subscription invalid.
        abo.serviceFromDay = 0;
        assertFalse(abo.isValid());
    }

    /** Ein noch nicht fälliges Abo wird nach der Rückfrage ("Nein") nicht berechnet. */
    @Test
    void subscriptionNotYetDueIsSkippedWhenDeclined() throws Exception
    {
        ArrayList<Integer> ids = new ArrayList<>(List.of(50));
        // createInvoices waits on a modal question, so it runs off the test thread while the test
        // finds the dialog titled "Frage" and answers No.
        CompletableFuture<ArrayList> created = CompletableFuture.supplyAsync(() -> SubscriptionBilling.createInvoices(ids));
        JDialog question = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Frage".equals(((JDialog) w).getTitle())) return (JDialog) w;
            return null; });
        onEdt(() -> { find(question, JOptionPane.class, x -> true).setValue(JOptionPane.NO_OPTION); return null; });
        assertTrue(created.get().isEmpty());
        // No document refers to document 4, and LETZTE is unchanged, still ten days back.
        assertEquals(0, scalar("SELECT COUNT(*) AS V FROM R_DOKUMENTE WHERE ID_BEZUG=4"));
        assertEquals(1, scalar("SELECT COUNT(*) AS V FROM R_ABO WHERE LETZTE = CURRENT_DATE - 10"));
    }

    /**
     * The query must name its column V and return at least one row.
     */
    static int scalar(String sql)
    {
        Control.database.QueryResult r = Control.Main.getDatabase();
        r.setSql(sql);
        r.executeSql();
        assertTrue(r.next2());
        return r.getIntValue("V");
    }

    /**
     * Each tax row's sum field holds its tax rate, and the row is chosen by value, so "19" also
     * matches 19.00; if none matches, an AssertionError is thrown.
     */
    static Amounts rate(Document2 document, String rate)
    {
        for (Object o : document.getTaxRows())
            if (((Amounts) o).sum.compareTo(new BigDecimal(rate)) == 0) return (Amounts) o;
        throw new AssertionError("no tax row " + rate);
    }

    static Calendar date(int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so due dates compare by day only.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    static String iso(Calendar c)
    {
        // %tF formats as yyyy-MM-dd; a null date stays null so assertNull cases can use it.
        return c == null ? null : String.format("%tF", c);
    }

    static void assertAmount(String expected, BigDecimal actual)
    {
        assertNotNull(actual);
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }
}
