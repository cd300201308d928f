/*
 * Strips spaces, dots and hyphens, upper-cases the result, and then matches it against one pattern
 * per country prefix. For DE numbers it also recomputes the check digit from the eight digits
 * after the prefix and compares it with the last digit.
 */
package vat;

import java.util.regex.Pattern;

/**
 * Prueft Umsatzsteuer-Identifikationsnummern (EU, Nordirland, Schweiz) auf ihren Aufbau,
 * deutsche Nummern zusaetzlich auf die Pruefziffer (ISO 7064, MOD 11,10).
 */
public final class VatValidator {

    private static final Pattern FORMAT = Pattern.compile("ATU\\d{8}|BE[01]\\d{9}|BG\\d{9,10}|CY\\d{8}[A-Z]|CZ\\d{8,10}"
            + "|DE\\d{9}|DK\\d{8}|EE\\d{9}|EL\\d{9}|ES[A-Z0-9]\\d{7}[A-Z0-9]|FI\\d{8}|FR[A-HJ-NP-Z0-9]{2}\\d{9}"
            + "|HR\\d{11}|HU\\d{8}|IE\\d[A-Z0-9+*]\\d{5}[A-Z]{1,2}|IT\\d{11}|LT(\\d{9}|\\d{12})|LU\\d{8}|LV\\d{11}"
            + "|MT\\d{8}|NL\\d{9}B\\d{2}|PL\\d{10}|PT\\d{9}|RO\\d{2,10}|SE\\d{12}|SI\\d{8}|SK\\d{10}"
            + "|XI(\\d{9}|\\d{12}|GD\\d{3}|HA\\d{3})|CHE\\d{9}(MWST|TVA|IVA)?");

    private VatValidator() {
    }

    /** <code>true</code>, wenn die Nummer (Leerzeichen, Punkte, Bindestriche erlaubt) gueltig aufgebaut ist. */
    public static boolean validate(String vatId) {
        if (vatId == null) {
            return false;
        }
        // Input like "de 123.456-789" is tested as "DE123456789", so separators never cause a
        // mismatch.
        String id = vatId.replaceAll("[\\s.\\-]", "").toUpperCase();
        if (!FORMAT.matcher(id).matches()) {
            return false;
        }
        if (id.startsWith("DE")) {
            int product = 10;
            // Digits at positions 2 to 9 feed the chain. Starting from 10, a first digit 1 gives
            // sum (1+10)%10 = 1 and then product 2*1%11 = 2.
            for (int i = 2; i < 10; i++) {
                int sum = (id.charAt(i) - '0' + product) % 10;
                product = (2 * (sum == 0 ? 10 : sum)) % 11;
            }
            // The product is never 0, so check lies between 1 and 10. A check of 10 is compared as
            // digit 0.
            int check = 11 - product;
            return (check == 10 ? 0 : check) == id.charAt(10) - '0';
        }
        return true;
    }
}
