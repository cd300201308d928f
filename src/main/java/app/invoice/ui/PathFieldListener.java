package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * {@link ActionListener} für das Pfadfeld
 */
final class PathFieldListener implements ActionListener
{
	/** Referenz auf das {@link ImportPanel} */
	private ImportPanel owner;

	/**
	 * Konstruktor
	 * @param owner	{@link ImportPanel}
	 */
	PathFieldListener(final ImportPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// Enter in the path field re-reads the typed path, the same as the browse button but
		// without a dialog.
		this.owner.reloadEntries();
	}
}
