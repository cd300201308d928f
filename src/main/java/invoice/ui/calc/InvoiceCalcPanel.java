/*
 * Keeps eight linked price fields of an invoice line consistent: quantity, sale and list unit
 * prices, their totals, and the discount as amount, total and percent. bindFields stores the
 * fields and attaches one shared FieldActionHandler and one FieldKeyHandler to each. Both handlers
 * set activeField to the edited field and call onFieldChanged. That method re-reads every field
 * and, depending on which one was edited, recomputes and writes back the others. recalcTotals,
 * recalcSalePrices and recalcDiscount are smaller passes over the same fields, and recalcAll runs
 * totals before discount.
 */
package invoice.ui.calc;

import java.math.BigDecimal;

import javax.swing.JTextField;

import system.tools.TMath;

import app.invoice.ShippingUtils;

import Tools.files.NumberFormatter;

public final class InvoiceCalcPanel {
	private JTextField quantityField;
	private JTextField salePriceField;
	private JTextField saleTotalField;
	private JTextField listPriceField;
	private JTextField listTotalField;
	private JTextField percentField;
	private JTextField discountField;
	private JTextField discountTotalField;

	/**
	 * The field the user last edited; the handlers set it and it selects the branch in
	 * onFieldChanged. It is package-private so the handlers can write it.
	 */
	JTextField activeField;

	/**
	 * Must run before any recalculation method, since they all dereference these fields.
	 */
	protected final void bindFields(final JTextField quantityField, final JTextField salePriceField,
			final JTextField saleTotalField, final JTextField listPriceField, final JTextField listTotalField, final JTextField percentField,
			final JTextField discountField, final JTextField discountTotalField) {
		this.quantityField = quantityField;
		this.salePriceField = salePriceField;
		this.saleTotalField = saleTotalField;
		this.listPriceField = listPriceField;
		this.listTotalField = listTotalField;
		this.percentField = percentField;
		this.discountField = discountField;
		this.discountTotalField = discountTotalField;

		final FieldActionHandler actionHandler = new FieldActionHandler(this);
		final FieldKeyHandler keyHandler = new FieldKeyHandler(this);

		this.quantityField.addActionListener(actionHandler);
		this.salePriceField.addActionListener(actionHandler);
		this.saleTotalField.addActionListener(actionHandler);
		this.listPriceField.addActionListener(actionHandler);
		this.listTotalField.addActionListener(actionHandler);
		this.discountField.addActionListener(actionHandler);
		this.discountTotalField.addActionListener(actionHandler);
		this.percentField.addActionListener(actionHandler);

		this.quantityField.addKeyListener(keyHandler);
		this.salePriceField.addKeyListener(keyHandler);
		this.saleTotalField.addKeyListener(keyHandler);
		this.listPriceField.addKeyListener(keyHandler);
		this.listTotalField.addKeyListener(keyHandler);
		this.discountField.addKeyListener(keyHandler);
		this.discountTotalField.addKeyListener(keyHandler);
		this.percentField.addKeyListener(keyHandler);
	}

	protected final void recalcDiscount() {
		final BigDecimal salePrice = NumberFormatter.parseDecimal(this.salePriceField, 2, false);
		final BigDecimal saleTotal = NumberFormatter.parseDecimal(this.saleTotalField, 2, false);
		final BigDecimal listPrice = NumberFormatter.parseDecimal(this.listPriceField, 2, false);
		final BigDecimal listTotal = NumberFormatter.parseDecimal(this.listTotalField, 2, false);

		// Unit and total discounts are list minus sale, e.g. list 10.00 and sale 8.00 give 2.00.
		final BigDecimal discount = listPrice.subtract(salePrice);
		final BigDecimal discountTotal = listTotal.subtract(saleTotal);
		// ohne Listenpreis gibt es keinen Rabatt
		final BigDecimal difference = TMath.calcPercentDifference(saleTotal, listTotal, false);
		// A null result from calcPercentDifference is shown as 0; otherwise its sign is flipped
		// before display.
		final BigDecimal percent = difference == null ? BigDecimal.ZERO : difference.negate();
		setDecimalValue(this.discountField, discount);
		setDecimalValue(this.discountTotalField, discountTotal);
		this.percentField.setText(NumberFormatter.format(percent, -1, -1));
	}

	/**
	 * Writes only the two sale fields, leaving totals and discounts to the caller.
	 */
	private void recalcSalePrices() {
		final BigDecimal listPrice = NumberFormatter.parseDecimal(this.listPriceField, 2, false);
		final BigDecimal listTotal = NumberFormatter.parseDecimal(this.listTotalField, 2, false);
		final BigDecimal percent = NumberFormatter.parseDecimal(this.percentField, -1, false);

		final BigDecimal salePrice = ShippingUtils.subtractVatPercent(listPrice, percent);
		final BigDecimal saleTotal = ShippingUtils.subtractVatPercent(listTotal, percent);
		setDecimalValue(this.salePriceField, salePrice);
		setDecimalValue(this.saleTotalField, saleTotal);
	}

	protected final void onFieldChanged() {
		// All fields are parsed up front, and each branch works on these local copies; values that
		// a helper writes into the fields are not seen by later arithmetic in the same call.
		BigDecimal quantity = NumberFormatter.parseDecimal(this.quantityField, -1, false);
		BigDecimal salePrice = NumberFormatter.parseDecimal(this.salePriceField, 2, false);
		BigDecimal saleTotal = NumberFormatter.parseDecimal(this.saleTotalField, 2, false);
		BigDecimal listPrice = NumberFormatter.parseDecimal(this.listPriceField, 2, false);
		BigDecimal listTotal = NumberFormatter.parseDecimal(this.listTotalField, 2, false);
		BigDecimal discount = NumberFormatter.parseDecimal(this.discountField, 2, false);
		BigDecimal discountTotal = NumberFormatter.parseDecimal(this.discountTotalField, 2, false);
		BigDecimal percent = NumberFormatter.parseDecimal(this.percentField, 5, false);

		// Editing percent runs this block and also the quantity/percent block below: sale prices
		// are recomputed, totals are re-derived from them, then sale prices are recomputed again.
		if (this.activeField == this.percentField) {
			discount = TMath.calcPercent(listPrice, percent);
			setDecimalValue(this.discountField, discount);
			discountTotal = quantity.multiply(discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			recalcSalePrices();
		}
		if (this.activeField == this.discountField) {
			// The percent is re-derived from the typed discount and written unformatted via
			// setPlainValue.
			percent = TMath.calcPercentOf(discount, listPrice, false);
			setPlainValue(this.percentField, percent);
			discountTotal = quantity.multiply(discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			recalcSalePrices();
		}
		if (this.activeField == this.discountTotalField) {
			// Works from totals, then converts back to a unit discount against listPrice.
			percent = TMath.calcPercentOf(discountTotal, listTotal, false);
			setPlainValue(this.percentField, percent);
			discount = TMath.calcPercent(listPrice, percent);
			setDecimalValue(this.discountField, discount);
			recalcSalePrices();
		}
		// A quantity change only re-derives totals from the unit prices, then the sale values from
		// the list values.
		if (this.activeField == this.quantityField || this.activeField == this.percentField) {
			recalcTotals();
			recalcSalePrices();
		}
		if (this.activeField == this.listPriceField) {
			listTotal = listPrice.multiply(quantity);
			saleTotal = ShippingUtils.subtractVatPercent(listTotal, percent);
			// With zero quantity there is no division, and salePrice keeps its parsed field value.
			if (quantity.signum() != 0) {
				// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, e.g. 10.00 divided by quantity 3
				// gives 3.33.
				salePrice = saleTotal.divide(quantity, 2, 4);
			}
			discount = listPrice.subtract(salePrice);
			discountTotal = listTotal.subtract(saleTotal);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.listTotalField, listTotal);
			setDecimalValue(this.salePriceField, salePrice);
			setDecimalValue(this.saleTotalField, saleTotal);
		}
		// The whole branch is skipped for zero quantity, since both unit prices need a division by
		// it.
		if (this.activeField == this.listTotalField && quantity.signum() != 0) {
			listPrice = listTotal.divide(quantity, 2, 4);
			saleTotal = ShippingUtils.subtractVatPercent(listTotal, percent);
			salePrice = saleTotal.divide(quantity, 2, 4);
			discount = listPrice.subtract(salePrice);
			discountTotal = listTotal.subtract(saleTotal);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.listPriceField, listPrice);
			setDecimalValue(this.salePriceField, salePrice);
			setDecimalValue(this.saleTotalField, saleTotal);
		}
		if (this.activeField == this.saleTotalField && quantity.signum() != 0) {
			salePrice = saleTotal.divide(quantity, 2, 4);
			// Here the list side is derived from the sale side with addVatPercentReverse, the
			// opposite direction to the list-field branches.
			listTotal = ShippingUtils.addVatPercentReverse(saleTotal, percent);
			listPrice = listTotal.divide(quantity, 2, 4);
			discountTotal = listTotal.subtract(saleTotal);
			discount = listPrice.subtract(salePrice);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.listPriceField, listPrice);
			setDecimalValue(this.salePriceField, salePrice);
			setDecimalValue(this.listTotalField, listTotal);
		}
		if (this.activeField == this.salePriceField) {
			saleTotal = salePrice.multiply(quantity);
			listTotal = ShippingUtils.addVatPercentReverse(saleTotal, percent);
			// listPrice keeps its parsed value when quantity is zero.
			if (quantity.signum() != 0) {
				listPrice = listTotal.divide(quantity, 2, 4);
			}
			discountTotal = listTotal.subtract(saleTotal);
			discount = listPrice.subtract(salePrice);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.listPriceField, listPrice);
			setDecimalValue(this.saleTotalField, saleTotal);
			setDecimalValue(this.listTotalField, listTotal);
		}
	}

	protected final void recalcAll() {
		// Totals come first, because recalcDiscount reads the total fields that recalcTotals
		// writes.
		recalcTotals();
		recalcDiscount();
	}

	protected final void recalcTotals() {
		final BigDecimal quantity = NumberFormatter.parseDecimal(this.quantityField, -1, false);
		final BigDecimal salePrice = NumberFormatter.parseDecimal(this.salePriceField, 2, false);
		final BigDecimal listPrice = NumberFormatter.parseDecimal(this.listPriceField, 2, false);

		// Example: quantity 2, sale 8.00 and list 10.00 give totals 16.00 and 20.00 and a discount
		// total of 4.00.
		final BigDecimal saleTotal = quantity.multiply(salePrice);
		final BigDecimal listTotal = quantity.multiply(listPrice);
		final BigDecimal discountTotal = listTotal.subtract(saleTotal);
		setDecimalValue(this.saleTotalField, saleTotal);
		setDecimalValue(this.listTotalField, listTotal);
		setDecimalValue(this.discountTotalField, discountTotal);
	}

	/**
	 * Money fields are written with two fixed decimals; the percent field goes through
	 * setPlainValue instead.
	 */
	private static void setDecimalValue(final JTextField field, final BigDecimal value) {
		field.setText(NumberFormatter.formatFixed(value, 2));
	}

	private static void setPlainValue(final JTextField field, final BigDecimal value) {
		field.setText(NumberFormatter.format(value, -1, -1));
	}
}
