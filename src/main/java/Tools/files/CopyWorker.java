/*
 * Copies one file on a SwingWorker background thread by handing the fields set in the constructor
 * to FileTools.copyFileTo, whose Boolean result is what the worker's get() later returns.
 */
package Tools.files;

import java.io.File;

import javax.swing.SwingWorker;

import Tools.dialogs.ProgressDialog;

/**
 * Hintergrundaufgabe zum Kopieren einer Datei.
 */
final class CopyWorker extends SwingWorker {
	private File source;
	private File target;
	private boolean overwrite;
	private ProgressDialog progressDialog;
	private String message;

	CopyWorker(File source, File target, boolean overwrite,
			ProgressDialog progressDialog, String message) {
		super();
		this.source = source;
		this.target = target;
		this.overwrite = overwrite;
		this.progressDialog = progressDialog;
		this.message = message;
	}

	/** Ausfuehren der Hintergrund-Aufgabe (Kopiervorgang) */
	@Override
	protected final Object doInBackground() {
		// The copy runs off the event thread, so the progress dialog can update and be cancelled
		// between buffer writes.
		return FileTools.copyFileTo(this.source, this.target, this.overwrite,
				this.progressDialog, this.message);
	}
}
