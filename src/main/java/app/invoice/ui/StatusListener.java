package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "Rechn.-Status" des Rechnungswesens: leitet an {@link InvoiceModule#statusButtonActionPerformed} weiter. */
final class StatusListener implements ActionListener {
	private final InvoiceModule owner;

	StatusListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.statusButtonActionPerformed(ev);
	}
}
