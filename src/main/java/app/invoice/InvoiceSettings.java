package app.invoice;

import Control.Edition;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

import Tools.Strings;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.ListDialog;
import Tools.dialogs.TextListDialog;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.files.PrinterInfo;
import Tools.dialogs.MessageBox;

import app.actions.AppActions;
import app.billing.TextModule;
import app.invoice.ui.TaxRatePanel;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

/** Benutzer-Einstellungen fuer das Rechnungsmodul */
public final class InvoiceSettings {
	private static final String[] officePaths = new String[] {
		"C:/Program Files (x86)/OpenOffice 4/",
		"C:/Program Files/OpenOffice 4/",
		"C:/Programme/OpenOffice 4/",
		"C:/Program Files/LibreOffice/",
		"C:/Program Files (x86)/OpenOffice.org 3/",
		"C:/Programme/OpenOffice.org 3/",
		"C:/Program Files/LibreOffice 5/",
		"C:/Program Files (x86)/LibreOffice 5/",
		"C:/Program Files/LibreOffice 4/",
		"C:/Program Files (x86)/LibreOffice 4/"
	};

	/** Enumeration aller Positionstext-Arten */
	private static ComboBoxUtil positionTextOf(int type) {
		if (type == 0)	return new ComboBoxUtil(type, "---------------");
		if (type == 1)	return new ComboBoxUtil(type, "Bezeichnung");
		if (type == 2)	return new ComboBoxUtil(type, "Hersteller");
		if (type == 3)	return new ComboBoxUtil(type, "Kurzbeschreibung");
		if (type == 4)	return new ComboBoxUtil(type, "Variante");
		if (type == 5)	return new ComboBoxUtil(type, "Beschreibung");
		if (type == 6)	return new ComboBoxUtil(type, "Zusatztext");
		return null;
	}
	
	private static Vector positionTexts = null; 
	
	/** Zeigt einen Dialog zum Aendern der Positionstext-Reihenfolge */
	public static void editPositionTextOrder() {
		TextListDialog dlg = new TextListDialog("Reihenfolge der Positionstexte",
				loadPositionTexts(), "Hinweis: Alle Felder unterhalb der Trennlinie erscheinen NICHT auf dem Druck.");
		Vector result = dlg.showDialog();
		if (result != null) {
			// The cache is replaced before saving, so loadPositionTexts returns exactly the
			// dialog's list without re-parsing.
			positionTexts = result; 
			StringBuilder data = new StringBuilder();
			for (ComboBoxUtil cbu : (Vector<ComboBoxUtil>) result) {
				data.append((cbu.id +" "));
			}
			Settings.saveValue("RW_Positionstext", data.toString().trim());
		}
	}
	
	
	/** Liefert true, wenn das Faktura-Modul vorhanden ist und eine der Editionen 1, 3, 2, 8, 7 oder 10 aktiv ist */
	public static boolean hasInvoicing() {
		// The product check comes first, so no edition grants invoicing without the Faktura
		// product.
		if (!Main.getProductInfo().matchesShortName("Faktura"))
			return false;
		if (Edition.isVersion(1))
			return true;
		if (Edition.isVersion(3))
			return true;
		if (Edition.isVersion(2))
			return true;
		if (Edition.isVersion(8))
			return true;
		if (Edition.isVersion(7))
			return true;
		if (Edition.isVersion(10))
			return true;
		return false;
	}
	
	/** Liefert true, wenn Edition 1 aktiv ist */
	public static boolean isPrimaryInvoice() {
		return Edition.isVersion(1);
	}
	
	/** Liefert true, wenn das Faktura-Modul vorhanden ist und eine der Editionen 1, 3, 2 oder 10 aktiv ist */
	public static boolean canEditInvoice() {
		// This is the same product gate as hasInvoicing, but editions 7 and 8 are not included
		// here.
		if (!Main.getProductInfo().matchesShortName("Faktura"))
			return false;
		if (Edition.isVersion(1))
			return true;
		if (Edition.isVersion(3))
			return true;
		if (Edition.isVersion(2))
			return true;
		if (Edition.isVersion(10))
			return true;
		return false;
	}
	
	/** Liefert true, wenn Edition 2 aktiv ist */
	public static boolean isSecondaryInvoice() {
		if (Edition.isVersion(2))
			return true;
		return false;
	}
	
	/** Liefert true, wenn Edition 5 aktiv ist */
	public static boolean isDunningAllowed() {
		if (Edition.isVersion(5))
			return true;
		return false;
	}

	/** Liefert true, wenn Edition 3 aktiv ist */
	public static boolean isCreditNote() {
		if (Edition.isVersion(3))
			return true;
		return false;
	}

	/** Liefert true, wenn Edition 8 aktiv ist */
	public static boolean isDeliveryNote() {
		if (Edition.isVersion(8))
			return true;
		return false;
	}
	
	/** Liefert true, wenn eine der Editionen 4, 6, 5 oder 9 aktiv ist */
	public static boolean isExtendedDocument() {
		if (Edition.isVersion(4))
			return true;
		if (Edition.isVersion(6))
			return true;
		if (Edition.isVersion(5))
			return true;
		if (Edition.isVersion(9))
			return true;
		return false;
	}
	
	/** Liefert true, wenn Edition 7 aktiv ist */
	public static boolean isReminder() {
		if (Edition.isVersion(7))
			return true;
		return false;
	}


	/** Liefert die Liste mit der Reihenfolge der Positions-Textarten */
	public static Vector loadPositionTexts() {
		if (positionTexts != null) return positionTexts;
		String conf = Settings.getStringOrDefault("RW_Positionstext", true);
		if (conf == null) {
			// With no setting, type 0 is the separator and the last two entries (3 and 5) sit
			// below it, which the order dialog describes as not printed. This default list is not
			// cached, so it is rebuilt on every call until a setting exists.
			Vector result = new Vector<>();
			result.add(positionTextOf(1));
			result.add(positionTextOf(2));
			result.add(positionTextOf(4));
			result.add(positionTextOf(6));
			result.add(positionTextOf(0));
			result.add(positionTextOf(3));
			result.add(positionTextOf(5));
			return result;
		}
		// Stored ids are separated by spaces, e.g. "1 2 4 6 0 3 5". Ids outside 0..6 make
		// positionTextOf return null and are dropped.
		String[] types = conf.split(" ");
		ComboBoxUtil cbu = null;
		Vector result = new Vector<>();
		for (String s : types) {
			cbu = positionTextOf(NumberFormatter.toInt(s));
			if (cbu != null) result.add(cbu);	
		}
		// fehlende Eintraege ergaenzen
		if (result.size() <= 5) result.add(positionTextOf(5));
		if (result.size() <= 6) result.add(positionTextOf(6));
		// The same Vector instance is returned on later calls, so callers share and can modify the
		// cached list.
		positionTexts = result;
		return result;
	}
	
	
	/** Sucht OpenOffice soffice.exe-File heraus oder laesst den Benutzer diesen auswaehlen.
	 * 
	 *  @return Die EXE-Datei, oder null, wenn der Benutzer die Auswahl abbricht. */
	public static File getSofficeFile() {
		// The fixed path /usr/bin/soffice is checked first and returned directly, without storing
		// a path in the settings.
		if (new File("/usr/bin/soffice").isFile()) return new File("/usr/bin/soffice");
		String dataPath = null;
		boolean isValid = false;
		// The known install folders are tried in array order and the first one containing
		// program/soffice.exe wins. The stored path is only consulted when none of them matches.
		for (String s : officePaths) {
			if (isValidOfficeDir(s)) {
				dataPath = s;
				isValid = true;
				break;
			}
		}
		if (!isValid) {
			dataPath = Settings.getStringOrDefault("OpenOfficePfad", true);
			isValid = isValidOfficeDir(dataPath);
		}

		if (!isValid) {
			MessageBox.info("Zur Generierung von PDF-Dateien und für den Direkt-Druck wird OpenOffice benötigt.\n" +
					"Wählen Sie bitte einmalig Ihren OpenOffice-Installationsordner aus.");
		}
		// This repeats until a valid folder is picked or the user cancels the chooser, in which
		// case null is returned and nothing is saved.
		while (!isValid) {
			File file = FileTools.chooseOpenFile("OpenOffice-Installationsordner wählen...", null, true);
			if (file == null) return null;
			dataPath = file.getAbsolutePath();
			isValid = isValidOfficeDir(dataPath);
			if (!isValid) {
				MessageBox.showError(WaitCursor.getMainFrame(), "Der ausgewählte Ordner enthält keine gültige OpenOffice-Installation.");
			}
		}
		
		// The path is saved on every successful lookup, including when it came from the fixed
		// list, so the stored value follows the folder last found.
		Settings.saveValue("OpenOfficePfad", dataPath);
		return new File(dataPath + "/program/soffice.exe");
	}
	
	/** Hilfsmethode fuer die Ordnerauswahl fuer OpenOffice */
	private static boolean isValidOfficeDir(String dataPath) {
		if (dataPath == null) return false;
		String fullPath = dataPath + "/program/soffice.exe";
		File file = new File(fullPath);
		if (!file.isFile()) 
			return false;
		return true;
	}
	
	/** Setzt die ID des Bearbeiters */
	public static void setEditorId(int userId) {
		Settings.saveUserValue("Bearbeiter", userId);
	}
	
	/** Liefert die ID des Bearbeiters */
	public static int getEditorId() {
		return Strings.toInt(Settings.getUserString("Bearbeiter"));
	}

	/** Liefert den Namen des Standard-Druckers */
	public static String getDefaultPrinter() {
		// The key contains the computer name, so each workstation keeps its own default printer.
		String id = "DefaultPrinter_" + FileTools.getComputerName();
		return Settings.getString(id);
	}
	
	/** Laesst den Drucker fuer den Direkt-Druck waehlen (wird Standard-Drucker) und liefert das soffice-Programm, null bei Abbruch */
	public static File selectPrinter() {
		Object printer = ListDialog.choose("Drucker wählen", PrinterInfo.listServices());
		if (printer == null) return null;
		// The printer is stored before the soffice lookup, so it stays set even if the user then
		// cancels the folder chooser.
		setDefaultPrinter(printer.toString());
		return getSofficeFile();
	}

	/** Setzt den Namen des Standard-Druckers */
	public static void setDefaultPrinter(String printerName) {
		String id = "DefaultPrinter_" + FileTools.getComputerName();
		Settings.put(id, printerName);
	}
	
	/** Setzt die Faelligkeit in Tagen */
	public static void setDueDays(int days) {
		Settings.saveUserValue("Faelligkeit", days);
	}

	/** Liefert die Faelligkeit in Tagen */
	public static int getDueDays() {
		return Strings.toInt(Settings.getUserString("Faelligkeit"));
	}
	
	/** Setzt den vorzugsweisen Textbaustein fuer einen bestimmten Belegtyp, und die Beleg-Position */
	public static void setTextModule(int moduleId, int docType, int docPosition) {
		Settings.saveUserValue("TextbausteinFuerTyp" + docType + "_" + docPosition, moduleId);
	}
	
	/** Liefert den vorzugsweisen Textbaustein fuer einen bestimmten Belegtyp,
	 * 	und die Beleg-Position 
	 *  @return ID eines Textbausteins, oder 0, wenn nicht verwendet/gesetzt */
	public static int getTextModule(int docType, int docPosition) {
		int theId = Strings.toInt(Settings.getUserString("TextbausteinFuerTyp" + docType + "_" + docPosition));
		// An id whose text module cannot be found, including an unset value, is reported as 0.
		TextModule module = TextModule.findById(theId);
		if (module != null)
			return theId;
		return 0;
	}

	/** Setzt die Standard-Waehrung */
	public static boolean setCurrency(String text) {
		// A null or empty text is rejected and leaves both the cache and the stored currency
		// unchanged.
		if (text == null || text.isEmpty()) return false;
		currency = text;
		Settings.saveValue("Waehrung", currency);
		return true;
	}
	
	private static String currency; 
	/** Liefert die standard-Waehrung */
	public static String getCurrency() {
		// A missing setting returns "Euro" without caching it, so the settings are read again on
		// each call until a currency is stored.
		if (currency == null)
			currency = Settings.getStringOrDefault("Waehrung", true);
		if (currency == null)
			return "Euro";
		return currency;
	}

	/** Setzt den Satz des Regel-Mehrwertsteuersatzes. */
	public static void setStandardVatRate(int rate) {
		Settings.saveValue("StandardMwStSatz", rate);
		// The cache is updated together with the stored value, so later getters skip the settings
		// lookup.
		standardVatRate = rate;
	}

	/** Setzt den Satz des MwSt.-Faktors für Versand */
	public static void setShippingVatRate(int rate) {
		Settings.saveValue("VersandMwStSatz", rate);
		shippingVatRate = rate;
	}

	private static int standardVatRate = -1;
	/** Ermittelt den Satz des Regel-Mehrwertsteuersatzes. */
	public static int getStandardVatRate() {
		// -1 marks "not loaded yet". A missing setting yields 1, which is then passed to
		// ShippingUtils.getVatRate as is.
		if (standardVatRate < 0) {
			String val = Settings.getStringOrDefault("StandardMwStSatz", true);
			if (val == null)
				standardVatRate = 1;	// Standardwert
			else
				standardVatRate = NumberFormatter.toInt(val);
		}
		return standardVatRate;
	}
	/** Ermittelt den Faktor zum Regel-Mehrwertsteuersatz */
	public static BigDecimal getStandardVatFactor() {
		return ShippingUtils.getVatRate(getStandardVatRate());
	}

	private static int shippingVatRate = -1;
	/** Ermittelt den Satz des MwSt.-Faktors für Versand. */
	public static int getShippingVatRate() {
		// -1 marks "not loaded yet". A missing setting yields 1, the same default as the standard
		// rate.
		if (shippingVatRate < 0) {
			String val = Settings.getStringOrDefault("VersandMwStSatz", true);
			if (val == null)
				shippingVatRate = 1;	// Standardwert
			else
				shippingVatRate = NumberFormatter.toInt(val);
		}
		return shippingVatRate;
	}

	private static String skontoText = null;
	/** Ermittelt die aktuell eingestellte Skonto-Formulierung 
	 * @return String mit z.B. '<<Prozentsatz>> % Skonto (<<Betrag>>) bei Zahlung bis zum <<Datum>>. Sie hätten somit <<Rest>> zu zahlen.' */
	public static String getSkontoText() {
		if (skontoText != null)	return skontoText;
		skontoText = Settings.getStringOrDefault("SkontoText", true);
		if (skontoText == null)
			skontoText = "<<Prozentsatz>> % Skonto (<<Betrag>>) bei Zahlung bis zum <<Datum>>. Sie hätten somit <<Rest>> zu zahlen.";
		return skontoText;
	}

	private static String lohnanteilText = null;
	/** Ermittelt die aktuell eingestellte Lohnanteil-Formulierung 
	 * @return String mit z.B. 'Enthaltener Lohn- und Fahrtkostenanteil: <<Brutto>> (<<Netto>> zzgl. <<MwSt>> MwSt.)' */
	public static String getLohnanteilText() {
		if (lohnanteilText != null)	return lohnanteilText;
		lohnanteilText = Settings.getStringOrDefault("LohnanteilText", true);
		if (lohnanteilText == null)
			lohnanteilText = "Enthaltener Lohn- und Fahrtkostenanteil: <<Brutto>> (<<Netto>> zzgl. <<MwSt>> MwSt.)";
		return lohnanteilText;
	}

	/** Setzt die Skonto-Formulierung */
	public static void setSkontoText(String text) {
		skontoText = text;
		Settings.saveValue("SkontoText", skontoText);
	}
		/** Setzt die Lohnanteil-Formulierung */
		public static void setLohnanteilText(String text) {
			lohnanteilText = text;
			Settings.saveValue("LohnanteilText", lohnanteilText);
		}

	private static int kfzDataInTable = -1;
	/** Erweiterte Kfz-Daten auf Dokumenten einer Tabelle anfügen */
	public static boolean isKfzDataInTable() {
		// -1 means not loaded, 0 means false and 1 means true. The setter below keeps this cache
		// in line with the stored value.
		if (kfzDataInTable == -1)
			if (Settings.getGlobalBoolean("KfzDatenInTabelle", true))
				kfzDataInTable = 1;
			else
				kfzDataInTable = 0;
		if (kfzDataInTable == 0) return false;
		return true;
	}
	public static void setKfzDataInTable(boolean value) {
		Settings.saveValue("KfzDatenInTabelle", value);
		if (value)
			kfzDataInTable = 1;
		else
			kfzDataInTable = 0;
	}

	private static Boolean netInvoice = null;
	/** Benutzt der Anwender NETTO-Preise, für Rechnungen und Kostenvoranschläge */
	public static boolean isNetInvoice() {
		// null means not loaded yet. After the first call the cached value is used until
		// setNetInvoice changes it.
		if (netInvoice == null)
			netInvoice = Settings.getGlobalBoolean("Netto-Rechnung", true);
		return netInvoice;
	}
	/** Setzt die Einstellung, ob der Anwender NETTO-Preise, für Rechnungen und Kostenvoranschläge benutzt */
	public static void setNetInvoice(boolean isNetInvoiceVal) {
		netInvoice = isNetInvoiceVal;
		Settings.saveValue("Netto-Rechnung", netInvoice);
	}

	
	/** Bei Erstaufruf des Moduls sicherstellen, dass wichtige Daten gesetzt werden, z.B. die Netto/Brutto-Einstellung. */
	public static void migrateDocuments() {
		// This does nothing outside embedded mode or once the startup flag is false.
		if (!Main.isEmbedded()) return;
		boolean showStartUp = Settings.getBoolean(Settings.showStartUpSetting, true);
		if (!showStartUp) return;
		// Rechnungsfrage bei NETTO-Anwendern ohne bisherige Dokumente
		if (isNetInvoice() &&	
			AppActions.countRows((QueryResult)null, "SELECT COUNT(ID) FROM R_DOKUMENTE") <= 0)
		{
			boolean setInvoice = ActionRunner.run(new TaxRatePanel());
			if (setInvoice) {
				Settings.put(Settings.showStartUpSetting, false);
			}
			return;
		}
		// sonst gar nicht mehr fragen.
		Settings.put(Settings.showStartUpSetting, false);
	}
	

	/** Liefert die Bezeichnung für das Modul */
	public static String getDocumentLabel() {
		// Edition 8 also passes hasInvoicing, so these checks must come first for it to get
		// "Objekt". Any other case yields an empty string.
		if (InvoiceSettings.isExtendedDocument() || InvoiceSettings.isDeliveryNote()) 
			return "Objekt";
		if (InvoiceSettings.hasInvoicing())
			return "Kfz.";
		return new String();
	}
	
	
}
