package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "SEPA-Lastschrift erstellen" des Rechnungswesens: leitet an {@link InvoiceModule#sepaItemActionPerformed} weiter. */
final class SepaListener implements ActionListener {
	private final InvoiceModule owner;

	SepaListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.sepaItemActionPerformed(ev);
	}
}
