package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Löschen" des Rechnungswesens: leitet an {@link InvoiceModule#deleteButtonActionPerformed} weiter. */
final class DeleteListener implements ActionListener {
	private final InvoiceModule owner;

	DeleteListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.deleteButtonActionPerformed(ev);
	}
}
