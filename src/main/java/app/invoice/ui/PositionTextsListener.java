package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Menüpunkt "Positions-Texte festlegen" des Rechnungswesens: leitet an {@link InvoiceModule#positionTextsItemActionPerformed} weiter. */
final class PositionTextsListener implements ActionListener {
	private final InvoiceModule owner;

	PositionTextsListener(InvoiceModule owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.positionTextsItemActionPerformed(ev);
	}
}
