/*
 * Loads cash receipts from QUITTUNGEN for a list of IDs and derives values from the stored gross
 * amount. loadAll runs one IN query, fills each receipt and spells its amount in German words via
 * inWords, which uses the recursive words() over the ONES and TENS tables. getNet and getTax split
 * the gross amount by the percentage tax rate.
 */
package app.receipts;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;

import Control.Main;
import Control.database.QueryResult;

/** Quittung über eine Barzahlung (Tabelle QUITTUNGEN): Zahler, Betrag brutto, Steuersatz, Zweck. */
public final class BankTransaction {
    public int id;
    public String number;
    public int contactId;
    public String payer;
    public BigDecimal amount = BigDecimal.ZERO;   // brutto
    public BigDecimal taxRate;                    // in Prozent
    public String amountInWords;
    public Calendar date;
    public String purpose;

    /** lädt die Quittungen mit den angegebenen IDs, nach Datum sortiert */
    public static ArrayList loadAll(ArrayList ids) {
        ArrayList list = new ArrayList();
        // Null or empty input returns an empty list without a query, which avoids an empty IN ()
        // clause.
        if (ids == null || ids.isEmpty()) return list;
        StringBuilder in = new StringBuilder();
        // Each element must be a Number; the int values are joined by commas, e.g. [4, 9] gives IN
        // (4,9).
        for (Object id : ids) in.append(in.length() > 0 ? "," : "").append(((Number) id).intValue());
        QueryResult result = Main.getCachedDatabase();
        result.runStatement("SELECT * FROM QUITTUNGEN WHERE ID IN (" + in + ") ORDER BY DATUM, NR");
        while (result.next2()) {
            BankTransaction btr = new BankTransaction();
            btr.id = result.getIntValue("ID");
            btr.number = result.getText("NR");
            btr.contactId = result.getIntValue("ID_KONTAKT");
            btr.payer = result.getText("ZAHLER");
            btr.amount = result.getBigDecimal("BETRAG");
            // A null BETRAG becomes zero, so getNet, getTax and inWords never receive null.
            if (btr.amount == null) btr.amount = BigDecimal.ZERO;
            btr.taxRate = result.getBigDecimal("STEUERSATZ");
            btr.date = result.getCalendarDate("DATUM");
            btr.purpose = result.getText("VERWENDUNGSZWECK");
            btr.amountInWords = inWords(btr.amount);
            list.add(btr);
        }
        return list;
    }

    public BigDecimal getNet() {
        // A missing, zero or negative rate treats the whole amount as net.
        if (taxRate == null || taxRate.signum() <= 0) return amount;
        // Rate 19 gives factor 1.19, so 119.00 gross yields 100.00 net and 19.00 tax, rounded half
        // up to cents.
        BigDecimal factor = BigDecimal.ONE.add(taxRate.movePointLeft(2));
        return amount.divide(factor, 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTax() {
        return amount.subtract(getNet());
    }

    /** Betrag in Worten, z. B. "einhundertzwölf Euro 50 Cent" */
    public static String inWords(BigDecimal value) {
        // The absolute value rounded to cents is split, e.g. 112.50 into euro 112 and cent 50; the
        // sign returns as "minus".
        BigDecimal v = value.abs().setScale(2, RoundingMode.HALF_UP);
        long euro = v.longValue();
        int cent = v.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        // A trailing "eins" becomes "ein" before "Euro", e.g. 101 gives "einhundertein Euro".
        String euros = euro == 0 ? "null" : words(euro).replaceAll("eins$", "ein");
        String text = (value.signum() < 0 ? "minus " : "") + euros + " Euro";
        return cent > 0 ? text + " " + cent + " Cent" : text;
    }

    private static final String[] ONES = { "", "ein", "zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht",
        "neun", "zehn", "elf", "zwölf", "dreizehn", "vierzehn", "fünfzehn", "sechzehn", "siebzehn", "achtzehn",
        "neunzehn" };
    private static final String[] TENS = { "", "", "zwanzig", "dreißig", "vierzig", "fünfzig", "sechzig", "siebzig",
        "achtzig", "neunzig" };

    private static String words(long n) {
        // 2000005 recurses to "zwei Millionen fünf".
        if (n >= 1_000_000) {
            long m = n / 1_000_000;
            String rest = n % 1_000_000 > 0 ? " " + words(n % 1_000_000) : "";
            return (m == 1 ? "eine Million" : words(m) + " Millionen") + rest;
        }
        if (n >= 1000) return words(n / 1000).replaceAll("eins$", "ein") + "tausend" + words(n % 1000);
        if (n >= 100) return ONES[(int) (n / 100)] + "hundert" + words(n % 100);
        // Units come first, joined by "und": 47 gives "siebenundvierzig".
        if (n >= 20) return (n % 10 > 0 ? ONES[(int) (n % 10)] + "und" : "") + TENS[(int) (n / 10)];
        // 1 alone is "eins", while ONES[1] holds "ein" for compounds; 0 yields "".
        return n == 1 ? "eins" : ONES[(int) n];
    }
}
