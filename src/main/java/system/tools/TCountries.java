package system.tools;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

import system.status.Status;

/**
 * Laenderliste nach ISO 3166 (aus den Daten der Java-Laufzeit).
 */
public final class TCountries {

    private TCountries() {
    }

    /** Alle Laender, nach deutschem Namen sortiert. */
    public static ArrayList<TCountry> getAllCountires() {
        ArrayList<TCountry> list = new ArrayList<>();
        for (String c : Locale.getISOCountries()) {
            list.add(new TCountry(c));
        }
        Collator col = Collator.getInstance(Locale.GERMAN);
        list.sort((a, b) -> col.compare(a.toString(), b.toString()));
        return list;
    }

    /** Land zum zweistelligen Code oder <code>null</code>. */
    public static TCountry getCountryByCode(String code) {
        for (String c : Locale.getISOCountries()) {
            if (c.equalsIgnoreCase(code)) {
                return new TCountry(c);
            }
        }
        return null;
    }

    /** Land der Systemeinstellung oder <code>null</code>. */
    public static TCountry getLocalCountry() {
        return getCountryByCode(Locale.getDefault().getCountry());
    }

    /**
     * Code zu einem Laendernamen (deutsch oder englisch) oder Code; unbekannt: <code>null</code>
     * und ein Fehler im Status.
     */
    public static String getCodeByCountryName(String name, Status status) {
        if (name != null) {
            String n = name.trim();
            for (String c : Locale.getISOCountries()) {
                Locale l = new Locale("", c);
                if (c.equalsIgnoreCase(n) || l.getDisplayCountry(Locale.GERMAN).equalsIgnoreCase(n)
                        || l.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(n)) {
                    return c;
                }
            }
        }
        status.addError("Land unbekannt: " + name);
        return null;
    }

    /** Dreistelliger ISO-Code zum zweistelligen (z.B. DE -> DEU) oder <code>null</code>. */
    public static String getIso3Code(String code) {
        try {
            return code == null ? null : new Locale("", code).getISO3Country();
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
