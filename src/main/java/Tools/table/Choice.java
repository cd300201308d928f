package Tools.table;

import Tools.fields.ExtraFieldStore;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Ein Abrechnungszeitraum (Monat oder Quartal eines Jahres) mit seinen Hinweisen, den angewandten
 * Formularen und den Summen der Einnahmen und Ausgaben.
 */
public final class Choice {

    public int index;
    public int year;
    public int startMonth;
    public int endMonth;
    public String name;
    public ArrayList notes;
    public BigDecimal revenue = BigDecimal.ZERO;
    public BigDecimal cost = BigDecimal.ZERO;

    private final ArrayList forms = new ArrayList();

    /** Wendet ein Formular auf diesen Zeitraum an (jedes Formular nur einmal). */
    public void applyFormatting(ExtraFieldStore form) {
        if (form != null && !forms.contains(form)) {
            forms.add(form);
        }
    }

    public BigDecimal getTotalCost() {
        return cost;
    }

    public BigDecimal getTotalRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return name;
    }
}
