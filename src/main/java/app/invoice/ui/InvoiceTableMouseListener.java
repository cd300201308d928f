package app.invoice.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Mausklicks in der Belegliste des Rechnungswesens: leitet an {@link InvoiceModule#invoiceTableMouseClicked} weiter. */
final class InvoiceTableMouseListener extends MouseAdapter {
	private final InvoiceModule owner;

	InvoiceTableMouseListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		owner.invoiceTableMouseClicked(ev);
	}
}
