package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Suche leeren" des Rechnungswesens: leitet an {@link InvoiceModule#clearSearchButtonActionPerformed} weiter. */
final class ClearSearchListener implements ActionListener {
	private final InvoiceModule owner;

	ClearSearchListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.clearSearchButtonActionPerformed(ev);
	}
}
