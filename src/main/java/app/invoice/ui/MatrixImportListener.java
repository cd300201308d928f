/*
 * Passes each action event unchanged to the owning module, so all import logic and state remain in
 * InvoiceModule.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Matrix-Import" des Rechnungswesens: leitet an {@link InvoiceModule#matrixImportItemActionPerformed} weiter. */
final class MatrixImportListener implements ActionListener {
	private final InvoiceModule owner;

	MatrixImportListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The constructor does not check the owner, so a null owner only fails here, on the first
		// click.
		owner.matrixImportItemActionPerformed(ev);
	}
}
