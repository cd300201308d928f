package invoice.ui.calc;

import java.math.BigDecimal;

import javax.swing.JTextField;

import system.tools.TMath;

import app.invoice.ShippingUtils;

import Tools.files.NumberFormatter;

public final class InvoiceCalcPanel {
	private JTextField quantityField;
	private JTextField unitPriceField;
	private JTextField netField;
	private JTextField grossField;
	private JTextField taxField;
	private JTextField percentField;
	private JTextField discountField;
	private JTextField discountTotalField;

	JTextField activeField;

	protected final void bindFields(final JTextField quantityField, final JTextField unitPriceField,
			final JTextField netField, final JTextField grossField, final JTextField taxField, final JTextField percentField,
			final JTextField discountField, final JTextField discountTotalField) {
		this.quantityField = quantityField;
		this.unitPriceField = unitPriceField;
		this.netField = netField;
		this.grossField = grossField;
		this.taxField = taxField;
		this.percentField = percentField;
		this.discountField = discountField;
		this.discountTotalField = discountTotalField;

		final FieldActionHandler actionHandler = new FieldActionHandler(this);
		final FieldKeyHandler keyHandler = new FieldKeyHandler(this);

		this.quantityField.addActionListener(actionHandler);
		this.unitPriceField.addActionListener(actionHandler);
		this.netField.addActionListener(actionHandler);
		this.grossField.addActionListener(actionHandler);
		this.taxField.addActionListener(actionHandler);
		this.discountField.addActionListener(actionHandler);
		this.discountTotalField.addActionListener(actionHandler);
		this.percentField.addActionListener(actionHandler);

		this.quantityField.addKeyListener(keyHandler);
		this.unitPriceField.addKeyListener(keyHandler);
		this.netField.addKeyListener(keyHandler);
		this.grossField.addKeyListener(keyHandler);
		this.taxField.addKeyListener(keyHandler);
		this.discountField.addKeyListener(keyHandler);
		this.discountTotalField.addKeyListener(keyHandler);
		this.percentField.addKeyListener(keyHandler);
	}

	protected final void recalcDiscount() {
		NumberFormatter.parseDecimal(this.quantityField, -1, false);
		final BigDecimal unitPrice = NumberFormatter.parseDecimal(this.unitPriceField, 2, false);
		final BigDecimal net = NumberFormatter.parseDecimal(this.netField, 2, false);
		final BigDecimal gross = NumberFormatter.parseDecimal(this.grossField, 2, false);
		final BigDecimal tax = NumberFormatter.parseDecimal(this.taxField, 2, false);
		NumberFormatter.parseDecimal(this.discountField, 2, false);
		NumberFormatter.parseDecimal(this.discountTotalField, 2, false);
		NumberFormatter.parseDecimal(this.percentField, -1, false);

		final BigDecimal discount = gross.subtract(unitPrice);
		final BigDecimal discountTotal = tax.subtract(net);
		// ohne Listenpreis gibt es keinen Rabatt
		final BigDecimal difference = TMath.calcPercentDifference(net, tax, false);
		final BigDecimal percent = difference == null ? BigDecimal.ZERO : difference.negate();
		setDecimalValue(this.discountField, discount);
		setDecimalValue(this.discountTotalField, discountTotal);
		this.percentField.setText(NumberFormatter.format(percent, -1, -1));
	}

	private void recalcTaxes() {
		NumberFormatter.parseDecimal(this.quantityField, -1, false);
		NumberFormatter.parseDecimal(this.unitPriceField, 2, false);
		NumberFormatter.parseDecimal(this.netField, 2, false);
		final BigDecimal gross = NumberFormatter.parseDecimal(this.grossField, 2, false);
		final BigDecimal tax = NumberFormatter.parseDecimal(this.taxField, 2, false);
		NumberFormatter.parseDecimal(this.discountField, 2, false);
		NumberFormatter.parseDecimal(this.discountTotalField, 2, false);
		final BigDecimal percent = NumberFormatter.parseDecimal(this.percentField, -1, false);

		final BigDecimal calcGross = ShippingUtils.subtractVatPercent(gross, percent);
		final BigDecimal calcTax = ShippingUtils.subtractVatPercent(tax, percent);
		setDecimalValue(this.unitPriceField, calcGross);
		setDecimalValue(this.netField, calcTax);
	}

	protected final void onFieldChanged() {
		BigDecimal quantity = NumberFormatter.parseDecimal(this.quantityField, -1, false);
		BigDecimal unitPrice = NumberFormatter.parseDecimal(this.unitPriceField, 2, false);
		BigDecimal net = NumberFormatter.parseDecimal(this.netField, 2, false);
		BigDecimal gross = NumberFormatter.parseDecimal(this.grossField, 2, false);
		BigDecimal tax = NumberFormatter.parseDecimal(this.taxField, 2, false);
		BigDecimal discount = NumberFormatter.parseDecimal(this.discountField, 2, false);
		BigDecimal discountTotal = NumberFormatter.parseDecimal(this.discountTotalField, 2, false);
		BigDecimal percent = NumberFormatter.parseDecimal(this.percentField, 5, false);

		if (this.activeField == this.percentField) {
			final BigDecimal percentArg = percent;
			final BigDecimal grossArg = gross;
			discount = TMath.calcPercent(gross, percentArg);
			setDecimalValue(this.discountField, discount);
			discountTotal = quantity.multiply(discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			recalcTaxes();
		}
		if (this.activeField == this.discountField) {
			final BigDecimal grossArg = gross;
			final BigDecimal discountArg = discount;
			percent = TMath.calcPercentOf(discount, gross, false);
			setPlainValue(this.percentField, percent);
			discountTotal = quantity.multiply(discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			recalcTaxes();
		}
		if (this.activeField == this.discountTotalField) {
			final BigDecimal taxArg = tax;
			final BigDecimal discountTotalArg = discountTotal;
			percent = TMath.calcPercentOf(discountTotal, tax, false);
			setPlainValue(this.percentField, percent);
			final BigDecimal percentCopy = percent;
			final BigDecimal grossCopy = gross;
			discount = TMath.calcPercent(grossCopy, percentCopy);
			setDecimalValue(this.discountField, discount);
			recalcTaxes();
		}
		if (this.activeField == this.quantityField || this.activeField == this.percentField) {
			recalcNet();
			recalcTaxes();
		}
		if (this.activeField == this.grossField) {
			tax = gross.multiply(quantity);
			net = ShippingUtils.subtractVatPercent(tax, percent);
			if (quantity.signum() != 0) {
				unitPrice = net.divide(quantity, 2, 4);
			}
			discount = gross.subtract(unitPrice);
			discountTotal = tax.subtract(net);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.taxField, tax);
			setDecimalValue(this.unitPriceField, unitPrice);
			setDecimalValue(this.netField, net);
		}
		if (this.activeField == this.taxField && quantity.signum() != 0) {
			gross = tax.divide(quantity, 2, 4);
			net = ShippingUtils.subtractVatPercent(tax, percent);
			unitPrice = net.divide(quantity, 2, 4);
			discount = gross.subtract(unitPrice);
			discountTotal = tax.subtract(net);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.grossField, gross);
			setDecimalValue(this.unitPriceField, unitPrice);
			setDecimalValue(this.netField, net);
		}
		if (this.activeField == this.netField && quantity.signum() != 0) {
			unitPrice = net.divide(quantity, 2, 4);
			tax = ShippingUtils.addVatPercentReverse(net, percent);
			gross = tax.divide(quantity, 2, 4);
			discountTotal = tax.subtract(net);
			discount = gross.subtract(unitPrice);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.grossField, gross);
			setDecimalValue(this.unitPriceField, unitPrice);
			setDecimalValue(this.taxField, tax);
		}
		if (this.activeField == this.unitPriceField) {
			net = unitPrice.multiply(quantity);
			tax = ShippingUtils.addVatPercentReverse(net, percent);
			if (quantity.signum() != 0) {
				gross = tax.divide(quantity, 2, 4);
			}
			discountTotal = tax.subtract(net);
			discount = gross.subtract(unitPrice);
			setDecimalValue(this.discountField, discount);
			setDecimalValue(this.discountTotalField, discountTotal);
			setDecimalValue(this.grossField, gross);
			setDecimalValue(this.netField, net);
			setDecimalValue(this.taxField, tax);
		}
	}

	protected final void recalcAll() {
		recalcNet();
		recalcDiscount();
	}

	protected final void recalcNet() {
		final BigDecimal quantity = NumberFormatter.parseDecimal(this.quantityField, -1, false);
		final BigDecimal unitPrice = NumberFormatter.parseDecimal(this.unitPriceField, 2, false);
		NumberFormatter.parseDecimal(this.netField, 2, false);
		final BigDecimal gross = NumberFormatter.parseDecimal(this.grossField, 2, false);
		NumberFormatter.parseDecimal(this.taxField, 2, false);
		NumberFormatter.parseDecimal(this.discountField, 2, false);
		NumberFormatter.parseDecimal(this.discountTotalField, 2, false);
		NumberFormatter.parseDecimal(this.percentField, -1, false);

		final BigDecimal netTotal = quantity.multiply(unitPrice);
		final BigDecimal grossTotal = quantity.multiply(gross);
		final BigDecimal taxTotal = grossTotal.subtract(netTotal);
		setDecimalValue(this.netField, netTotal);
		setDecimalValue(this.taxField, grossTotal);
		setDecimalValue(this.discountTotalField, taxTotal);
	}

	private static void setDecimalValue(final JTextField field, final BigDecimal value) {
		field.setText(NumberFormatter.formatFixed(value, 2));
	}

	private static void setPlainValue(final JTextField field, final BigDecimal value) {
		field.setText(NumberFormatter.format(value, -1, -1));
	}
}
