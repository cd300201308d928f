package Tools.files;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Daten einer SEPA-Überweisung als GiroCode (EPC-QR-Code, Standard EPC069-12, Version 002). */
public final class GiroCodeData {

    public String name;
    public String bic;
    public String iban;
    public String purpose;
    public String currency = "EUR";
    public BigDecimal amount;

    /**
     * Liefert den Inhalt des QR-Codes: Kennung, Version, Zeichensatz UTF-8, SEPA-Überweisung,
     * BIC, Empfänger (max. 70 Zeichen), IBAN, Betrag, Zweck-Code (leer), Referenz (leer),
     * Verwendungszweck (max. 140 Zeichen).
     */
    public String toPayload() {
        String value = amount == null ? "" : currency + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        return String.join("\n", "BCD", "002", "1", "SCT", clean(bic, 11), clean(name, 70),
                clean(iban, 34), value, "", "", clean(purpose, 140));
    }

    private static String clean(String s, int max) {
        if (s == null) return "";
        s = s.replace('\n', ' ').trim();
        return s.length() > max ? s.substring(0, max) : s;
    }
}
