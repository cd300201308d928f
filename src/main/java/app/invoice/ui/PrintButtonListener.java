/*
 * Handles the list print button by exporting a summary of every id in the invoice table model,
 * using the exporter's selected template and the date filter's from and to values. The wait cursor
 * is set first and reset in a finally block, so it returns to normal even when the export throws.
 */
package app.invoice.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.invoice.InvoiceDocuments;
import app.ui.WaitCursor;
import Tools.printing.Exporter;

/** Knopf "Drucken Liste" des Rechnungswesens: druckt die angezeigten Belege mit der gewählten Listen-Vorlage. */
final class PrintButtonListener implements ActionListener {
	private final InvoiceModule owner;
	private final Component parent;
	private final Exporter exporter;

	PrintButtonListener(InvoiceModule owner, Component parent, Exporter exporter) {
		this.owner = owner;
		this.parent = parent;
		this.exporter = exporter;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		WaitCursor.setBusy(parent, true);
		try {
			InvoiceDocuments.exportSummary(owner.invoiceTableModel.getAllIds(), exporter.getSelectedTemplate(),
					owner.dateFilter.getFrom(), owner.dateFilter.getTo());
		} finally {
			WaitCursor.setBusy(parent, false);
		}
	}
}
