/*
 * Runs a prepared command line as a SwingWorker. It sets the dialog's texts, switches it to
 * indeterminate progress, waits for the command to finish, then hides the dialog and returns null.
 */
package app.print;

import Tools.dialogs.ProgressDialog;
import Tools.files.CommandLine;

import javax.swing.SwingWorker;

/**
 * Work for printing in background using OpenOffice.
 * @see DocumentPrinter
 */
final class PrintWorker extends SwingWorker {

	private ProgressDialog progress;
	private CommandLine commandLine;

	PrintWorker(ProgressDialog dialog, CommandLine cl) {
		super();
		this.progress = dialog;
		this.commandLine = cl;
	}

	@Override
	protected Object doInBackground() {
		progress.setMessage("Dokumente werden an OpenOffice übergeben");
		progress.setStatus("Warten auf Abschluss des Druckvorgangs");

		// run!
		progress.startIndeterminate();
		// Blocks the background thread, not the Swing event thread, until the process ends.
		this.commandLine.runAndWait();

		progress.setVisible(false);
		return null;
	}
}
