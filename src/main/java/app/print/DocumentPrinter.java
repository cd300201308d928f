package app.print;

import Control.AppConfig;
import Control.Main;
import Control.database.Settings;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.ProgressDialog;
import Tools.files.CommandLine;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.fields.ExtraFieldStore;
import Tools.table.Choice;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;
import app.printing.dialogs.PrintNoticeDialog;

import app.printing.documents.OdtDocument;

import system.tools.TString;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Document printing help functions for an ODT template.
 */
public class DocumentPrinter {

	/**
	 * Appended to by createMonthlySheets and createQuarterlySheets. Calling either twice, or both,
	 * adds further periods. getPeriods returns this list itself.
	 */
	private final ArrayList periods = new ArrayList();
	private final int year;

	public DocumentPrinter(int year) {
		this.year = year;
	}

	/**
	 * Open a template for printing.
	 */
	public static OdtDocument openTemplate(String purpose, String areaPurpose) {
		File file = AppConfig.findPrintTemplate(purpose, areaPurpose);
		return openTemplate(file, true);
	}

	public static OdtDocument openTemplate(File file) {
		return openTemplate(file, true);
	}

	/**
	 * Returns null if the file is missing, the notice is declined, the name has no extension, the
	 * extension is not odt, unzipping fails or content.xml is missing.
	 */
	public static OdtDocument openTemplate(File file, boolean showPrintNotices) {
		// file found
		if (file == null || !file.isFile()) {
			AppActions.showMessage("Drucken", "Druckvorlage wurde nicht gefunden");
			return null;
		}

		// show info dialogs
		if (showPrintNotices) {
			if (!confirmPrintInfo()) {
				return null;
			}
		}

		OdtDocument document = null;

		String fileExtension = FileTools.getFileExtension(file.getAbsolutePath());
		if (fileExtension == null || fileExtension.isEmpty()) {
			return null;
		}

		// ODT
		if (fileExtension.equalsIgnoreCase("odt")) {
			File samplefile = file;

			// extract to TEMP directory
			String tmpPrintDir = AppConfig.getTempPrintPath();

			// delete old files
			boolean success = FileTools.deleteDirectory(new File(tmpPrintDir), true);
			// A failed delete is only logged. The template is still extracted into the same
			// directory.
			if (!success) {
				System.err.println("Dokument konnte nicht gelöscht werden");
			}

			// extract ODT file (unzip)
			success = FileTools.unzip(samplefile, tmpPrintDir, true);
			if (success) {
				document = new OdtDocument();  // create new document
				document.type = 1;  // ODT document
				document.templateFile = samplefile;
				document.contentFile = new File(tmpPrintDir + "/content.xml");
				document.stylesFile = new File(tmpPrintDir + "/styles.xml");
				// Only content.xml is required. styles.xml is read without a check.
				if (!document.contentFile.isFile()) {
					return null;
				}
				// load content.xml file --> string
				document.content = FileTools.readTextFile(document.contentFile, "UTF-8");
				// load styles.xml file --> string
				document.styles = FileTools.readTextFile(document.stylesFile, "UTF-8");
			}

		}

		// successfully read template -- extract info
		if (document != null) {
			document.fileExtension = fileExtension;
			// fileExtension must be set before update runs.
			document.update();
			return document;
		} else {
			return null;
		}

	}

	/**
	 * Save a document for printing.
	 * @return Generated result file for printing
	 */
	public static File saveDocument(OdtDocument document, String number, String fileExtension,
			boolean finalPrinting, boolean showPrintInfoDialog, File folderForCopy) {
		boolean success;
		File resultFile = null;

		// write back files
		String tmpPrintDir = AppConfig.getTempPrintPath();
		// Whether saving counts as successful depends only on writing content.xml.
		success = FileTools.writeTextFile(document.contentFile, document.content, "UTF-8");
		FileTools.writeTextFile(document.stylesFile, document.styles, "UTF-8");

		if (success) {
			// write manifest.xml file if provided
			if (document.manifest != null && document.manifestFile != null) {
				success = FileTools.writeTextFile(document.manifestFile, document.manifest, "UTF-8");
				if (!success) {
					System.err.println("Fehler beim Schreiben des der Manifest-Datei");
				}
			}

			// zip file for print
			String printDir = AppConfig.getPrintDirPath();
			resultFile = new File(printDir + "/" + number + "." + fileExtension);
			File copyFile = null;
			
			// if folder exists: make a backup copy of this print
			if (folderForCopy != null && folderForCopy.isDirectory()) {
				String folder = folderForCopy.getAbsolutePath();
				copyFile = new File(folder + "/" + number + "." + fileExtension);
			}
			
			// check if file already exists
			int count = 2;
			// Avoids overwriting earlier prints: "N.odt" exists, so try "N (2).odt", then "N
			// (3).odt". The backup copy keeps the plain name.
			while (resultFile.isFile()) {
				resultFile = new File(printDir + "/" + number + " (" + count + ")." + fileExtension);
				count++;
			}
			
			// zip
			success = FileTools.zipFolder(new File(tmpPrintDir), resultFile);
			if (!success || !resultFile.isFile()) {
				resultFile = null;
			} else {  // copy to other directory
				if (copyFile != null) {
					success = FileTools.copyFile(resultFile, copyFile, true);
					if (!success) {
						System.err.println("Dokument konnte nicht kopiert werden: " + copyFile);
					}
				}
			}
		}

		System.out.println("Dokument gespeichert: " + resultFile);
		if (resultFile == null) {
			return null;
		}

		// open file
		if (!showPrintInfoDialog && finalPrinting) {
			CommandLine.openFile(resultFile);
		}

		// finished
		if (showPrintInfoDialog) {
			// Only ".odt" is stripped from the name. Other extensions stay in it.
			resultFile = AppActions.handlePrintResult(resultFile, AppConfig.getPrintDirPath(), resultFile.getName().replace(".odt", ""),
					finalPrinting);
		}
		return resultFile;
		}

	/**
	 * Returns false for an empty list, missing soffice or cancel, otherwise true. This includes
	 * the case where no listed file exists.
	 */
	public static boolean printDocuments(ArrayList documents, int countPerFile) {
		if (documents.isEmpty()) {
			return false;
		}

		// Open Office available
		File oOo = InvoiceSettings.getSofficeFile();
		if (oOo == null) {
			return false;
		}

		// printer
		String defaultPrinter = InvoiceSettings.getDefaultPrinter();

		// call parameters
		CommandLine cl = new CommandLine(oOo);
		cl.addArgument("--headless");
		cl.addArgument("--nofirststartwizard");
		cl.addArgument("--norestore");
		// With no configured printer the system default is used. Otherwise the printer is named.
		if (TString.isEmpty(defaultPrinter)) {
			cl.addArgument("-p");
		} else {
			cl.addArgument("-pt");
			cl.addArgument(defaultPrinter, true);
		}

		// files
		Iterator iter = documents.iterator();
		while (iter.hasNext()) {
			File file = (File) iter.next();
			if (file.isFile()) {
				// Each existing file is added countPerFile times: 3 files with 2 gives 6 entries.
				// Zero or less adds none.
				for (int i = 0; i < countPerFile; i++) {
					cl.addFile(file.getAbsoluteFile());
				}
			}
		}

		// worker
		ProgressDialog progress = new ProgressDialog();
		progress.setWorker(new PrintWorker(progress, cl));
		progress.setVisible(true);

		if (progress.isCancelled()) {
			return false;
		}

		return true;
		}

	/**
	 * The path is appended directly, so this expects the temp print path to end with a separator.
	 */
	public static String picturesDirectory() {
		// ODT pictures for printing
		return AppConfig.getTempPrintPath() + "Pictures/";
	}


	/**
	 * Display printing hint when starting with ODT printing.
	 */
	public static boolean confirmPrintInfo() {

		// Outside embedded mode printing always proceeds without the dialog.
		if (!Main.isEmbedded()) {
			return true;
		}
		
		// setting
		boolean hidden = Settings.getBoolean("NO_PRINT_INFO_DIALOG", false);
		if (hidden) {
			return true;  // print without showing dialog
		}

		// show dialog
		PrintNoticeDialog dialog = new PrintNoticeDialog();
		return ActionRunner.run(dialog);
	}

	/**
	 * Create twelve empty data sheets for the whole year.
	 */
	public void createMonthlySheets() {
		// Month 3 gets index 2 and the name "03-" followed by the year.
		for (int i = 1; i <= 12; i++) {
			Choice month = new Choice();
			month.index = i - 1;
			month.year = this.year;
			month.startMonth = i;
			month.endMonth = i;
			month.name = NumberFormatter.leadingZeros(i, 2) + "-" + this.year;
			this.periods.add(month);
		}
	}

	/**
	 * Create four empty data sheets for the whole year.
	 */
	public void createQuarterlySheets() {
		for (int i = 1; i <= 4; i++) {
			Choice quarter = new Choice();
			quarter.index = i - 1;
			quarter.year = this.year;
			// Quarter 2 spans months 4 to 6 and is named "Q2-" followed by the year.
			quarter.startMonth = i * 3 - 2;
			quarter.endMonth = i * 3;
			quarter.name = "Q" + i + "-" + this.year;
			this.periods.add(quarter);
		}
	}

	/**
	 * Set the notes for all periods (monthly or quarterly sheets). 
	 */
	public void setNotes(ArrayList notes) {
		Iterator iter = this.periods.iterator();
		while (iter.hasNext()) {
			Choice period = (Choice) iter.next();
			// Every period receives the same list instance.
			period.notes = notes;
		}
	}

	public ArrayList getPeriods() {
		return this.periods;
	}

	/**
	 * Apply the given form to all periods.
	 */
	public void applyFormatting(ExtraFieldStore form) {
		Iterator iter = this.periods.iterator();
		while (iter.hasNext()) {
			Choice period = (Choice) iter.next();
			period.applyFormatting(form);
		}
	}

	/**
	 * Apply each of the given forms to all periods.
	 */
	public void applyFormattingToAll(ArrayList forms) {
		if (forms == null) {
			return;
		}
		Iterator iter = forms.iterator();
		while (iter.hasNext()) {
			ExtraFieldStore form = (ExtraFieldStore) iter.next();
			this.applyFormatting(form);
		}
	}

	/**
	 * Return the sum of all expenses in all documents.
	 */
	public BigDecimal getTotalCost() {
		// Zero when no periods have been created.
		BigDecimal total = BigDecimal.ZERO;
		Iterator iter = this.periods.iterator();
		while (iter.hasNext()) {
			Choice period = (Choice) iter.next();
			total = total.add(period.getTotalCost());
		}
		return total;
	}

	/**
	 * Return the sum of all income in all documents.
	 */
	public BigDecimal getTotalRevenue() {
		BigDecimal total = BigDecimal.ZERO;
		Iterator iter = this.periods.iterator();
		while (iter.hasNext()) {
			Choice period = (Choice) iter.next();
			total = total.add(period.getTotalRevenue());
		}
		return total;
	}

	/**
	 * Return the sum of all income minus the sum of all expenses in all documents.
	 */
	public BigDecimal getBalance() {
		return this.getTotalRevenue().subtract(this.getTotalCost());
	}


	/** @return  The year for which all documents are created. */
	public int getYear() {
		return this.year;
	}
}
