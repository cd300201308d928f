package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Optionen" des Rechnungswesens: leitet an {@link InvoiceModule#optionsButtonActionPerformed} weiter. */
final class OptionsListener implements ActionListener {
	private final InvoiceModule owner;

	OptionsListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.optionsButtonActionPerformed(ev);
	}
}
