package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt Versand-Daten "CSV-Format" des Rechnungswesens: leitet an {@link InvoiceModule#csvFormatItemActionPerformed} weiter. */
final class CsvFormatListener implements ActionListener {
	private final InvoiceModule owner;

	CsvFormatListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.csvFormatItemActionPerformed(ev);
	}
}
