package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * {@link ActionListener} für die Auswahl des Zeichensatzes
 */
final class CharsetListener implements ActionListener
{
	/** Referenz auf das {@link ImportPanel} */
	private ImportPanel owner = null;

	/**
	 * Konstruktor
	 * @param owner {@link ImportPanel}
	 */
	CharsetListener(final ImportPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// Changing the charset re-reads the whole file and replaces all entry panels, discarding
		// any state held in them.
		this.owner.reloadEntries();
	}
}
