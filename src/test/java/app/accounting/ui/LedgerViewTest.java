/*
 * Drives the accounting view through six ordered tests that share one view and one database, so
 * each test relies on what the earlier ones left: accounts, three VAT bookings, ledger sums, a
 * bank statement import, split and validation rules, then a locked period and the demo limit. The
 * helpers fill the form fields and click buttons on the event thread. The "Later" helpers click
 * through invokeLater because the click opens a modal box, which answer() then closes and whose
 * message it returns.
 */
package app.accounting.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Control.Main;
import app.accounting.model.Account;
import app.accounting.model.ExportRow;
import app.accounting.model.ImportFormat;
import app.accounting.model.LedgerBuilder;
import app.accounting.model.Posting;
import app.accounting.model.Posting2;
import app.accounting.model.SplitBooking;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

/** Jobs of the accounting module, opened from the main window's "Module" menu as "Buchhaltung". */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LedgerViewTest
{
    /**
     * Set once in startProgram and used by every test and helper.
     */
    static LedgerView view;

    @BeforeAll
    static void startProgram() throws Exception
    {
        Locale.setDefault(Locale.GERMANY);   // German amounts (119,00) as on the program's systems
        // Input tax account 1576 with rate 19 and expense account 4200 exist before start; with
        // the three accounts created below, the view lists 2 + 3 = 5 rows.
        prepare("INSERT INTO B_KONTEN (ID, NR, BEZEICHNUNG, TYP, STEUERSATZ, KLASSE, STATUS) VALUES (9001, 1576, 'Vorsteuer 19%', 2, 19, 1, 1)",
                "INSERT INTO B_KONTEN (ID, NR, BEZEICHNUNG, TYP, KLASSE, STATUS) VALUES (9002, 4200, 'Raumkosten', 0, 4, 1)");
        startDemo();
        // Menu index 1 is the "Module" menu; the item is found by its text.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "Buchhaltung".equals(i.getText())));
        onEdt(() -> { item.doClick(); return null; });
        view = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), LedgerView.class, LedgerView::isVisible));
    }

    @Test
    @Order(1)
    void chartOfAccountsByClass()
    {
        // Arguments are number, name, type index, tax rate and remark.
        createAccount("1200", "Bank", 0, "", "");
        createAccount("1776", "Umsatzsteuer 19%", 1, "19", "S");
        createAccount("8400", "Erlöse 19%", 0, "19", "");

        // The class comes from the number: 1776 is a finance account, 8400 a revenue account.
        assertEquals(Account.CLASS_FINANCE, Account.findByNumber(1776, false).accountClass, "class follows the number range");
        assertEquals(Account.CLASS_REVENUE, Account.findByNumber(8400, false).accountClass);
        assertTrue(Account.findByNumber(1776, false).isSalesTaxAccount());
        // Only 1776 counts as a sales tax account at 19%; the input tax account 1576 does not.
        assertEquals(1, Account.findSalesTaxAccounts(new BigDecimal(19)).size());
        assertEquals(5, onEdt(() -> view.rows.size()));

        // Filtering by the finance class leaves 1200, 1576 and 1776; selecting -1 removes the
        // filter again so later tests see all rows.
        onEdt(() -> { ComboBoxUtil.select(Account.CLASS_FINANCE, view.classCombo); return null; });
        assertEquals(List.of("1200", "1576", "1776"), numbers());
        onEdt(() -> { ComboBoxUtil.select(-1, view.classCombo); return null; });

        // A second 8400 is refused with a message box, answered below.
        createAccountLater("8400", "Doppelt");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("bereits vorhanden"));
        // Clears the number and name left in the form by the refused attempt.
        onEdt(() -> { view.accNumberField.setText(""); view.accNameField.setText(""); return null; });
    }

    @Test
    @Order(2)
    void threePostingsWithVat()
    {
        // Gross 119 + 238 + 59.50 at 19% gives net 100 + 200 + 50 = 350.00 and VAT 19 + 38 + 9.50
        // = 66.50, so the bank balance is 416.50.
        book("15.01.2025", "Rechnung 1", "1200", "8400", "119,00", "19");
        book("20.01.2025", "Rechnung 2", "1200", "8400", "238,00", "19");
        book("10.02.2025", "Rechnung 3", "1200", "8400", "59,50", "19");

        assertEquals(3, onEdt(() -> view.bookingModel.getRowCount()));
        // Document numbers count up, so the third booking carries "3".
        assertEquals("3", onEdt(() -> view.bookingModel.getValueAt(2, 1)), "document numbers count up");
        // Each of the 3 bookings has a bank, a revenue and a VAT part: 3 × 3 = 9.
        assertEquals(9, AppActions.countRows(null, "SELECT COUNT(*) FROM B_TEILBUCHUNGEN"), "bank, revenue and VAT part each");
        assertAmount("416.50", Account.getLatestBalance(Account.findIdByNumber(1200)));
        assertAmount("350.00", Account.getLatestBalance(Account.findIdByNumber(8400)));
        // The VAT account is in the finance class, so its credit balance stays negative, while
        // revenue shows 350.00 as a positive value.
        assertAmount("-66.50", Account.getLatestBalance(Account.findIdByNumber(1776)));
        AccountRow bank = onEdt(() -> (AccountRow) view.rows.get(0));
        // The balance label uses the German format set in startProgram.
        assertEquals("416,50", onEdt(() -> bank.balanceLabel.getText()));
    }

    @Test
    @Order(3)
    void ledgerMonthlyAndQuarterSums()
    {
        // Rows are the accounts with postings (1200, 1776, 8400); columns 1 to 12 are the months,
        // and column 13 adds them up.
        onEdt(() -> { view.yearField.setText("2025"); view.loadLedger(); return null; });
        TableModel model = onEdt(() -> view.ledgerTable.getModel());
        assertEquals(3, model.getRowCount());
        assertEquals(1200, ((Account) model.getValueAt(0, 0)).number);
        // The bank account shows January -(119 + 238) = -357.00 and February -59.50; column 13
        // adds them: -416.50.
        assertAmount("-357.00", balance(model, 0, 1));
        assertAmount("-59.50", balance(model, 0, 2));
        assertAmount("-416.50", balance(model, 0, 13));
        // January VAT 19 + 38 = 57.00.
        assertAmount("57.00", balance(model, 1, 1));
        assertAmount("300.00", balance(model, 2, 1));
        assertAmount("350.00", balance(model, 2, 13));
        // No posting in March leaves that cell null.
        assertNull(model.getValueAt(2, 3));

        // The tax filter keeps only 1776 and 8400; 9.50 is the VAT of the February booking.
        onEdt(() -> { view.taxFilterCheck.setSelected(true); view.loadLedger(); return null; });
        TableModel filtered = onEdt(() -> view.ledgerTable.getModel());
        assertEquals(2, filtered.getRowCount(), "only sales tax and revenue accounts");
        assertEquals(1776, ((Account) filtered.getValueAt(0, 0)).number);
        assertAmount("9.50", balance(filtered, 0, 2));
        // Unchecked again so later ledger loads are not filtered.
        onEdt(() -> { view.taxFilterCheck.setSelected(false); return null; });

        // revenue accounts of one rate are summed in the month and in the quarter
        createAccount("8401", "Erlöse 19% Shop", 0, "19", "");
        // Postings of 100 on 8400 and 50 on 8401 share one rate and period 1, so they end up in
        // one row: 150.00 in January and in column 13.
        LedgerBuilder builder = new LedgerBuilder();
        for (int number : new int[] { 8400, 8401 })
        {
            Posting posting = new Posting(builder);
            posting.accountNumber = Account.findIdByNumber(number);
            posting.period = 1;
            posting.credit = new BigDecimal(number == 8400 ? 100 : 50);
            builder.addEntry(posting);
        }
        TableModel revenue = builder.filterTaxAndRevenue().toTableModel();
        assertAmount("150.00", balance(revenue, 0, 1));
        assertAmount("150.00", balance(revenue, 0, 13));
    }

    @Test
    @Order(4)
    void bankStatementParsedIntoRows() throws Exception
    {
        // Of the four data lines, the 0,00 line and the undated line are dropped, leaving 2.
        File file = Files.createTempFile("umsatz", ".csv").toFile();
        Files.writeString(file.toPath(), String.join("\n",
                "\"Auftragskonto\";\"Buchungstag\";\"Valutadatum\";\"Buchungstext\";\"Verwendungszweck\";\"Beguenstigter\";\"Kontonummer\";\"BLZ\";\"Betrag\"",
                "\"1\";\"03.02.2025\";\"03.02.2025\";\"GUTSCHRIFT\";\"RE 3\";\"Maier GmbH\";\"\";\"\";\"+59,50\"",
                "\"1\";\"16.01.2025\";\"15.01.2025\";\"LASTSCHRIFT\";\"Miete  Januar\";\"Hausverwaltung\";\"\";\"\";\"-1.250,00\"",
                "\"1\";\"17.01.2025\";\"17.01.2025\";\"ENTGELT\";\"Nullbuchung\";\"Bank\";\"\";\"\";\"0,00\"",
                "\"1\";\"kein Datum\";\"\";\"\";\"\";\"\";\"\";\"\";\"5,00\""), java.nio.charset.StandardCharsets.ISO_8859_1);
        onEdt(() -> {
            // Picks the import format by its display name before reading the file.
            for (int i = 0; i < view.formatCombo.getItemCount(); i++)
                if ("Sparkasse (*)".equals(view.formatCombo.getItemAt(i).toString())) view.formatCombo.setSelectedIndex(i);
            view.readStatement(file);
            return null;
        });
        assertEquals(2, onEdt(() -> view.statementModel.getRowCount()), "zero amounts and undated lines are left out");
        // The January line comes first although it is second in the file. Its date is the value
        // date 15.01, not the booking day 16.01.
        ExportRow first = (ExportRow) view.statementRows.get(0);
        assertEquals("15.01.2025", AppActions.formatDate(first.date));
        // The German amount "-1.250,00" is read as -1250.00.
        assertAmount("-1250.00", first.amount);
        assertEquals("Hausverwaltung", first.name);
        // The double space in "Miete  Januar" is reduced to one.
        assertEquals("Miete Januar", first.description);
        // The plus sign of "+59,50" is not shown in the table.
        assertEquals("59,50", onEdt(() -> view.statementModel.getValueAt(1, 3)));
        assertEquals(9, ImportFormat.defaultFormats().size());
    }

    @Test
    @Order(5)
    void vatSplitAndBalanceRules()
    {
        // The gross 119 is split into net 119 / 1.19 = 100.00 on expense 4200 (debit) and 19.00 on
        // input tax 1576 (debit), against 119 on bank 1200 (credit), which keeps the entered
        // scale.
        Posting2 expense = posting(4200, 1200, "119", Account.findByNumber(1576, true));
        List<String> parts = new ArrayList<>();
        for (SplitBooking s : expense.buildEntries()) parts.add(s.getAccount().number + s.getSideLabel() + s.amount);
        assertEquals(List.of("4200S100.00", "1200H119", "1576S19.00"), parts, "net to the expense, VAT to the input tax account");

        // A tax rate without a tax account, equal debit and credit accounts, and the unknown
        // account 4711 are each reported.
        assertTrue(posting(4200, 1200, "119", null).validate().getMessages().contains("Steuer-Sammelkonto fehlt"));
        assertTrue(posting(1200, 1200, "10", null).validate().getMessages().contains("identisch"));
        assertTrue(posting(1200, 4711, "10", null).validate().getMessages().contains("Haben-Konto existiert nicht"));

        // running balances are rebuilt; non-finance accounts keep them positive
        Main.getCachedDatabase().runStatement("UPDATE B_TEILBUCHUNGEN SET STAND=0, STAND_SOLL=0, STAND_HABEN=0");
        // Returns 9, the split rows of the three bookings, after the running balances have been
        // zeroed; the balances come out as before.
        assertEquals(9, SplitBooking.recalcBalances());
        assertAmount("350.00", Account.getLatestBalance(Account.findIdByNumber(8400)));
        assertAmount("-66.50", Account.getLatestBalance(Account.findIdByNumber(1776)));
    }

    @Test
    @Order(6)
    void lockedPeriodAndDemoLimitRefuseBookings()
    {
        // The lock date 31.01.2025 fixes the two January bookings, while the February booking
        // stays open.
        onEdt(() -> { view.lockDateField.setText("31.01.2025"); return null; });
        onEdt(() -> { button(view, "Festschreiben").doClick(); return null; });
        assertEquals("festgeschrieben", onEdt(() -> view.bookingModel.getValueAt(1, 5)));
        assertEquals("offen", onEdt(() -> view.bookingModel.getValueAt(2, 5)));

        // A late January booking falls into the locked period 1-2025 and is refused, so the count
        // stays 3.
        bookLater("25.01.2025", "Nachtrag", "1200", "8400", "11,90", "19");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Buchungsperiode 1-2025 ist festgeschrieben"));
        assertEquals(3, AppActions.countRows(null, "SELECT COUNT(*) FROM B_BUCHUNGEN"));

        // Deleting all bookings removes only the open February one: 2 bookings and 6 split rows
        // remain, and the bank drops from 416.50 to 357.00.
        onEdt(() -> { view.bookingTable.selectAll(); return null; });
        SwingUtilities.invokeLater(() -> button(view, "Buchungen löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        waitFor(() -> view.bookingModel.getRowCount() == 2);
        assertEquals(6, AppActions.countRows(null, "SELECT COUNT(*) FROM B_TEILBUCHUNGEN"), "only the open booking is deleted");
        assertAmount("357.00", Account.getLatestBalance(Account.findIdByNumber(1200)));

        // 48 raw bookings on top of the 2 remaining reach the demo limit of 50, so the next
        // booking is refused.
        for (int i = 0; i < 48; i++)
            Main.getCachedDatabase().runStatement("INSERT INTO B_BUCHUNGEN (ID, DATUM, JAHR, PERIODE, STATUS, BETRAG, BELEG_NR_KREIS, BELEG_NR)"
                    + " VALUES (" + (9100 + i) + ", '2025-03-01', 2025, 3, 0, 1, 'X', " + (i + 1) + ")");
        bookLater("05.03.2025", "Rechnung 4", "1200", "8400", "11,90", "19");
        assertTrue(answer(JOptionPane.NO_OPTION).contains("maximal zulässige Anzahl an Buchungen"));
        assertEquals(50, AppActions.countRows(null, "SELECT COUNT(*) FROM B_BUCHUNGEN"), "no booking beyond 50 in the demo");
    }

    // ---------------------- helpers ----------------------

    static void createAccount(String number, String name, int type, String rate, String remark)
    {
        // Runs and clicks on the event thread and returns when the click is handled; this is only
        // usable when no modal box opens.
        onEdt(() -> {
            view.accNumberField.setText(number);
            view.accNameField.setText(name);
            view.accTypeCombo.setSelectedIndex(type);
            view.accRateField.setText(rate);
            view.accRemarkField.setText(remark);
            button(view, "Konto anlegen").doClick();
            return null;
        });
    }

    /**
     * Fills the fields first, then clicks through invokeLater so a modal box can be answered with
     * answer().
     */
    static void createAccountLater(String number, String name)
    {
        onEdt(() -> { view.accNumberField.setText(number); view.accNameField.setText(name); return null; });
        SwingUtilities.invokeLater(() -> button(view, "Konto anlegen").doClick());
    }

    static void fill(String date, String text, String debit, String credit, String amount, String rate)
    {
        onEdt(() -> {
            view.dateField.setText(date);
            view.textField.setText(text);
            view.debitField.setText(debit);
            view.creditField.setText(credit);
            view.amountField.setText(amount);
            view.taxRateField.setText(rate);
            return null;
        });
    }

    static void book(String date, String text, String debit, String credit, String amount, String rate)
    {
        fill(date, text, debit, credit, amount, rate);
        onEdt(() -> { button(view, "Buchen").doClick(); return null; });
    }

    static void bookLater(String date, String text, String debit, String credit, String amount, String rate)
    {
        fill(date, text, debit, credit, amount, rate);
        SwingUtilities.invokeLater(() -> button(view, "Buchen").doClick());
    }

    /**
     * Builds a booking directly at a fixed 19% rate, bypassing the form.
     */
    static Posting2 posting(int debit, int credit, String amount, Account taxAccount)
    {
        Posting2 p = new Posting2();
        p.debitAccountId = debit;
        p.creditAccountId = credit;
        p.amount = new BigDecimal(amount);
        p.taxRate = new BigDecimal(19);
        p.taxAccount = taxAccount;
        return p;
    }

    static List<String> numbers()
    {
        return onEdt(() -> {
            List<String> list = new ArrayList<>();
            for (Object row : view.rows) list.add(((AccountRow) row).getAccount().getNumberText());
            return list;
        });
    }

    static BigDecimal balance(TableModel model, int row, int col)
    {
        return ((Posting) model.getValueAt(row, col)).getBalance();
    }

    static void assertAmount(String expected, BigDecimal actual)
    {
        // compareTo ignores scale, so "416.50" matches 416.5, where equals would not.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    /** Answers the showing message or question box and returns its message */
    static String answer(Object value)
    {
        // The empty text picks up the box that is showing; setValue closes it with the given
        // choice.
        JOptionPane pane = optionPane("");
        return onEdt(() -> { pane.setValue(value); return String.valueOf(pane.getMessage()); });
    }
}
