package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Knopf "eigene Felder" des Rechnungswesens: leitet an {@link InvoiceModule#customFieldsButtonActionPerformed} weiter. */
final class CustomFieldsListener implements ActionListener {
	private final InvoiceModule owner;

	CustomFieldsListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.customFieldsButtonActionPerformed(ev);
	}
}
