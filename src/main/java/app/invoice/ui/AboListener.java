package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Abo-Rechnungen verwalten" des Rechnungswesens: leitet an {@link InvoiceModule#aboItemActionPerformed} weiter. */
final class AboListener implements ActionListener {
	private final InvoiceModule owner;

	AboListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.aboItemActionPerformed(ev);
	}
}
