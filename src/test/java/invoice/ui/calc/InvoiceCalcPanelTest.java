/*
 * Tests the discount arithmetic of InvoiceCalcPanel on eight bound text fields. Each test loads a
 * line with quantity 3 and a list and sale price of 10, then enters one value. That value reaches
 * the panel through an action event, and the test reads back the fields the panel recalculated.
 */
package invoice.ui.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import Tools.files.NumberFormatter;

/** Rabatt einer Position im PositionDialog: Prozent oder Betrag vom Listenpreis ergeben Verkaufspreis und Summen. */
class InvoiceCalcPanelTest
{
    final JTextField quantity = new JTextField(), salePrice = new JTextField(), saleTotal = new JTextField(),
            listPrice = new JTextField(), listTotal = new JTextField(), percent = new JTextField(),
            discount = new JTextField(), discountTotal = new JTextField();
    final InvoiceCalcPanel calc = new InvoiceCalcPanel();

    static String num(String value)
    {
        // Expected texts go through NumberFormatter with two fixed decimals, so they follow the
        // formatter's output instead of a hard-coded decimal separator.
        return NumberFormatter.formatFixed(new BigDecimal(value), 2);
    }

    /** Wie PositionDialog: Artikel mit Listenpreis 10,00, Menge 3, noch ohne Rabatt. */
    void load()
    {
        calc.bindFields(quantity, salePrice, saleTotal, listPrice, listTotal, percent, discount, discountTotal);
        quantity.setText("3");
        listPrice.setText(num("10"));
        salePrice.setText(num("10"));
        calc.recalcAll();
    }

    void enter(JTextField field, String value)
    {
        field.setText(value);
        // Fires the field's action listeners as pressing Enter would; the tests rely on this event
        // to start the recalculation.
        field.postActionEvent();
    }

    @Test
    void percentDiscountLowersTheSalePrice()
    {
        load();
        assertEquals(num("30"), saleTotal.getText());
        // 10 % of 10 is 1 per unit, which gives a price of 9, a total of 27 for three units and 3
        // off in all.
        enter(percent, "10");
        assertEquals(num("1"), discount.getText());
        assertEquals(num("9"), salePrice.getText());
        assertEquals(num("27"), saleTotal.getText());
        assertEquals(num("3"), discountTotal.getText());
    }

    @Test
    void discountAmountGivesPercentAndSalePrice()
    {
        load();
        // 2.50 off a list price of 10 is 25 %, which leaves 7.50 each, 22.50 for three units and
        // 7.50 off overall.
        enter(discount, num("2.50"));
        // BigDecimal.equals also compares scale, so 25.00 is stripped and set to scale 0; setScale
        // without a rounding mode throws if the percent has a fraction.
        assertEquals(new BigDecimal(25), NumberFormatter.parseDecimal(percent, -1, false).stripTrailingZeros().setScale(0));
        assertEquals(num("7.50"), salePrice.getText());
        assertEquals(num("22.50"), saleTotal.getText());
        assertEquals(num("7.50"), discountTotal.getText());
    }

    @Test
    void salePriceChangeKeepsThePercentAndListPriceMatchesListTotal()
    {
        load();
        enter(percent, "10");
        // With 10 % kept, a sale price of 18 gives a list price of 18 / 0.9 = 20, totals of 54 and
        // 60, and a discount of 2 per unit and 6 in all.
        enter(salePrice, num("18"));
        assertEquals(num("54"), saleTotal.getText());
        assertEquals(num("60"), listTotal.getText());
        assertEquals(num("20"), listPrice.getText());
        assertEquals(num("2"), discount.getText());
        assertEquals(num("6"), discountTotal.getText());
    }

    @Test
    void quantityChangeRecomputesTotals()
    {
        load();
        enter(quantity, "4");
        assertEquals(num("40"), saleTotal.getText());
        assertEquals(num("40"), listTotal.getText());
        assertEquals(num("0"), discountTotal.getText());
    }
}
