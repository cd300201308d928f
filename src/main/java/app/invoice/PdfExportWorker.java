/*
 * Renders each listed document to PDF on a background thread and then moves the PDFs into a target
 * folder. For each id it loads the document, stamps and saves its printed date, creates the PDF
 * and records a temporary-path-to-target-path pair. The moves happen only after the loop ends. The
 * shared Status collects info, warnings, errors and the success count, and done() shows it to the
 * user. The progress dialog is sized to the id count, advanced once per id and checked for
 * cancellation before each document.
 */
package app.invoice;

import Tools.dialogs.ButtonDialog;
import Tools.dialogs.ProgressDialog;

import app.actions.AppActions;
import app.billing.Document2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingWorker;

import system.status.Status;
import system.status.StatusItem;
import system.tools.TRun;
import system.tools.TString;

final class PdfExportWorker extends SwingWorker {
	private ArrayList shipmentIds;
	private ProgressDialog progressDialog;
	private Path targetDir;
	private File sofficeDataDir;
	private Status status;
	
	PdfExportWorker(Status status, Path targetDir, ProgressDialog progDialog, ArrayList shipmentIds, File sofficeDataDir) {
		this.status = status;
		this.targetDir = targetDir;
		this.progressDialog = progDialog;
		this.shipmentIds = shipmentIds;
		this.sofficeDataDir = sofficeDataDir;
	}
	
	@Override
	protected final Object doInBackground() {
		HashMap copyFiles = new HashMap();
		progressDialog.setTaskName("PDF-Export");
		progressDialog.setMaximum(shipmentIds.size());
		for (Integer id_ : ((ArrayList<Integer>)shipmentIds)) {
			int id = id_;
			// Cancelling returns before the move phase, so PDFs already created are left where
			// createDocumentFile put them.
			if (progressDialog.isCancelled()) {
				status.addWarning("Abbruch durch Benutzer");
				return status;
			}
			progressDialog.step();
			Document2 doc = Document2.findById(id);
			if (doc == null)
				continue;
			// Druckdatum setzen und speichern
			doc.printedDate = Calendar.getInstance();
			// The printed date is saved before the PDF is attempted, so a document whose PDF then
			// fails still keeps the new date.
			doc.save();
			progressDialog.setStatus("erstelle PDF zu "+doc.toString());
			
			File pdf;
			if ((pdf = InvoiceDocuments.createDocumentFile(doc, sofficeDataDir, false)) == null) {
				status.addError(doc.toString()+" PDF konnte nicht erstellt werden");
				// The first failed PDF stops the loop, but the files collected so far are still
				// moved below.
				break;
			}
			String docNo = doc.number;
			if (TString.isEmpty(docNo))
				docNo = "["+status.getCount()+"]";
			String pdfName = TString.concat(doc.getDocumentLabel(), " ", docNo, null);
			Path targetFile = targetDir.resolve(pdfName+".pdf");
			// Two documents with the same label and number share one target, so the later move
			// replaces the earlier file.
			copyFiles.put(pdf.toPath(), targetFile);
			status.addInfo(doc.toString()+" wurde als PDF exportiert");
			status.incCount();
		}
		// Dateien verschieben
		progressDialog.setStatus("PDF-Datei(en) in Ziel-Ordner verschieben");
		Iterator it = copyFiles.keySet().iterator();
		while (it.hasNext()) {
			Path source = (Path) it.next();
			Path target = (Path) copyFiles.get(source);
			try {
				// Datei verschieben
				Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ex) {
				status.addWarning(new StatusItem(null, target.getFileName().toString()+" konnte nicht in Ziel-Ordner verschoben werden", null, ex));
				// After the first failed move, the remaining files are not moved.
				break;
			}
		}
		return status;
	}
	
	@Override
	protected final void done() {
		try {
			get();
		} catch (Exception ex) {
			// get() rethrows a failure from doInBackground wrapped in another exception, so the
			// underlying cause is reported when there is one.
			status.addError("PDF-Export fehlgeschlagen: "+String.valueOf(ex.getCause() != null ? ex.getCause() : ex));
		}
		System.err.println(status);
		if (status.hasNoErrorsAndWarnings()) {
			ButtonDialog dlg = new ButtonDialog("PDF-Export", "PDF-Export abgeschlossen", 1);
			dlg.addButton(1, null, "PDF-Ordner öffnen", targetDir.toString());
			dlg.addButton(2, null, "Schließen", null);
			int result = dlg.show();
			if (result == 1)
				TRun.openFolder(targetDir);
		} else {
			AppActions.showMessage((String) null, "Problem bei PDF-Export\n\n"+status.toString());
		}
	}

}
