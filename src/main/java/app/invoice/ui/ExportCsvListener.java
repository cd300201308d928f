package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Export starten (CSV)" des Rechnungswesens: leitet an {@link InvoiceModule#startExportItemActionPerformed} weiter. */
final class ExportCsvListener implements ActionListener {
	private final InvoiceModule owner;

	ExportCsvListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.startExportItemActionPerformed(ev);
	}
}
