/*
 * Checks CashTransaction's rules on a fixed three-position sale: per-rate tax sums, change for
 * each payment mode, and the sign rules for withdrawals and deposits. sale computes the sums
 * before setting the payment fields, so validate sees a total of 36.43.
 */
package newmod.kasse.cashdesk;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import system.status.Status;

/** Regeln des Kassiervorgangs: Positions- und Steuersummen, Rückgeld und Zahlungsweisen, Einlage und Entnahme. */
class CashTransactionRulesTest
{
    /**
     * A null discount text leaves that discount field null instead of zero.
     */
    static SalesPosition pos(String qty, String price, String rate, String percent, String amount)
    {
        SalesPosition p = new SalesPosition();
        p.type = SalesPosition.typeArticle;
        p.quantity = new BigDecimal(qty);
        p.unitPrice = new BigDecimal(price);
        p.taxRate = new BigDecimal(rate);
        p.discountPercent = percent == null ? null : new BigDecimal(percent);
        p.discountAmount = amount == null ? null : new BigDecimal(amount);
        return p;
    }

    /**
     * Always the same three positions with a gross total of 36.43; mode 0 matches no known payment
     * mode.
     */
    static CashTransaction sale(String cash, String nonCash, int mode)
    {
        CashTransaction t = new CashTransaction();
        t.type = CashTransaction.typeSale;
        t.addItem(pos("2", "11.90", "19", null, null));
        t.addItem(pos("1", "10.70", "7", "10", null));
        t.addItem(pos("3", "1.19", "19", null, "0.57"));
        t.computeSums(true, new Status());
        t.paymentMode = mode;
        t.cashReceived = cash == null ? null : new BigDecimal(cash);
        t.nonCashReceived = nonCash == null ? null : new BigDecimal(nonCash);
        return t;
    }

    @Test
    void sumsPerVatRate()
    {
        CashTransaction t = sale(null, null, 0);
        // A second call with false returns one summary per VAT rate.
        ArrayList<TaxSummary> sums = t.computeSums(false, new Status());
        assertEquals(2, sums.size());
        TaxSummary s19 = sums.stream().filter(s -> s.taxRate.intValue() == 19).findFirst().get();
        TaxSummary s7 = sums.stream().filter(s -> s.taxRate.intValue() == 7).findFirst().get();
        // 23,80 + 3,57 - 0,57 Rabatt brutto zu 19 %; 10,70 - 10 % zu 7 %
        assertEquals(0, new BigDecimal("26.80").compareTo(s19.gross));
        // 26.80 / 1.19 = 22.521…, rounded to 22.52 net; 26.80 − 22.52 = 4.28 tax.
        assertEquals(0, new BigDecimal("22.52").compareTo(s19.net));
        assertEquals(0, new BigDecimal("4.28").compareTo(s19.tax));
        // 10.70 less 10 % is 9.63 gross; 9.63 / 1.07 = 9.00 net, so the tax is 0.63.
        assertEquals(0, new BigDecimal("9.63").compareTo(s7.gross));
        assertEquals(0, new BigDecimal("0.63").compareTo(s7.tax));
        // 26.80 + 9.63 = 36.43.
        assertEquals(0, new BigDecimal("36.43").compareTo(t.totalAmount));
    }

    @Test
    void changeAndPaymentModes()
    {
        Status st = new Status();
        // In cash mode the non-cash amount is set to null, and the change is 50 − 36.43 = 13.57.
        CashTransaction cash = sale("50", "20", CashTransaction.paymentCash);
        assertTrue(cash.validate(st), st.toString());
        assertNull(cash.nonCashReceived);
        assertEquals(0, new BigDecimal("13.57").compareTo(cash.cashChange));

        st = new Status();
        // A cash payment of 30 is less than 36.43, so it is rejected.
        assertFalse(sale("30", null, CashTransaction.paymentCash).validate(st));
        assertTrue(st.getErrorString().contains("reicht nicht aus"));

        st = new Status();
        // In non-cash mode the cash amount is set to null and the change is zero, even though 50
        // cash was entered.
        CashTransaction nonCash = sale("50", "36.43", CashTransaction.paymentNonCash);
        assertTrue(nonCash.validate(st), st.toString());
        assertNull(nonCash.cashReceived);
        assertEquals(0, BigDecimal.ZERO.compareTo(nonCash.cashChange));

        st = new Status();
        // Mixed payment needs a cash amount as well.
        assertFalse(sale(null, "36.43", CashTransaction.paymentMixed).validate(st));
        assertTrue(st.getErrorString().contains("nicht vollständig"));
        st = new Status();
        // 20 + 20 = 40; the change is 40 − 36.43 = 3.57.
        CashTransaction mixed = sale("20", "20", CashTransaction.paymentMixed);
        assertTrue(mixed.validate(st), st.toString());
        assertEquals(0, new BigDecimal("3.57").compareTo(mixed.cashChange));

        st = new Status();
        assertFalse(sale("50", null, 0).validate(st));
        assertTrue(st.getErrorString().contains("Zahlungsweise unbekannt"));
    }

    @Test
    void depositAndWithdrawalAmounts()
    {
        // A withdrawal must be negative and a deposit positive: 10 is rejected as a withdrawal,
        // −10 is accepted as a withdrawal but rejected as a deposit, and zero is reported as a
        // missing amount.
        CashTransaction t = new CashTransaction();
        t.type = CashTransaction.typeWithdrawal;
        Status st = new Status();
        t.totalAmount = new BigDecimal("10");
        assertFalse(t.validate(st));
        assertTrue(st.getErrorString().contains("Entnahme-Betrag ungültig"));
        t.totalAmount = new BigDecimal("-10");
        assertTrue(t.validate(new Status()));
        t.type = CashTransaction.typeDeposit;
        st = new Status();
        assertFalse(t.validate(st));
        assertTrue(st.getErrorString().contains("Einlage-Betrag ungültig"));
        t.totalAmount = BigDecimal.ZERO;
        st = new Status();
        assertFalse(t.validate(st));
        assertTrue(st.getErrorString().contains("Betrag fehlt"));
    }
}
