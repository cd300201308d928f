/*
 * Shows a fixed help message that explains which ebay and amazon export files the import expects
 * and where to fetch them; nothing is read from the owning ImportPanel.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;

final class HelpListener implements ActionListener
{
	/** Referenz auf das {@link ImportPanel} */
	private ImportPanel owner;

	/**
	 * Konstruktor
	 * @param owner	{@link ImportPanel}
	 */
	HelpListener(final ImportPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// The text mixes html markup with newline characters and is passed with a title to
		// AppActions.showMessage, which decides how both are rendered.
		AppActions.showMessage("ebay- und amazon-Import", "<html><b><u>ebay</b>\n"
			+ "Abruf der benötigten CSV-Datei bei ebay:\n" + "<html><i>Mitgliedskonto, Abonnements, "
			+ "eBay CSV-Manager, Datei erstellen</i>\n" + "Alternativ kann die SalesHistory-Datei aus dem "
			+ "ebay-Verkaufsmanager verwendet werden.\n\n"
			+ "<html><u><b>amazon</b></u>\nAbruf der benötigten TXT-Datei bei amazon:\n"
			+ "<html><i>Verkäuferkonto, Bestellberichte, Bericht anfonrdern</i>\nAuf der Seite "
			+ "können Sie auch einstellen, dass Ihnen die CSV-Dateien regelmäßig per E-Mail "
			+ "gesendet werden.\n(Die Datei sollte nicht in Excel o.ä. geöffnet und neu "
			+ "abgespeichert werden,\nweil dadurch die Formatierung verändert.)");
	}
}
