package datev.create;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import system.status.Status;

/** Grundlage der DATEV-Datensätze (Rechnungsdaten, Kassenbuch): eigene Daten und Zahlendarstellung. */
public abstract class DatevCreator {

    /** Pflichthinweis der DATEV-Formate im Attribut xml_data */
    protected static final String XML_DATA = "Kopie nur zur Verbuchung berechtigt nicht zum Vorsteuerabzug";

    protected DatevOwnData ownData;

    /** Übernimmt die geprüften eigenen Daten; <code>false</code>, wenn sie fehlen oder ungültig sind. */
    public final boolean setOwnData(DatevOwnData ownData, Status status) {
        if (ownData == null || !ownData.isValid()) {
            status.addError("Eigene Daten für den DATEV-Export fehlen oder sind ungültig");
            return false;
        }
        this.ownData = ownData;
        return true;
    }

    /** Betrag im DATEV-Format (Dezimalpunkt), bei <code>negate</code> mit umgekehrtem Vorzeichen; <code>null</code> bleibt <code>null</code>. */
    protected final String numToString(BigDecimal value, boolean negate, DecimalFormat format) {
        if (value == null) {
            return null;
        }
        return format.format(negate ? value.negate() : value);
    }
}
