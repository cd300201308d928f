/*
 * Forwards each action event of the invoice module's CSV import menu item unchanged to the owning
 * InvoiceModule, which performs the import.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt ebay-/amazon-CSV-Import des Rechnungswesens: leitet an {@link InvoiceModule#importEbayItemActionPerformed} weiter. */
final class ImportEbayListener implements ActionListener {
	private final InvoiceModule owner;

	ImportEbayListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.importEbayItemActionPerformed(ev);
	}
}
