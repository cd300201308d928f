package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Druckvorlagen-Ordner öffnen" des Rechnungswesens: leitet an {@link InvoiceModule#templateFolderItemActionPerformed} weiter. */
final class TemplateFolderListener implements ActionListener {
	private final InvoiceModule owner;

	TemplateFolderListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.templateFolderItemActionPerformed(ev);
	}
}
