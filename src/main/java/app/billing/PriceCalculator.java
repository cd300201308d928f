package app.billing;

import java.math.BigDecimal;

import javax.swing.JTextField;

import Tools.files.NumberFormatter;

/**
 * A simple class for price calculation. Prices are set through the setter
 * methods, which recalculate the dependent values.
 */
public final class PriceCalculator {

    // Definiere das zu benutzende Rundungsverfahren für das Modul.
    private static int ROUNDING_MODE = java.math.BigDecimal.ROUND_HALF_UP;

    public BigDecimal quantity = new BigDecimal("0.00");
    /**
     * Default tax rate. Quantity starts at zero, so totals start at zero until a quantity is set.
     */
    public BigDecimal taxRatePercent = new BigDecimal("19.0");
    public BigDecimal netUnitPrice = new BigDecimal("0.00");
    public BigDecimal grossUnitPrice = new BigDecimal("0.00");
    public BigDecimal netTotal = new BigDecimal("0.00");
    public BigDecimal grossTotal = new BigDecimal("0.00");
    public BigDecimal baseAmount = new BigDecimal(0);
    public BigDecimal netAddition = new BigDecimal("0.00");
    public BigDecimal grossAddition = new BigDecimal("0.00");


    public static void setTextIfChanged(BigDecimal value, JTextField textField, JTextField selected){
        setTextIfChanged(value, textField, selected, 2);
    }
    /**
     * Weise dem Textfeld einen BigDecimal-Wert zu.
     *
     * @param selected - das bearbeitete Feld
     */
    public static void setTextIfChanged(BigDecimal value, JTextField textField, JTextField selected, int scale) {
        // The field the user is typing in is left alone, so recalculated values do not overwrite
        // the input.
        if(textField.equals(selected)) {
            return;
        }
        textField.setText(NumberFormatter.formatFixed((Object) value, scale));
    }

    /**
     * Definiere den Einzelpreis ohne Steuerberechnung.
     */
    public final void setNetUnitPrice(BigDecimal value) {
        if (value == null) {
            return;
        }
        this.netUnitPrice = value;
        this.netTotal = this.netUnitPrice
                .multiply(quantity)
                .setScale(2, ROUNDING_MODE);
        grossTotal = addTax(netTotal);
        if (quantity != null && quantity.signum() != 0) {
            // The gross unit price is taken from the rounded gross total. Example: net 10.00,
            // quantity 3, 19 % gives 30.00 net, 35.70 gross, and 11.90 gross unit price.
            grossUnitPrice = grossTotal.divide(quantity, 2, ROUNDING_MODE);
        } else {
            // With zero quantity, tax is applied to the unit price directly to avoid dividing by
            // zero.
            grossUnitPrice = addTax(netUnitPrice);
        }
    }

    /**
     * Definiere den Netto-Gesamtpreis und berechne automatisch Brutto-Werte.
     */
    public final void setNetTotal(BigDecimal netTotal) {
        this.netTotal = netTotal;
        // With zero quantity, the previous net unit price stays in place.
        if (quantity != null && quantity.signum() != 0) {
            this.netUnitPrice = this.netTotal.divide(quantity, 2, ROUNDING_MODE);
        }
        // Gross values come from the rounded unit price. Example: 10.00 net at quantity 3 gives
        // 3.33, gross unit 3.96, and gross total 11.88.
        this.recalculate();
    }

    /**
     * Berechne die Netto-Preise anhand des übergebenen Bruttopreises.
     */
    public final void setGrossUnitPrice(BigDecimal value) {
        if (value == null) {
            return;
        }
        this.grossUnitPrice = value;
        this.grossTotal = grossUnitPrice.multiply(quantity);
        this.netTotal = stripTax(grossTotal);
        // Der Einzelpreis berechnet sich aus dem Gesamtpreis geteilt durch die Menge.
        // Brutto-Einzelpreis * Menge == Brutto-Gesamtpreis. => Brutto_gesamt: Menge == Brutto_einzelpreis.
        if (this.quantity != null && this.quantity.signum() != 0) {
            netUnitPrice = netTotal.divide(quantity, ROUNDING_MODE);
        } else {
            netUnitPrice = stripTax(grossUnitPrice);
        }
    }

    /**
     * Berechne den Netto-Preis anhand des Brutto-Gesamtpreises.
     */
    public final void setGrossTotal(BigDecimal value) {
        this.grossTotal = value;
        // With zero quantity, the previous gross unit price is kept, and net values are derived
        // from it.
        if (quantity != null && quantity.signum() != 0) {
            grossUnitPrice = grossTotal.divide(quantity, 2, ROUNDING_MODE);
        }
        this.netUnitPrice = stripTax(this.grossUnitPrice);
        this.netTotal = stripTax(grossTotal);
    }

    /**
     * Definiere die Menge und berechne die Gesamtpreise neu.
     */
    public final void setQuantity(BigDecimal value) {
        this.quantity = value;
        // The net unit price is kept. Only the totals follow the new quantity.
        netTotal = netUnitPrice.multiply(quantity).setScale(2, ROUNDING_MODE);
        this.recalculate();
    }

    /**
     * Definiere den Zuschlag und berechne automatisch den Netto-Zuschlag neu.
     */
    public final void setGrossAddition(BigDecimal value) {
        if (value == null) {
            return;
        }
        this.grossAddition = value;
        this.netAddition = stripTax(grossAddition);
    }

    /**
     * Definiere den Netto Zuschlag und berechne automatisch den Brutto-Zuschlag
     * neu.
     */
    public final void setNetAddition(BigDecimal value) {
        if (value == null) {
            return;
        }
        this.netAddition = value;
        this.grossAddition = addTax(this.netAddition);
    }

    /**
     * Rechne ausgehend von der übergebenen Zahl und dem aktuellen Datensatz
     * zurück, wie groß der Netto-Anteil ist.
     */
    private BigDecimal stripTax(BigDecimal value) {
        // Computes value * 100 / (100 + rate) to two places. Example: 119.00 at 19 gives 100.00.
        // Unlike addTax, this needs a non-null rate.
        BigDecimal result = value.multiply(new BigDecimal(100))
                .divide(
                        taxRatePercent.add(new BigDecimal(100)),
                        2,
                        ROUNDING_MODE
                );
        return result;
    }

    /**
     * Berechne die Brutto-Preise anhand der Menge und des Netto-Anteils.
     */
    private void recalculate() {
        // grossUnitPrice = netUnitPrice * (1 + taxRatePercent / 100)
        grossUnitPrice = netUnitPrice
                .multiply(taxRatePercent)
                .movePointLeft(2)
                .setScale(2, ROUNDING_MODE)
                .add(netUnitPrice);
        // grossTotal = grossUnitPrice * quantity
        grossTotal = grossUnitPrice.multiply(quantity).setScale(2, ROUNDING_MODE);
    }

    /**
     * Berechne den Brutto-Preis anhand des Netto-Preises und der konfigurierten
     * Steuer.
     *
     * @return Der Brutto-Preis.
     */
    private BigDecimal addTax(BigDecimal value) {
        if (taxRatePercent == null) {
            return value;
        }
        // The tax part is rounded to two places before it is added. Example: 10.00 at 19 gives
        // 1.90 tax, so 11.90.
        BigDecimal result = value
                .multiply(taxRatePercent)
                .movePointLeft(2)
                .setScale(2, ROUNDING_MODE)
                .add(value);
        return result;
    }

}
