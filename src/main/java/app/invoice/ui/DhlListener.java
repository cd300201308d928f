package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt Versand-Daten "für DHL Sendungs-Import" des Rechnungswesens: leitet an {@link InvoiceModule#dhlExportItemActionPerformed} weiter. */
final class DhlListener implements ActionListener {
	private final InvoiceModule owner;

	DhlListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.dhlExportItemActionPerformed(ev);
	}
}
