package system.sepa;

import java.math.BigInteger;

import Control.database.Settings;
import system.status.Status;
import system.tools.TString;
import system.tools.TUrl;

/**
 * IBAN und BIC: Schreibweise, Pruefsumme (ISO 7064 MOD 97-10) und optionale Online-Pruefung.
 * Die Adresse des Pruefdienstes steht in der Einstellung {@value #URL_SETTING}.
 */
public final class TIban {

    /** Einstellung mit der Adresse des IBAN-Pruefdienstes; <code>{IBAN}</code> wird ersetzt, sonst angehaengt. */
    public static final String URL_SETTING = "IbanPruefUrl";

    private final String iban;

    public TIban(String iban) {
        this.iban = formatIbanBic(iban);
    }

    /** Grossbuchstaben ohne Leerraum. */
    public static String formatIbanBic(String s) {
        return s == null ? null : s.replaceAll("\\s+", "").toUpperCase();
    }

    /** Prueft den Aufbau einer BIC (8 oder 11 Stellen); Fehler gehen in den Status. */
    public static boolean checkBic(String bic, Status status) {
        if (bic != null && bic.matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?")) {
            return true;
        }
        status.addError("BIC ist ungültig: " + bic);
        return false;
    }

    /** Prueft Aufbau und Pruefsumme einer IBAN; Fehler gehen in den Status. */
    public static boolean checkIban(String iban, Status status) {
        if (iban == null || !iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
            status.addError("IBAN hat ein ungültiges Format: " + iban);
            return false;
        }
        if (iban.startsWith("DE") && iban.length() != 22) {
            status.addError("Deutsche IBAN muss 22 Stellen haben: " + iban);
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        if (new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() != 1) {
            status.addError("IBAN-Prüfsumme ist falsch: " + iban);
            return false;
        }
        return true;
    }

    /**
     * Prueft die IBAN beim Pruefdienst aus der Einstellung {@value #URL_SETTING}; ohne Einstellung nur lokal.
     * Der Dienst gilt als ablehnend, wenn er nicht mit HTTP 2xx antwortet oder <code>"valid":false</code> liefert.
     *
     * @param localFirst zuerst die Pruefsumme pruefen (bei Fehler kein Online-Aufruf)
     */
    public boolean checkOnline(boolean localFirst, Status status) {
        if ((localFirst || iban == null) && !checkIban(iban, status)) {
            return false;
        }
        String url = Settings.getString(URL_SETTING);
        if (TString.isEmpty(url)) {
            return localFirst || checkIban(iban, status);
        }
        TUrl.Response resp = new TUrl(url.contains("{IBAN}") ? url.replace("{IBAN}", iban) : url + iban).connect();
        if (resp.isError()) {
            status.addError("IBAN-Prüfung nicht möglich: " + resp.getErrorText());
            return false;
        }
        if (resp.getContent().replace(" ", "").contains("\"valid\":false")) {
            status.addError("IBAN ist ungültig: " + iban);
            return false;
        }
        return true;
    }
}
