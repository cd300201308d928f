package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Liste der Platzhalter" des Rechnungswesens: leitet an {@link InvoiceModule#placeholdersItemActionPerformed} weiter. */
final class PlaceholdersListener implements ActionListener {
	private final InvoiceModule owner;

	PlaceholdersListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.placeholdersItemActionPerformed(ev);
	}
}
