/*
 * Lets the user pick an import file in a chooser, writes its absolute path into the owning
 * ImportPanel's path field and reloads the entries from that file.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import Tools.files.FileTools;

final class BrowseListener implements ActionListener
{
	/** Referenz auf das {@link ImportPanel} */
	private ImportPanel owner;

	/**
	 * Konstruktor
	 * @param owner	{@link ImportPanel}
	 */
	BrowseListener(final ImportPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		final File file = FileTools.chooseOpenFileWithFilter(null, false,
			"EbayAmazonImport", "ebay- und amazon-Protokolle, csv, txt");
		if (file != null)
		{
			// The path has to be written first, because reloadEntries reads the file name from
			// this field.
			this.owner.pathField.setText(file.getAbsolutePath());
			this.owner.reloadEntries();
		}
	}
}
