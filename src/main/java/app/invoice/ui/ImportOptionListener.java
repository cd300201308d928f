package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * {@link ActionListener} für die Import-Optionen
 */
final class ImportOptionListener implements ActionListener
{
	/** Referenz auf das {@link ImportPanel} */
	private ImportPanel owner = null;

	/**
	 * Konstruktor
	 * @param owner	{@link ImportPanel}
	 */
	ImportOptionListener(final ImportPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// Toggling duplicate skipping changes which rows readFile returns, so the entry list is
		// rebuilt.
		this.owner.reloadEntries();
	}
}
