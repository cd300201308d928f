package app.invoice;

import Control.AppConfig;
import Control.Main;

import Control.database.QueryResult;

import Tools.dialogs.ProgressDialog;

import Tools.files.NumberFormatter;

import app.actions.AppActions;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.contacts.BankAccount;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Person;
import app.model.Article;
import app.modules.ComboBoxUtil;

import au.com.bytecode.opencsv.CSVReader;

import i.firebird.FirebirdDbConf;

import model.company.CompanyField;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingWorker;

import system.csv.ExportDataToCSV;
import system.db.ConStatus;
import system.db.Conn;
import system.db.Dbcp;
import system.sepa.TSepa;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TCountries;
import system.tools.TList;
import system.tools.TString;
import Tools.files.TextBuilder;

/**
 * Static helpers for payment types, VAT rates, delivery types, shipping and SEPA exports and the
 * matrix import. Payment types and VAT rates are cached in static fields on first use.
 */
public class ShippingUtils {

	/**
	 * The list is built once and then shared. The ids are the stored values and are not in list
	 * order: 7 and 8 appear before 4.
	 */
	public static ArrayList getPaymentTypes() {
		if (paymentTypes == null) {
			paymentTypes = new ArrayList();
			paymentTypes.add(new ComboBoxUtil(0, "keine Angabe"));
			paymentTypes.add(new ComboBoxUtil(1, "Überweisung"));
			paymentTypes.add(new ComboBoxUtil(2, "Lastschrift"));
			paymentTypes.add(new ComboBoxUtil(3, "Barzahlung"));
			paymentTypes.add(new ComboBoxUtil(7, "EC-Karte"));
			paymentTypes.add(new ComboBoxUtil(8, "Kreditkarte"));
			paymentTypes.add(new ComboBoxUtil(4, "PayPal"));
			paymentTypes.add(new ComboBoxUtil(5, "Nachnahme"));
			paymentTypes.add(new ComboBoxUtil(6, "Safetrade"));
			paymentTypes.add(new ComboBoxUtil(9, "Vorkasse"));
			paymentTypes.add(new ComboBoxUtil(10, "auf Rechnung"));
			paymentTypes.add(new ComboBoxUtil(11, "Abbuchungsauftrag"));
			paymentTypes.add(new ComboBoxUtil(12, "Amazon"));
			paymentTypes.add(new ComboBoxUtil(13, "Verrechnung"));
		}
		return paymentTypes;
	}
	
	/**
	 * Findet einen Zahlungstyp anhand der ID und gibt dessen Bezeichnung zurück.
	 */
	public static String getPaymentTypeName(int id) {
		ArrayList liste = getPaymentTypes();
		return ComboBoxUtil.getTextById(liste, id, true);
	}
	
	// ------------------------------------------------------------------------------
	
	private static void loadVatRates() {
		// Clearing vatPercentages here makes the display list rebuild from the newly loaded rates.
		if (vatRates == null) {
			vatPercentages = null;
			
			// Eingebaute Sätze 
			vatRates = new HashMap();
			vatRates.put(0, new BigDecimal(0)); // USt.frei
			vatRates.put(1, new BigDecimal(19)); // normal
			vatRates.put(2, new BigDecimal(7)); // ermäßigt
			
			// Sätze aus der Datenbank
			QueryResult qr = Main.getCachedDatabase();
			// Database rows override the built-in rate with the same id, and can add id 3. A row
			// with a null SATZ keeps the built-in value.
			qr.setSql("SELECT * FROM R_MWST_SAETZE WHERE ID<=3 ORDER BY ID ASC");
			qr.executeSql();
			while (qr.next2()) {
				int id = qr.getIntValue("ID");
				BigDecimal wert = qr.getBigDecimal("SATZ");
				if (wert != null)
					vatRates.put(id, wert);
			}
		}
	}
	
	/**
	 * Built once from vatRates. After saveVatRate clears vatRates, the next call reloads the
	 * rates, which also resets this list.
	 */
	public static ArrayList getVatPercentages() {
		if (vatRates == null)
			loadVatRates();
		if (vatPercentages == null) {
			vatPercentages = new ArrayList();
			Set<Integer> keys = vatRates.keySet();
			for (int id : keys) {
				BigDecimal satz = (BigDecimal) vatRates.get(id);
				String txt = NumberFormatter.formatFixed((Object) satz, -1)+" %";
				ComboBoxUtil cb = new ComboBoxUtil(id, txt);
				vatPercentages.add(cb);
			}
		}
		return vatPercentages;
	}
	
	/**
	 * Wandelt eine MwSt-Satz-ID in einen anzeigbaren Text um (z.B. "19%").
	 * @param vatId ID des Satzes
	 * @return Einen anzeigbaren MwSt-Satz (z.B. "7%")
	 */
	public static String getVatPercentageText(int vatId) {
		BigDecimal satz = getVatRate(vatId); 
		return NumberFormatter.formatFixed((Object) satz, -1)+"%";
	}
	
	/**
	 * compareTo ignores scale, so 19 and 19.00 both match id 1. Null, zero, negative and unmatched
	 * amounts all return 0.
	 */
	public static int findVatId(BigDecimal vatAmount) {
		if (vatAmount == null || vatAmount.signum() <= 0)
			return 0;
		loadVatRates();
		Set<Integer> keys = vatRates.keySet();
		for (int id : keys) {
			if (vatAmount.compareTo((BigDecimal) vatRates.get(id)) == 0)
				return id;
		}
		return 0; // Fallback: USt. frei
	}
	
	/**
	 * Liefert den Steuersatz zur angegebenen ID.
	 * @param vatId INT des Prozentsatzes (z.B. 0, 1 ...)
	 * @return Prozentsatz
	 */
	public static BigDecimal getVatRate(int vatId) {
		if (vatRates == null)
			loadVatRates();
		return (BigDecimal) vatRates.get(vatId); // Kann null zurückgeben! 
	}
	
	/**
	 * Speichert einen Steuersatz in der Datenbank und leert den Zwischenspeicher.
	 * @param vatId ID des Satzes
	 * @param rate Steuersatz
	 */
	public static void saveVatRate(int vatId, BigDecimal rate) {
		// Without a connection the rate is not saved and the cache is kept. Otherwise it tries an
		// UPDATE first and inserts only when no row was updated.
		Status status = new Status();
		Conn db = Dbcp.getCon(FirebirdDbConf.class, status);
		if (db == null)
			return;
		ConStatus cs = db.exec("UPDATE R_MWST_SAETZE SET satz = "+rate+" WHERE id = "+vatId, status);
		if (!cs.isUpdated())
			db.exec("INSERT INTO R_MWST_SAETZE (id, satz) VALUES ("+vatId+", "+rate+")", status);
		db.close();
		// Forces the next rate access to reload from the database.
		vatRates = null;
	}
	
	// ------------------------------------------------------------------------------
		
	public static void fillComboBox(JComboBox box, String leereZeileText, boolean ohneGutschriften) {
		// getDeliveryTypes builds a new list on every call, so inserting the empty row at index 0
		// does not affect other callers.
		ArrayList liste = getDeliveryTypes(ohneGutschriften);
		// leere Zeile an erster Stelle
		liste.add(0, new ComboBoxUtil(0, leereZeileText));
		DefaultComboBoxModel model = new DefaultComboBoxModel(liste.toArray());
		box.setModel(model);
	}
	
	/**
	 * Type ids are probed from 1 upward until getTypeLabel returns null, so a gap ends the list.
	 * Id 2 is left out when ohneGutschriften is set.
	 */
	public static ArrayList getDeliveryTypes(boolean ohneGutschriften) {
		ArrayList erg = new ArrayList();
		int i = 0;
		while (true) {
			i++;
			String name = Document2.getTypeLabel(i);
			if (name == null)
				break;
			if (ohneGutschriften && i == 2)
				continue;
			name = Document2.getTypeLabel(i);
			ComboBoxUtil cbu = new ComboBoxUtil(i, name);
			erg.add(cbu);
		}
		return erg;
	}
	
	/**
	 * Zieht einen gebenen Steuersatz von einem Betrag ab. z.B. 100 - 19% = ...
	 * @param brutto Absoluter Bruttobetrag
	 * @param percentage Steuersatz
	 * @return re.Teil des "-"
	 */
	public static BigDecimal subtractVatPercent(BigDecimal brutto, BigDecimal percentage) {
		// Negating the rate turns the surcharge into a deduction, e.g. 100 and 19 gives 100 -
		// 19.00 = 81.00.
		if (percentage != null) 
			percentage = percentage.negate(); // BigDecimal
		return addPercent(brutto, percentage); // ist das gleiche
	}
	
	/**
	 * Rechnet mit negiertem Steuersatz von brutto auf netto um,
	 * also brutto * 100 / (100 - Steuersatz).
	 * @param brutto Als Preis enthaltener Brutto-Betrag
	 * @param mwstPercent Steuersatz (wir machen * -1)
	 * @return	Ergebnis mit 2 Nachkommastellen
	 */
	public static BigDecimal addVatPercentReverse(BigDecimal brutto, BigDecimal mwstPercent) {
		// Divides by (100 - rate), e.g. 119 and 19 gives 11900 / 81 = 146.91.
		if (mwstPercent != null) 
			mwstPercent = mwstPercent.negate(); // BigDecimal
		return grossToNet(brutto, mwstPercent);
	}
	
	/**
	 * Fügt einem Netto-Betrag IN € die %-Steuerbeträge bei (z.B. 100 + 19%)
	 * @param netto Kann NULL sein -> ergibt NULL
	 * @param percentage Prozentsatz
	 * @return Betrag inkl. Aufschlag, NULL wenn netto NULL ist
	 */
	public static BigDecimal addPercent(BigDecimal netto, BigDecimal percentage) {
		// The tax part is rounded half-up to 2 places before it is added, e.g. 100 and 19 gives
		// 1900, then 19.00, then 119.00.
		if (netto == null)
			return null;
		BigDecimal stenruer = netto.multiply(percentage);
		// durch 100 teilen und auf 2 Stellen runden
		stenruer = stenruer.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP);
		return stenruer.add(netto);
	}
	
	/**
	 * Wandelt ein Brutto-Betrag in Netto um.
	 */
	public static BigDecimal grossToNet(BigDecimal brutto, final BigDecimal mwstPercent) {
		BigDecimal userPercent = mwstPercent;
		if (userPercent == null)
			userPercent = new BigDecimal(0);
		if (brutto == null)
			brutto = new BigDecimal(0);
		// Brutto * 100
		BigDecimal net = brutto.multiply(new BigDecimal(100));
		// geteilt auf (mwst% + 100%)
		BigDecimal one = new BigDecimal(100);
		BigDecimal divisor = userPercent.add(one);
		// durch (100 + MwSt-Satz), 2 Nachkommastellen
		return net.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Exportiert die Versanddaten der Dokumente als CSV.
	 * 
	 * @return Ergebnis des Exports
	 */
	public static boolean exportDhl(ArrayList ids, Path filePath, Status status) {
		ExportDataToCSV csv = new ExportDataToCSV();
		csv.setCharset(StandardCharsets.ISO_8859_1);
		csv.setSeparator(';');
		csv.setForceOverwrite(true);
		csv.setPath(filePath);
		String sendDate = AppActions.formatDate(Calendar.getInstance());
		String senderName = AppActions.createMultiDbFolder(CompanyField.name);
		String senderName2 = AppActions.createMultiDbFolder(CompanyField.nameZusatz);
		String senderStrasse = AppActions.createMultiDbFolder(CompanyField.strasse);
		String senderPlz = AppActions.createMultiDbFolder(CompanyField.plz);
		String senderOrt = AppActions.createMultiDbFolder(CompanyField.ort);
		String senderLand = AppActions.createMultiDbFolder(CompanyField.land);
		String senderMail = AppActions.createMultiDbFolder(CompanyField.mail);
		
		ContactAddress comAdd = new ContactAddress();
		comAdd.street = senderStrasse;
		// Index 0 is used as the street and index 1 as the house number, both for the sender and
		// for each recipient.
		String[] comSplitStr = comAdd.splitStreet();
		
		String comCId = TCountries.getCodeByCountryName(senderLand, new Status());
		String comLand = TCountries.getIso3Code(comCId);
		
		int exportCount = 0; // Anzahl verwendeter Dokumente
		
		ArrayList<Document2> docs = Document2.findByIds(ids);
		for (Document2 doc : docs) {
			csv.add("Sendungsreferenz", doc.number, false);
			csv.add("Sendungsdatum", sendDate, false);
			csv.add("Absender Name 1", senderName, false);
			csv.add("Absender Name 2", senderName2, true);
			csv.add("Absender Straße", comSplitStr[0], false);
			csv.add("Absender Hausnummer", comSplitStr[1], false);
			csv.add("Absender PLZ", senderPlz, false);
			csv.add("Absender Ort", senderOrt, false);
			csv.add("Absender Land", comLand, false);
			csv.add("Absender E-Mail-Adresse", senderMail, false);
			// Firma im Empfänger
			Contact contact = doc.getDeliveryContact();
			// Empfängerdaten							  
			Person person = null;
			if (contact == null) {
				csv.removeCurrentLine();
				continue;
			}
			// A firm contact uses the company name as "Empfänger Name 1" and leaves person null.
			// Contacts that are neither firm nor person fall back to deliveryContactId, then
			// personId.
			if (contact.isFirm()) {
				Company company = contact.getCompany();
				if (company == null) {
					csv.removeCurrentLine();
					continue;
				}
				csv.add("Empfänger Name 1", company.name, false);
			} 
			// Person
			else if (contact.isPerson()) {
				person = contact.getPerson();
			} else if (doc.deliveryContactId > 0) {
				person = Person.findById(doc.deliveryContactId);
			} else if (doc.personId > 0) {
				person = Person.findById(doc.personId);
			}
			
			if (person != null) {
				String vName = person.firstName;
				String nName = person.lastName;
				String vollName = TString.concat(vName, " ", nName, null);
				csv.add("Empfänger Name 1", vollName, false);
			}
			// Lieferadresse und / oder Zusatz
			ContactAddress ca = doc.getDeliveryAddress();
			// Empfänger Daten
			if (ca != null && !ca.isBlank()) {
				csv.add("Empfänger Name 2", ca.suffix, false);
				String[] splitStr = ca.splitStreet();
				csv.add("Empfänger Straße", splitStr[0], false);
				csv.add("Empfänger Hausnummer", splitStr[1], false);
				csv.add("Empfänger PLZ", ca.zip, false);
				csv.add("Empfänger Ort", ca.city, false);
				csv.add("Empfänger Provinz", ca.region, false);
				String cId = ca.countryCode();
				String land = TCountries.getIso3Code(cId); 
				csv.add("Empfänger Land", land, false);
				csv.add("Gewicht", TC.toString(doc.weight, -1), false);
				// Only rows that nextLine accepts are counted as exported.
				if (csv.nextLine())
					exportCount++;
				continue;
			}
			csv.removeCurrentLine();
		}
		
		// TODO Erledigt-Feld setzen? Besser nicht nach Erfolg, weil Bericht nicht lesbar?
		boolean go;
		if ((go = csv.export(status))) {
			status.addInfo(exportCount+" Datensätze wurden exportiert");
			// Skipped rows include ids that findByIds did not return, because the count is taken
			// from the input list.
			int fehleranzahl = ids.size() - exportCount;
			if (fehleranzahl > 0) {
				status.addWarning(fehleranzahl+" Datensätze übersprungen wegen unvöllständigen Daten");
			}
		}
		
		return go;
	}
	// Zwischenspeicher für Zahlungsarten und Steuersätze
	private static ArrayList paymentTypes;
	private static ArrayList vatPercentages;
	private static HashMap vatRates;
	
	/**
	 * Importiert eine Matrix-CSV-Datei und legt Kontakte, Adressen und Dokumente
	 * (Lieferschein oder Rechnung) an.
	 * 
	 * @param csvFile zu importierende ".CSV"
	 * @return Bericht über den Import, NULL bei Abbruch der Auswahl
	 */
	public static String importMatrix(File csvFile) {
		// Choice 0 maps to type 3 and choice 1 to type 1. A negative result means the dialog was
		// cancelled.
		int sel = AppActions.showChoiceDialog("Matrix-Import", "Importieren als...", "Lieferschein\nRechnung", 0, true);
		int docType = 3; // Lieferschein
		if (sel < 0)
			return null;
		if (sel == 1)
			docType = 1; // Rechnung
		
		TextBuilder out = new TextBuilder();
		
		try {
			// Expected layout: row 0 holds the dates in columns 0 and 1, and row 2 holds article
			// codes from column 11. Data starts at row 5, with customer number, name, address
			// suffix, street, zip, city, country, phone and fax in columns 0 to 8. Any exception
			// ends the import with a format message, and rows already saved are kept.
			CSVReader reader = new CSVReader(new FileReader(csvFile), ',');
			ArrayList<String[]> myEntries = new ArrayList(reader.readAll());
			/*
			 Die Artikel-Spalten werden einzeln gemerkt: eine MAP mit
			 Key==Index-Spalte und Value==ID in DB
			*/
			HashMap <Integer, Integer> aNrs = new HashMap();
			// Parsen von Datum aus [0][0] und [0][1]
			Calendar cDateFrom 	= AppActions.parseDateTime(myEntries.get(0)[0]);
			Calendar cDateOf 		= AppActions.parseDateTime(myEntries.get(0)[1]);
			// Artikelnummern speichern (für quantity), ohne LEERE Felder
			for (int i=11;i < myEntries.get(2).length; i++) { // Index 11 = L
				String aNoddl = myEntries.get(2)[i];
				if (aNoddl == null || aNoddl.isEmpty()) {
					// Schritt überspringen
					continue;
				}
				// The lookup uses the untrimmed code, but the placeholder article stores the
				// trimmed one.
				Article artiObj = Article.findByCode(aNoddl, false);
				if (artiObj == null) {
					artiObj = new Article();
					artiObj.articleNumber = aNoddl.trim();
					artiObj.name = "UNBEKANNTER ARTIKEL"; // TODO der Import-Dialog sollte so schnell wie möglich schließen, auch bei großen Mengen Außendienstkarten!
					artiObj.save();
					out.appendLine(aNoddl + " Artikel wurde neu angelegt");
				}
				// Columns with an empty header get no entry, so quantities under them are skipped
				// later.
				aNrs.put(i, artiObj.id);
			}
			System.out.println("Artikel: "+aNrs);
			
			if (aNrs.isEmpty()) {
				out.appendLine("Keine Artikel-Nummern gefunden.");
				return out.toString();
			}
			// Matrix ohne INFOZEILE und ARTIKELSTRÖME
			for (int i=5; i < myEntries.size();i++) {
				// Dekodierung passiert direkt aus dem Array
				String currentLine[] = myEntries.get(i);
				Contact contact;
				Company company;
				ContactAddress address;
				// Any failure in the lookup, including an empty result from get(0), leads to a new
				// contact.
				try {
					// Meistens Treffer HIER
					ArrayList<Contact> contacts = AppActions.findContactsByNumber(currentLine[0]);
					contact = contacts.get(0);
					company = contact.getCompany();
				} catch (Exception e) {
					contact = new Contact(1);
					contact.number = currentLine[0];
					// Neuen KUnden anlegen
					company = new Company();
					company.contactId = contact.id;
					contact.setCompany(company);
				}
				// Name fields of existing contacts are overwritten with the file values.
				company.name = currentLine[1];
				contact.nickname = currentLine[1];
				contact.save(true);
				
				// Index der Adresse suchen, BEZUGNEHMEND auf [2]
				address = null;
				{
					String s = currentLine[2];
					// The address is matched by its suffix. If found, all of its fields are
					// overwritten from the row.
					for (ContactAddress ca : ContactAddress.listByContact(contact.id)) {
						if (TString.equals(ca.suffix, true, s)) {
							address = ca;
							break;
						}
					}
				}
				// sonst neu anlegen
				if (address == null) {
					address = new ContactAddress();
					address.contactId = contact.id;
					address.suffix = currentLine[2];
				}
				
				address.suffix = currentLine[2];
				address.street = currentLine[3];
				address.zip = currentLine[4];
				address.city = currentLine[5];
				address.country = currentLine[6];
				address.save(); 
				
				// Gleichartiges gilt für Telefonkontakte
				ArrayList<ContactLink> links = ContactLink.findByContact(contact.id);
				// Phone and fax are only saved when the contact has no link of the same type with
				// the same value, ignoring case.
				ContactLink tel = new ContactLink(1, currentLine[7]);
				tel.contactId = contact.id;
				boolean hasTel = false;
				for (ContactLink l : links) {
					if (tel.type == l.type && tel.value.equalsIgnoreCase(l.value)) {
						hasTel = true;
					}
				}
				if (!hasTel)
					tel.save();
				
				ContactLink fax = new ContactLink(2, currentLine[8]);
				fax.contactId = contact.id;
				boolean hasFax = false;
				for (ContactLink l : links) {
					if (fax.type == l.type && fax.value.equalsIgnoreCase(l.value)) {
						hasFax = true;
					}
				}
				if (!hasFax)
					fax.save();
				
				// -------------- DOKUMENT ANLEGEN --------------------
				Document2 doc = null;
				// iteriere Spalten der Matrix
				for (int ii=11; ii < currentLine.length; ii++)  {
					String filled = currentLine[ii];
					if (filled.isEmpty())
						continue;
					BigDecimal qua = NumberFormatter.parseDecimal(filled, -1, false);
					// Zero quantities are skipped, as are empty cells above.
					if (qua.signum() == 0)
						continue;
					InvoiceItem ii2 = new InvoiceItem();
					ii2.quantity = qua;
					Integer aNo = aNrs.get(ii); 
					if (aNo == null) {
						// TODO Einstellungen: 'Annehmen'
						continue;
					} else {
						ii2.articleId = aNo;
					}
					
					// ERST hier wirklich anlegen
					if (doc == null) {
						doc = new Document2(docType, true, true);		
						doc.contactId = contact.id;
						doc.addressId = address.addressId;
						if (cDateFrom != null)
							doc.date = cDateFrom;
						doc.serviceFrom = cDateOf;
						doc.save();
					}
					ii2.documentId = doc.id;
					// Stock is adjusted before the item is saved.
					ii2.adjustStock(true);
					ii2.save();
				}
			}
		} catch (Exception e) {
			out.appendLine("Der Aufbau der Datei entspricht nicht dem erwarteten Format.\n");
			out.appendLine(e.toString());
			e.printStackTrace();
		}
		
		return out.toString();
	}
	
	/**
	 * Fügt für jedes Dokument eine Zahlung in das SEPA-Objekt ein. Wenn eine 
	 * Bankverbindung am Kontakt ist, wird die ERSTE genommen.
	 * @param shipmentIds Liste mit Dokument-IDs
	 * @param sepa Fertiges SEPA-ZAhlungsobjekt
	 * @param buis nimmt Fehlermeldungen auf
	 * @return false, wenn die Liste leer ist, sonst true
	 */
	public static boolean addSepaPayments(ArrayList shipmentIds, TSepa sepa, Status buis) {
		// Returns false only for an empty list. Per-document problems go into buis, and the result
		// is still true.
		if (TList.isEmpty(shipmentIds)) {
			return false;
		}
		for (Integer zz : (ArrayList<Integer>) shipmentIds) {
			Document2 doc = Document2.findById(zz);
			if  (doc == null) 
				continue;
			// Negative totals are rejected, while zero passes.
			if (doc.totalGross.signum() < 0) {
				buis.addError(doc.number + ": Betrag ungültig: "+TC.toString(doc.totalGross, 2));
				continue;
			}
			// Kontakt
			Contact ko = AppActions.loadContact(doc.contactId);
			if (ko == null) {
				buis.addError(doc.number + ": Kein Kontakt zugeordnet");
				continue;
			}
			// Bankverbindungen des Kontakts laden
			ArrayList<BankAccount> baccs = BankAccount.listByContact(ko.id); 

			if (TList.isEmpty(baccs)) {
				buis.addError(doc.number + " " + ko.describe(false, false) + ": Kene Bankverbindung");
				continue;
			}
			// Only the first bank account of the contact is used.
			BankAccount bacc = baccs.get(0);
			
			TSepa.SepaZahlung zahlung = sepa.getNeueZahlung();
			zahlung.betrag = doc.totalGross;
			zahlung.iban = bacc.iban;
			zahlung.inhaber = bacc.holder;
			zahlung.mandatDatumUnterschrieben = TCal.toLocalDate(doc.date);
			String mandRef = ko.number;
			// The contact number is the mandate reference, with the document number as the
			// fallback.
			if (TString.isEmpty(mandRef))
				mandRef = doc.number;
			zahlung.mandatsReferenz = mandRef;
			zahlung.name = ko.describe(false, false);
			zahlung.referenzEndToEnd = doc.number; 
			zahlung.verwendungszweck = doc.getDocumentLabel()+" "+doc.number;
			sepa.addZahlung(zahlung, false, buis);
		}
		return true;
	}
	
	/**
	 * The checks run in this order: empty list, confirmation, office binary, then target folder.
	 * Each failure ends with a message and starts no worker.
	 */
	public static void exportShipmentsAsPdf(ArrayList shipmentIds, File sofficeDataDir) {
		if (TList.isEmpty(shipmentIds)) {
			AppActions.showMessage((String) null, "Keine Daten für den Export vorhanden");
			return;
		}
		
		if (!AppActions.confirm("PDF-Export", shipmentIds.size()+" Dokument(e) als PDF exportieren?")) {
			return;
		}
		
		Status status = new Status();
		File sofficeFile = InvoiceSettings.getSofficeFile();
		if (sofficeFile == null) {
			AppActions.showMessage((String) null, "OpenOffice / LibreOffice nicht gefunden");
			return;
		}
		Path pdfStdDir = Paths.get(AppConfig.getPdfDirPath());
		if (!Files.isDirectory(pdfStdDir)) {
			try {
				// createDirectory creates only the last level, so a missing parent folder ends up
				// in the IOException message.
				Files.createDirectory(pdfStdDir);
			} catch (IOException ex) {
				AppActions.showMessage((String) null, "PDF-Ziel-Ordner kann nicht erstellt werden\n"+pdfStdDir+"\n\n"+ex);
				return;
			}
		}
		
		ProgressDialog progressDialog = new ProgressDialog();
		SwingWorker worker = new PdfExportWorker(status, pdfStdDir, progressDialog, shipmentIds, sofficeDataDir);
		progressDialog.setWorker(worker);
		progressDialog.setVisible(true);
	}
	
	// ---------------- Style ------------------
	private ImageIcon icon;
	private Color backgroundColor;
	private Color highlightColor;
	// TODO mit System Design vereinen
	{
		Color.decode("#FF6600"); // orange
		backgroundColor = Color.decode("#BDDEFF"); // hellblau
		highlightColor = Color.decode("#99CCFF"); // mittelblau
		Color.decode("#337EDA"); // dunkelblau
		backgroundColor = Color.decode("#BDDEFF"); // hellblau
		highlightColor = Color.decode("#99CCFF"); // mittelblau
		Color.decode("#337EDA"); // dunkelblau
		Color.decode("#FF6600"); // orange
	}

	/**
	 * Returns null when the product info has no icon path. Otherwise the icon is loaded once and
	 * cached.
	 */
	public ImageIcon getIcon() {
		if (icon == null) {
			String url = Main.getProductInfo().icon;
			if (TString.isEmpty(url))
				return null;
			icon = new ImageIcon(getClass().getResource(url));
		}
		return icon;
	}
	
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}
	
}
