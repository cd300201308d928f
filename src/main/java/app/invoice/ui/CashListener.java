package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Kasse" des Rechnungswesens: leitet an {@link InvoiceModule#cashButtonActionPerformed} weiter. */
final class CashListener implements ActionListener {
	private final InvoiceModule owner;

	CashListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.cashButtonActionPerformed(ev);
	}
}
