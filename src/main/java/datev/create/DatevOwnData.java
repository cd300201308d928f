package datev.create;

import system.status.Status;
import system.tools.TString;

/**
 * Eigene Firmendaten für den DATEV-Export (Rechnungssteller, Erzeuger der Dateien, Berater- und
 * Mandanten-Nr.); die Unterklasse liest sie in {@link #onInit} aus den Stammdaten.
 */
public abstract class DatevOwnData {

    public String generatingSystem;
    public String ownName;
    public String vatIdNum;
    public String taxNum;
    public String email;
    public String street;
    public String postCode;
    public String city;
    /** ISO-Ländercode, z.B. "DE" */
    public String countryCode;
    /** ISO-Währungscode, z.B. "EUR" */
    public String currencyCode;
    /** DATEV-Beraternummer, 0 wenn nicht angegeben */
    public long consultantNumber;
    /** DATEV-Mandantennummer, 0 wenn nicht angegeben */
    public long clientNumber;
    private boolean valid;

    /** Liest die Daten ein ({@link #onInit}) und prüft die Pflichtangaben; Fehler stehen in <code>status</code>. */
    public final boolean init(Status status) {
        boolean ok = onInit(status);
        if (TString.isEmpty(ownName)) {
            status.addError("Firmenname fehlt");
        }
        if (TString.isEmpty(postCode) || TString.isEmpty(city)) {
            status.addError("PLZ und Ort der eigenen Anschrift fehlen");
        }
        if (TString.isEmpty(vatIdNum) && TString.isEmpty(taxNum)) {
            status.addError("USt-IdNr. oder Steuer-Nr. fehlt");
        }
        if (TString.isEmpty(currencyCode)) {
            status.addError("Währung fehlt");
        }
        valid = ok && status.hasNoErrors();
        return valid;
    }

    /** <code>true</code>, wenn {@link #init} erfolgreich war */
    public final boolean isValid() {
        return valid;
    }

    /** Setzt die Felder; <code>false</code> bei ungültigen Daten (Fehler in <code>status</code>). */
    protected abstract boolean onInit(Status status);
}
