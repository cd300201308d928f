package Tools.swing;

import app.invoice.ShippingUtils;

import java.math.BigDecimal;

/**
 * Preisrechnung für Eingabefelder (über {@link ShippingUtils}).
 */
public final class PriceCalc {

    private PriceCalc() {
    }

    /** Bruttopreis zum Nettopreis und Steuersatz in Prozent (Steuer auf 2 Stellen gerundet). */
    public static BigDecimal addTax(BigDecimal net, BigDecimal taxRate) {
        return ShippingUtils.addPercent(net, taxRate == null ? BigDecimal.ZERO : taxRate);
    }
}
