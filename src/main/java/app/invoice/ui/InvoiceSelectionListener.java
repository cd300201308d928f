package app.invoice.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Auswahl in der Belegliste des Rechnungswesens: zeigt die gewählten Belege ({@link InvoiceModule#tableSelectionChanged}). */
final class InvoiceSelectionListener implements ListSelectionListener {
	private final InvoiceModule owner;

	InvoiceSelectionListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent ev) {
		if (!ev.getValueIsAdjusting()) {
			owner.tableSelectionChanged();
		}
	}
}
