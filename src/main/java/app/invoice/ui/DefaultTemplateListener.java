package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Standard-Druckvorlage öffnen" des Rechnungswesens: leitet an {@link InvoiceModule#defaultTemplateItemActionPerformed} weiter. */
final class DefaultTemplateListener implements ActionListener {
	private final InvoiceModule owner;

	DefaultTemplateListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.defaultTemplateItemActionPerformed(ev);
	}
}
