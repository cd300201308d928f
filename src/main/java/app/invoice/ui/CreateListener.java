package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Erstellen" des Rechnungswesens: leitet an {@link InvoiceModule#createButtonActionPerformed} weiter. */
final class CreateListener implements ActionListener {
	private final InvoiceModule owner;

	CreateListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.createButtonActionPerformed(ev);
	}
}
