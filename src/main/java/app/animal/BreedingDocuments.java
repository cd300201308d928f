/*
 * Fills breeding-related document templates (.odt files) with animal, pairing and cash book data
 * and saves each result under a fixed document name. Each public entry point opens a template
 * through DocumentPrinter, writes named placeholders with setField, fills repeating rows with
 * selectTable, setCell, nextRow and endTable, then calls saveAs last. fillDocument picks the
 * document by a numeric kind and relies on the shared helpers fillAnimalData, fillOwnerData,
 * fillPedigree, fillLitterList and fillSiblings. Two static caches, the pedigree depth and the
 * flag for prefixing extra-field values with their names, are loaded lazily from Settings and
 * written back by their setters.
 */
package app.animal;

import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

import Tools.QueryBuilder;
import Tools.dialogs.MessageBox;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.files.NumberFormatter;
import Tools.dates.DateShifter;

import app.actions.AppActions;
import app.contacts.Contact;
import app.livestock.Achievement;
import app.livestock.Animal;
import app.livestock.Egg;
import app.livestock.Illness;
import app.livestock.Pairing;
import app.livestock.Weight;
import app.print.DocumentPrinter;
import app.printing.documents.OdtDocument;
import app.purchase.PurchaseContract;

import model.company.CompanyField;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import org.jdesktop.swingx.JXTable;

import system.tools.TCal;
import system.tools.TList;
import Tools.files.TextBuilder;

// Formulare für Zucht: Ahnentafel, Datenblatt, Kaufvertrag, Herkunftsnachweis, Deckschein, Wurfmeldung, Zuchtschein, Tier-Liste, Kassenbuch

public final class BreedingDocuments  {
	/**
	 * Once getPedigreeGenerations has loaded and stored a value here, later changes to the stored
	 * setting are not seen unless setPedigreeGenerations is called.
	 */
	private static int pedigreeGenerations = 0;  // If > 0, value is used, else value is loaded from database settings
	/**
	 * Tri-state cache: isExtraFieldsEnabled reads the setting only while this is -1, then keeps 0
	 * or 1 for the rest of the run.
	 */
	private static int extraFieldsEnabled = -1;  // Include field names in "weitere Daten"? -1=from DB settings, 0=no, 1=yes

	/**
	 * Kind 1 is the data sheet, 3 the pedigree, 4 the purchase contract and 5 the certificate of
	 * origin; any other kind does nothing. The template argument is used for kinds 1, 3 and 5,
	 * while kind 4 picks its template by species and is the only kind that reads contract, which
	 * it then dereferences without a null check.
	 */
	public static void fillDocument(int kind, File template, Animal animal, PurchaseContract contract) {
		if(animal==null)  return;

		if(kind==1) { //Datenblatt
			OdtDocument odt;
			// If the template cannot be opened, the method returns and no document is saved.
			if( (odt=DocumentPrinter.openTemplate(template))==null )  return;
			fillAnimalData(odt, animal);
			fillLitterList(odt, animal);
			fillSiblings(odt, animal);
			odt.saveAs("Datenblatt");
		}

		else if(kind==3) { //Ahnentafel
			OdtDocument odt;
			if( (odt=DocumentPrinter.openTemplate(template))==null )  return;

			// The two values are loaded only in unregistered mode and only when the template
			// reports the combined "IK, AVK" name. Each is written with its label in front, so the
			// field reads "IK=" followed by the value.
			if(AnimalRecords.isUnregistered() && odt.hasField("IK, AVK")) {
				IkAvkValues ikavk = new IkAvkValues();
				ikavk.load(animal);
				odt.setField("IK", "IK="+ ikavk.getIk());
				odt.setField("AVK", "AVK="+ ikavk.getAvk());
			}

			fillOwnerData(odt, animal);
			// Generation 0 uses an empty suffix, so the animal's own pedigree fields carry no
			// suffix. The null lists make fillPedigree load the field definitions on its first
			// pass and hand them down to every ancestor.
			fillPedigree(getPedigreeGenerations(), odt, animal, 0, "", null, null);
			odt.setField("Datum", AppActions.formatDate(Calendar.getInstance()));
			fillLitterList(odt, animal);
			fillSiblings(odt, animal);
			odt.saveAs("Ahnentafel");
		}

		else if(kind==4) { //Kaufvertrag
			OdtDocument odt=null;
			// Species are checked in the order dog, cat, horse, bird. Any other species leaves odt
			// null, and the method returns without a document.
			if(AnimalRecords.isDog())  odt = DocumentPrinter.openTemplate("Breeder", "Kaufvertrag Hund.odt");
			else if(AnimalRecords.isCat())  odt = DocumentPrinter.openTemplate("Breeder", "Kaufvertrag Katze.odt");
			else if(AnimalRecords.isHorse())  odt = DocumentPrinter.openTemplate("Breeder", "Kaufvertrag Pferd.odt");
			else if(AnimalRecords.isBird())  odt = DocumentPrinter.openTemplate("Breeder", "Kaufvertrag Vogel.odt");
			if(odt==null)  return;

			odt.setField("VERKAEUFER", contract.getSellerName());
			odt.setField("KAEUFER", contract.getBuyerName());

			// RUFNAME receives the registration number, the same value as RN-NR.
			odt.setField("RUFNAME", animal.registrationNr);
			odt.setField("NAME", animal.name);
			odt.setField("RN-NR", animal.registrationNr);
			odt.setField("CHIPNR", animal.chipNr);
			odt.setField("RASSE", animal.getBreed());
			odt.setField("GESCHLECHT", AnimalRecords.getSexLabel(animal.sex));
			odt.setField("FARBE", animal.getColor());
			odt.setField("HAARTYP", animal.getHairType());
			odt.setField("MERKMALE", animal.getFeatures());
			odt.setField("WURFDATUM", AppActions.formatDate(animal.birthDate));
			odt.setField("ZUCHTBUCHNR", animal.breedbookNr);
			// The cast decides which setField overload receives the null value.
			odt.setField("TAETONR", (String)null);

			odt.setField("KAUFPREIS", contract.getPrice());
			odt.setField("ANZAHLUNG", contract.getDeposit());
			odt.setField("ANZFAELLIG", AppActions.formatDate(contract.getDueDate()));
			odt.setField("UEBERGABE", AppActions.formatDate(contract.getHandoverDate()));
			odt.setField("LETZTERARZTTERMIN", (String)null);
			odt.setField("DATUMTIERZEUGNIS", AppActions.formatDate(contract.getCertificateDate()));

			// Runs after the contract fields, and writes several of the same names again with its
			// own values, for example NAME with the display name and RN-NR with the number wrapped
			// in two extra characters.
			fillAnimalData(odt, animal); //adds name, breeder, owner and further animal data

			// The ownership change is applied only for a transferred contract. A missing handover
			// date keeps the old disposal date, and the record is saved before the document is.
			if(contract.isTransferred()) {
				Calendar cal = contract.getHandoverDate();
				if(cal!=null)  animal.disposalDate = cal;
				animal.ownerId = contract.getNewOwnerId();
				animal.previousOwnerId = contract.getSellerId();
				animal.ownAnimal = false;
				animal.save();
			}

			odt.saveAs("Kaufvertrag");
		}

		else if(kind==5) { //Herkunftsnachweis
			OdtDocument odt;
			if( (odt=DocumentPrinter.openTemplate(template))==null )  return;
			fillAnimalData(odt, animal);
			odt.saveAs("Herkunftsnachweis");
		}
	}

	/** Adds data for breeder, owner and previous owner */
	private static void fillOwnerData(OdtDocument odt, Animal animal) {
		if(odt.hasField("ZUECHTER_ANSCHRIFT"))
			odt.setField("ZUECHTER_ANSCHRIFT", animal.getBreederAddress());
		if(odt.hasField("ZUECHTER"))
			odt.setField("ZUECHTER", animal.getBreederName());
		if(odt.hasField("ZUECHTER_NICKNAME"))
			odt.setField("ZUECHTER_NICKNAME", animal.getBreederNickname());
		if(odt.hasField("ZUECHTER_NR"))
			odt.setField("ZUECHTER_NR", animal.getBreederNr());

		if(odt.hasField("BESITZER_ANSCHRIFT"))
			odt.setField("BESITZER_ANSCHRIFT", animal.getOwnerAddress());
		if(odt.hasField("BESITZER"))
			odt.setField("BESITZER", animal.getOwnerName());
		if(odt.hasField("BESITZER_NICKNAME"))
			odt.setField("BESITZER_NICKNAME", animal.getOwnerNickname());
		if(odt.hasField("BESITZER_NR"))
			odt.setField("BESITZER_NR", animal.getOwnerNr());

		//Vorbesitzer
		if(odt.hasField("VORBESITZER_ANSCHRIFT") || odt.hasField("VORBESITZER")) {
			// The contact is loaded only when the template has at least one previous-owner field.
			// If no contact is found, both fields stay untouched.
			Contact vbs = AppActions.loadContact(animal.previousOwnerId);
			if(vbs!=null) {
				odt.setField("VORBESITZER", vbs.describe(false, false));
				odt.setField("VORBESITZER_ANSCHRIFT", vbs.getAddressText(0, 0));
			}
		}
	}

	/**  Fills a document with animal data from database and other lists */
	private static OdtDocument fillAnimalData(OdtDocument odt, Animal animal) {
		//Angaben zu Besitzer, Zuechter, Vorbesitzer
		fillOwnerData(odt, animal);

		//Flugsport
		if(AnimalRecords.isHomingPigeon()) {
			// Flight count and total kilometres are written only in homing-pigeon mode, with the
			// distance formatted to 0 decimals.
			odt.setField("FLUEGE", ""+ ConsoleListener.countFlights(animal.id));
			odt.setField("FLUGKM", NumberFormatter.formatFixed(ConsoleListener.totalFlightKm(animal.id), 0));
		}

		//Allgemeine Daten
		odt.setField("ERFOLGE", animal.getTitles());
		// ERFOLGE and TITEL both receive the titles, so a template may use either name.
		odt.setField("TITEL", animal.getTitles());
		odt.setField("NAME", animal.getDisplayName());
		// registrationNr and breedbookNr must be non-null because isEmpty is called on them. An
		// empty number writes null instead of the wrapped text.
		if(!animal.registrationNr.isEmpty())  odt.setField("RN-NR", "\u0084"+ animal.registrationNr +"\u0093");
		else  odt.setField("RN-NR", (String)null);
		odt.setField("CHIPNR", animal.chipNr);
		if(!animal.breedbookNr.isEmpty())  odt.setField("ZUCHTBUCHNR", animal.breedbookNr);
		else  odt.setField("ZUCHTBUCHNR", (String)null);
		if(animal.getMother()!=null)  odt.setField("MUTTER", animal.getMother().getDisplayName());
		else  odt.setField("MUTTER", (String)null);
		if(animal.getFather()!=null)  odt.setField("VATER", animal.getFather().getDisplayName());
		else  odt.setField("VATER", (String)null);

		//Weitere Daten des Tiers
		ArrayList<FieldEntry> filist = animal.getExtraFields();
		for(FieldEntry fi : filist) {
			odt.setField(fi.name, fi.value);
		}

		//Weitere Daten der Tierart
		filist = ExtraFieldStore.loadFields(AnimalRecords.species, animal.id);
		if(filist!=null) {
			odt.selectTable("FELDA");
			int ia=0, ib=1;
			while(ia<filist.size()) {
				String fia=null, fib=null;
				if(ia<filist.size()) fia = filist.get(ia).toString();
				if(ib<filist.size()) fib = filist.get(ib).toString();
				// Zweispaltig ausgeben
				odt.setCell("FELDA", fia);
				odt.setCell("FELDB", fib);
				odt.nextRow();
				ia += 2; ib += 2;
			}
			odt.endTable();
		}

		//extra_field tabelle breed_value
		filist = ExtraFieldStore.loadFields(AnimalRecords.getZuchtwertTable(), animal.id);
		if(filist!=null) {
			odt.selectTable("ZWA");
			int ia=0, ib=1;
			while(ia<filist.size()) {
				String fia=null, fib=null;
				if(ia<filist.size()) fia = filist.get(ia).toString();
				if(ib<filist.size()) fib = filist.get(ib).toString();
				// Zweispaltig ausgeben
				odt.setCell("ZWA", fia);
				odt.setCell("ZWB", fib);
				odt.nextRow();
				ia += 2; ib += 2;
			}
			odt.endTable();
		}

		odt.setField("BEMERKUNGEN", animal.remarks);
		odt.setField("FARBE", animal.getColor());
		odt.setField("HAARTYP", animal.getHairType());
		odt.setField("RASSE", animal.getBreed());
		odt.setField("GESCHLECHT", AnimalRecords.getSexLabel(animal.sex));

		if(animal.birthDate!=null)  odt.setField("GEBOREN", AppActions.formatDate(animal.birthDate));
		odt.setField("GEBOREN", AppActions.formatDate(animal.birthDate));
		if(animal.deathDate!=null)  odt.setField("GESTORBEN", AppActions.formatDate(animal.deathDate));
		else  odt.setField("GESTORBEN", AppActions.formatDate(animal.deathDate));

		//Gewicht
		ArrayList<Weight> wealist = Weight.findByAnimal(animal.id);
		if(wealist!=null) {
			odt.selectTable("GEWICHT");
			for(Weight we : wealist) {
				odt.setCell("DATUM", DateShifter.format(we.date));
				odt.setCell("GEWICHT", NumberFormatter.formatFixed((Object)we.weight, -1));
				odt.setCell("GROESSE", NumberFormatter.formatFixed((Object)we.size, -1));
				odt.setCell("WERT1", NumberFormatter.formatFixed((Object)we.value1, -1));
				odt.setCell("WERT2", NumberFormatter.formatFixed((Object)we.value2, -1));
				odt.setCell("GEWICHT_BEM", we.remarks);
				odt.nextRow();
			}
			odt.endTable();
		}

		//Titel bzw. Platz
		ArrayList<Achievement> evlist =  Achievement.findByAnimal(animal.id);
		if(evlist!=null) {
			odt.selectTable("PLATZ");
			for(Achievement ev : evlist) {
				odt.setCell("ERFOLG_DATUM", AppActions.formatDate(ev.date));
				odt.setCell("PLATZ", ev.getPlacementName());
				odt.setCell("VERANSTALTUNG", ev.event);
				odt.setCell("RICHTER", ev.judge);
				odt.setCell("ERFOLG_BEM", ev.remarks);
				odt.nextRow();
			}
			odt.endTable();
		}

		//Normale Merkmale
		odt.setField("MERKMALE", animal.getFeatures());

		// Offspring text is computed only for fields that exist, with getOffspringText called with
		// false for NACHKOMMEN and true for NACHK_GESCHL.
		if(odt.hasField("NACHKOMMEN"))  odt.setField("NACHKOMMEN", animal.getOffspringText(false));
		if(odt.hasField("NACHK_GESCHL"))  odt.setField("NACHK_GESCHL", animal.getOffspringText(true));

		// The name passed here is a comma-separated pair, the same style as the names given to
		// selectTable and hasColumn elsewhere in this class.
		odt.setField("Bemerkungen, BEMERKUNGEN", animal.remarks);

		//Arztkosten und Arztbesuche
		ArrayList<Illness> illis = Illness.findByAnimal(animal.id);
		if(illis!=null) {
			//section TYP
			odt.selectTable("TYP");
			for(Illness ill : illis) {
				String type = Illness.typeName(ill.type);
				odt.setCell("DATUM_A", AppActions.formatDate(ill.date));
				odt.setCell("TYP", type);
				odt.setCell("ARZT_BEM", ill.remarks);
				odt.setCell("ARZT", ill.vet);
				odt.setCell("KOSTEN", NumberFormatter.formatFixed(ill.cost, 2));
				odt.nextRow();
			}
			odt.endTable();
		}
		odt.setField("GESAMTKOSTEN", NumberFormatter.formatFixed(Illness.sumCost(animal.id), 2));

		// Data sheets, contracts and certificates always get four generations here. Only the
		// pedigree document (kind 3) uses the configured depth.
		fillPedigree(4, odt, animal, 0, "", null, null);

		return odt;
	}

	/** max recursion count: 2^generations */
	private static void fillPedigree(int maxGen, OdtDocument odt, Animal animal, int nGen, String n, ArrayList<FieldEntry> filist, ArrayList<FieldEntry> fizlist) {
		while(animal!=null && nGen<maxGen) {
			// Field definitions are loaded with id 0 only on the first call and then passed down,
			// so ancestors reuse the same lists.
			if(filist==null)  filist = ExtraFieldStore.loadFields(AnimalRecords.species, 0); //"Weitere..."
			if(fizlist==null)  fizlist = ExtraFieldStore.loadFields(AnimalRecords.getZuchtwertTable(), 0); //"Zuchtwerte"
			String name = null;
			if(animal!=null)  name = animal.getDisplayName();

			//Daten des Tiers ausgeben

			int aniid = animal.id;
			// Every field written for this animal carries the suffix n, so one template holds
			// separate slots for each ancestor.
			odt.setField("GEBURT"+ n, AppActions.formatDate(animal.birthDate));
			odt.setField("GESTORBEN"+ n, AppActions.formatDate(animal.deathDate));
			odt.setField("ZBNR"+ n, animal.breedbookNr);
			odt.setField("FARBE"+ n, animal.getColor());
			odt.setField("HAARTYP"+ n, animal.getHairType());
			if(odt.hasField("MERKMALE"+ n))
				odt.setField("MERKMALE"+ n, animal.getFeatures());
			odt.setField("TIER"+ n, name);
			odt.setField("RASSE"+ n, animal.getBreed());
			odt.setField("ZUCHTBUCHNR"+ n, animal.breedbookNr);
			odt.setField("RN-NR"+ n, animal.registrationNr);
			odt.setField("CHIPNR"+ n, animal.chipNr);
			// "TITEL"+n, "ERFOLGE"+n ...
			if(odt.hasField("TITEL"+ n +", ERFOLGE"+ n))
				odt.setField("TITEL"+ n +", ERFOLGE"+ n, animal.getTitles());
			odt.setField("GESCHL"+ n, AnimalRecords.getSexLabel(animal.sex));
			odt.setField("GESCHLECHT"+ n, AnimalRecords.getSexLabel(animal.sex));
			if(odt.hasField("GROESSE"+ n)) {
				// The size comes from the latest weight record. If there is no record, the field
				// is set to null.
				Weight wei = Weight.findLatest(animal.id);
				odt.setField("GROESSE"+ n, (wei!=null  ?  NumberFormatter.formatFixed((Object)wei.size, -1)  :  null));
			}
			odt.setField("BEMERKUNGEN"+ n, animal.remarks);

			// ITO / AVK
			if((AnimalRecords.isUnregistered() && odt.hasField("IK"+ n)) || odt.hasField("AVK"+ n)) {
				IkAvkValues iava = new IkAvkValues();
				iava.load(animal);
				odt.setField("IK"+ n, iava.getIk());
				odt.setField("AVK"+ n, iava.getAvk());
			}

			// Foto
			File foto = animal.getPhoto(true);  if(foto!=null)  odt.insertImage("Foto"+ n, foto, true, true);

			//Besitzer, Zuechter
			if(odt.hasField("BESITZER"+ n))
				odt.setField("BESITZER"+ n, animal.getOwnerName());
			if(odt.hasField("ZUECHTER"+ n))
				odt.setField("ZUECHTER"+ n, animal.getBreederName());
			if(odt.hasField("BESITZER_ANSCHRIFT"+ n))
				odt.setField("BESITZER_ANSCHRIFT"+ n, animal.getOwnerAddress());
			if(odt.hasField("ZUECHTER_ANSCHRIFT"+ n))
				odt.setField("ZUECHTER_ANSCHRIFT"+ n, animal.getBreederAddress());
			// The "_1Z" variants put the address on one line by replacing each newline with ", ",
			// so "line1\nline2" becomes "line1, line2".
			if(odt.hasField("BESITZER_ANSCHRIFT_1Z"+ n))
				odt.setField("BESITZER_ANSCHRIFT_1Z"+ n, (animal.getOwnerAddress()!=null ? animal.getOwnerAddress().replace("\n", ", ") : null));
			if(odt.hasField("ZUECHTER_ANSCHRIFT_1Z"+ n))
				odt.setField("ZUECHTER_ANSCHRIFT_1Z"+ n, (animal.getBreederAddress()!=null ? animal.getBreederAddress().replace("\n", ", ") : null));
			if(odt.hasField("BESITZER_NICKNAME"+ n))
				odt.setField("BESITZER_NICKNAME"+ n, animal.getOwnerNickname());
			if(odt.hasField("ZUECHTER_NICKNAME"+ n))
				odt.setField("ZUECHTER_NICKNAME"+ n, animal.getBreederNickname());

			//Besitzer-Nr, Zuechter-Nr
			if(odt.hasField("BESITZER_NR"+ n))
				odt.setField("BESITZER_NR"+ n, animal.getOwnerNr());
			if(odt.hasField("ZUECHTER_NR"+ n))
				odt.setField("ZUECHTER_NR"+ n, animal.getBreederNr());

			//Telefonnrn
			if(odt.hasField("ZUECHTER_TEL"+ n))
				odt.setField("ZUECHTER_TEL"+ n, animal.getBreederPhone());
			if(odt.hasField("BESITZER_TEL"+ n))
				odt.setField("BESITZER_TEL"+ n, animal.getOwnerPhone());

			//Zuchtwerte in einem einzigen FeldZW
			boolean bZwAll = odt.hasField("ZW"+ n);
			//pruefe, ob in ZW1, ZW2 etc die Extra-Felder vorkommen
			if(!bZwAll) {
				for(FieldEntry fi : fizlist) {
					if(odt.hasField(fi.name + n)) {
						bZwAll = true;
						break;
					}
				}
			}
			if(bZwAll) {
				//Lese Zuchtwerte fuer Tier mit ID aniid
				if(animal!=null) {
					// A blank value writes null and is left out of ZW. Any other value writes
					// "name: value" and is kept. For example, A=1, B="" and C=3 give "A: 1", null
					// and "C: 3", and ZW joins the kept A and C entries with " / ".
					ArrayList<FieldEntry> fizlistani = ExtraFieldStore.loadFields(AnimalRecords.getZuchtwertTable(), aniid);
					ArrayList<FieldEntry> fizlistokay = new ArrayList<FieldEntry>();
					if(fizlistani!=null) {
						for(FieldEntry fi : fizlistani) {
							String txt1 = fi.name + ": "+ fi.value;
							if(fi.value==null || fi.value.trim().isEmpty()) {
								odt.setField(fi.name + n, (String)null);
							} else {
								odt.setField(fi.name + n, txt1);
								fizlistokay.add(fi);
							}
						}
					}
					odt.setField("ZW"+ n, TList.listToString(fizlistokay, " / ", true));
				} else {
					for(FieldEntry fi : fizlist) {
						odt.setField(fi+ n, (String)null);
					}
				}
			}

			//Prüfe, ob irgendein Weiterhinfeld benötigt wird 
			boolean bAnyField = false;
			for(FieldEntry fi : filist) {
				if(odt.hasField(fi.name + n)) {
					bAnyField = true;
					break;
				}
			}
			//Felder
			if(bAnyField) {

				ArrayList<FieldEntry> weitere = animal.getExtraFields();
				if(weitere!=null) {
					//global, ob zusaetzlich zu den weitdaten den Feldname mit ausgegben wird
					boolean weitinclfield = isExtraFieldsEnabled();

					for(FieldEntry we : weitere) {
						if(we.value==null) {
							odt.setField(we.name + n, (String)null);
							continue;
						}
						String wet = we.value;
						if(weitinclfield && wet!=null && !wet.isEmpty())
							wet = we.name +": "+ wet;
						odt.setField(we.name + n, wet);
					}
				}
			}

			//Ist naechste Seite vorgesehen?
			if(!odt.hasSpace())  break;
			if(nGen+1>=maxGen)  break;

			//Rekursiv Vorfahren: Vater mit "_V", danach Mutter mit "_M"
			fillPedigree(maxGen, odt, animal.getFather(), nGen+1, n +"_V", filist, fizlist);
			animal = animal.getMother(); n += "_M"; nGen++;
		}
	}

	/** Fuellt Deckschein */
	public static void fillMatingCertificate(Pairing pa, boolean withRegistration) {
		if(AnimalRecords.isDog()) {
			ensureExtraFieldsDialog();
			//Deckschein für Hunde hat eigene Vorlagen und Daten

			OdtDocument odt=null;
			if(withRegistration)  odt = DocumentPrinter.openTemplate("Breeder", "Deckschein Hund Anmeldung.odt");
			else  odt = DocumentPrinter.openTemplate("Breeder", "Deckschein Hund.odt");
			if(pa==null || odt==null)  return;

			// The same three header fields come from the same AppActions calls in fillLitterNotice
			// and fillBirdBreedingCertificate.
			odt.setField("Zuechter", AppActions.createMultiDbFolder(CompanyField.name));
			odt.setField("Anschrift", AppActions.getSenderText());
			odt.setField("Kontaktdaten", AppActions.openProgramDatabase());

			// An id stays 0 when its animal is missing, and the extra-field lookups below are then
			// made with id 0.
			int muid=0, huid=0;
			String rfarbe=null, hfarbe=null, mdatGeworfen=null, rrasse=null, hrasse=null, rnam=null, hnam=null, rchipnr=null, hchipnr=null, mzbnr=null, hzbnr=null, besitzerR=null, besitzerH=null;
			if(pa.male!=null) {
				muid = pa.male.id;
				mdatGeworfen = AppActions.formatDate(pa.male.birthDate);
				rnam = pa.male.toString();
				rrasse = pa.male.getBreed();
				rfarbe = pa.male.getColor();
				mzbnr = pa.male.breedbookNr;
				besitzerR = pa.male.getOwnerAddress();
				rchipnr = pa.male.chipNr;
			}
			String idatGeworfen=null;
			if(pa.female!=null) {
				huid = pa.female.id;
				hnam = pa.female.toString();
				hrasse = pa.female.getBreed();
				hfarbe = pa.female.getColor();
				idatGeworfen = AppActions.formatDate(pa.female.birthDate);
				hzbnr = pa.female.breedbookNr;
				besitzerH = pa.female.getOwnerAddress();
				hchipnr = pa.female.chipNr;
			}

			// The breed is written once when both animals share it, for example "X" and "X" give
			// "X". Two different non-empty breeds are joined, so "X" and "Y" give "X / Y". A male
			// breed of null, or one breed empty or missing, gives null.
			String rasse=null;
			if(rrasse!=null && rrasse.equals(hrasse))
				rasse = rrasse;
			else if(rrasse!=null && hrasse!=null && !rrasse.isEmpty() && !hrasse.isEmpty())
				rasse = rrasse+" / "+hrasse;
			odt.setField("Rasse", rasse);
			odt.setField("Ruede", rnam);
			odt.setField("Huendin", hnam);
			odt.setField("Rgeworfen", mdatGeworfen);
			odt.setField("Hgeworfen", idatGeworfen);
			odt.setField("RFarbe", rfarbe);
			odt.setField("HFarbe", hfarbe);
			odt.setField("RChipNr", rchipnr);
			odt.setField("HChipNr", hchipnr);

			odt.setField("RZBNR", mzbnr);
			odt.setField("HZBNR", hzbnr);
			odt.setField("RBesitzer", besitzerR);
			odt.setField("HBesitzer", besitzerH);
			// Values are read by fixed field names from the species table. The two
			// "Gekennzeichnet" names are the ones ensureExtraFieldsDialog offers to create.
			odt.setField("RTranspNr", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Transponder-Nr."));
			odt.setField("RTatNr", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Tat-Nr."));
			odt.setField("RGekWo", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Gekennzeichnet wo"));
			odt.setField("RGekAm", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Gekennzeichnet am"));
			odt.setField("HTranspNr", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Transponder-Nr."));
			odt.setField("HTatNr", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Tat-Nr."));
			odt.setField("HGekWo", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Gekennzeichnet wo"));
			odt.setField("HGekAm", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Gekennzeichnet am"));

			//Deckdatum
			odt.setField("Deckdatum", AppActions.formatDate(pa.deckDate));

			odt.setField("Datum", AppActions.formatDate(Calendar.getInstance()));
			odt.saveAs("Deckschein");
			return;
		}

		//Normaler Deckschein für alle anderen Tierarten
		Animal bdm = pa.male;
		Animal bdw = pa.female;
		// The generic mating certificate needs both animals. If either is missing, a warning is
		// shown and no template is opened.
		if(!(bdm != null && bdw != null))  {
			MessageBox.warn("Daten der beiden Tiere nicht komplett.");
			return;
		}

		OdtDocument odt;
		if( (odt=DocumentPrinter.openTemplate("Breeder", "Deckschein.odt"))==null )  return;

		odt.setField("VATER", bdm.name);
		odt.setField("MUTTER", bdw.name);
		odt.setField("NR_VATER", bdm.breedbookNr);
		odt.setField("NR_MUTTER", bdw.breedbookNr);
		odt.setField("VATER_FARBE", bdm.getColor());
		odt.setField("MUTTER_FARBE", bdw.getColor());
		odt.setField("VATER_HAARTYP", bdm.getHairType());
		odt.setField("MUTTER_HAARTYP", bdw.getHairType());
		odt.setField("GEBOREN_VATER", AppActions.formatDate(bdm.birthDate));
		odt.setField("GEBOREN_MUTTER", AppActions.formatDate(bdw.birthDate));
		odt.setField("RASSE_VATER", bdm.getBreed());
		odt.setField("RASSE_MUTTER", bdw.getBreed());
		odt.setField("CHIPNR_VATER", bdm.chipNr);
		odt.setField("CHIPNR_MUTTER", bdw.chipNr);
		odt.setField("DECKDATUM", AppActions.formatDate(pa.deckDate));
		odt.setField("BESITZER_VATER", bdm.getOwnerAddress());
		odt.setField("BESITZER_MUTTER", bdw.getOwnerAddress());
		odt.saveAs("Deckschein");
	}

	/** Fuellt Bestandsliste bzw. Tierliste
	 *    @param tierliste  List of animal IDs */
	public static void printAnimalList(ArrayList<Integer> tierliste, File FormatTabelle) {
		if(tierliste==null || tierliste.isEmpty()) {
			AppActions.showMessage("Bestandsliste drucken", "Keine Tiere vorhanden.");
			return;
		}

		OdtDocument odt;
		if( (odt=DocumentPrinter.openTemplate(FormatTabelle))==null )  return;

		odt.selectTable("NR, CHIPNR, RN-NR, NAME, RASSE, GESCHL");
		for(Integer ete : tierliste) {
			Animal an = AnimalRecords.findAnimal(ete);
			if(an==null)  continue;

			odt.setCell("NAME", an.name);
			odt.setCell("NAME_RN", an.toString());
			odt.setCell("NR", an.breedbookNr);
			odt.setCell("RN-NR", an.registrationNr);
			odt.setCell("RUFNAME", an.registrationNr);
			odt.setCell("CHIPNR", an.chipNr);
			odt.setCell("FARBE", an.getColor());
			odt.setCell("HAARTYP", an.getHairType());
			odt.setCell("RASSE", an.getBreed());
			odt.setCell("GEBOREN", AppActions.formatDate(an.birthDate));
			odt.setCell("GESTORBEN", AppActions.formatDate(an.deathDate));

			Animal m = an.getMother();
			// With no parent record, an empty Animal stands in, so the parent cells get its
			// default values instead of failing.
			if(m==null)  m = new Animal(); //damit keine Nullpointer
			odt.setCell("MUTTER", m.getDisplayName());
			odt.setCell("CHIPNR_M", m.chipNr);
			odt.setCell("NR_M", m.breedbookNr);
			Animal v = an.getFather();
			if(v==null)  v = new Animal(); //damit keine Nullpointer
			odt.setCell("VATER", v.getDisplayName());
			odt.setCell("CHIPNR_V", v.chipNr);
			odt.setCell("NR_V", v.breedbookNr);

			odt.setCell("GESCHL, GESCHLECHT", AnimalRecords.getSexLabel(an.sex));

			// Merkmale, Nachkommen
			if(odt.hasColumn("MERKMALE"))  odt.setCell("MERKMALE", an.getFeatures());
			if(odt.hasColumn("NACHKOMMEN"))  odt.setCell("NACHKOMMEN", an.getOffspringText(false));
			if(odt.hasColumn("NACHK_GESCHL"))  odt.setCell("NACHK_GESCHL", an.getOffspringText(true));

			odt.setCell("BESITZER", an.getOwnerName());
			odt.setCell("ZUECHTER", an.getBreederName());
			odt.setCell("BESITZER_ANSCHRIFT", an.getOwnerAddress());
			odt.setCell("ZUECHTER_ANSCHRIFT", an.getBreederAddress());
			//Vorbesitzer
			if(odt.hasColumn("VORBESITZER, VORBESITZER_ANSCHRIFT")) {
				Contact vbs = AppActions.loadContact(an.previousOwnerId);
				if(vbs!=null) {
					odt.setCell("VORBESITZER", vbs.describe(false, false));
					odt.setCell("VORBESITZER_ANSCHRIFT", vbs.getAddressText(0, 0));
				}
			}

			odt.setCell("ABGABE", AppActions.formatDate(an.disposalDate));
			odt.setCell("KAUF", AppActions.formatDate(an.purchaseDate));

			odt.setCell("BEMERKUNGEN", an.remarks);

			//Groesse und Gewicht
			if(odt.hasColumn("GROESSE, GEWICHT")) {
				// The size and weight cells come from the latest weight record only, and both stay
				// unset when there is none.
				Weight wei = Weight.findLatest(an.id);
				if(wei!=null) {
					odt.setCell("GROESSE", NumberFormatter.formatFixed((Object)wei.size, -1));
					odt.setCell("GEWICHT", NumberFormatter.formatFixed((Object)wei.weight, -1));
				}
			}

			//"Weitere Daten" des Tiers
			for(FieldEntry fi : an.getExtraFields()) {
				odt.setCell(fi.name, fi.value);
			}

			//extra_field "breed_value"
			for(FieldEntry fi : ExtraFieldStore.loadFields(AnimalRecords.getZuchtwertTable(), an.id)) {
				odt.setCell(fi.name, fi.value);
			}

			//Flugsport
			if(AnimalRecords.isHomingPigeon()) {
				odt.setCell("FLUEGE", ""+ ConsoleListener.countFlights(an.id));
				odt.setCell("FLUGKM", NumberFormatter.formatFixed(ConsoleListener.totalFlightKm(an.id), 0));
			}

			// ITO / AVK
			if(odt.hasColumn("IK, AVK")) {
				IkAvkValues iava = new IkAvkValues();
				iava.load(an);
				odt.setCell("IK", iava.getIk());
				odt.setCell("AVK", iava.getAvk());
			}

			// The photo is added as a cell image only when the animal has one.
			File foto = an.getPhoto(true);  if(foto!=null)  odt.setCellImage("Foto", foto);

			odt.nextRow();
		}
		odt.endTable();
		odt.saveAs("Tier-Liste");
	}

	/** Fuellt Kassenbuch Auswertung mit Einnahmen und Ausgaben */
	public static void fillCashbook(Calendar zeitVon, Calendar zeitBis, JXTable table1, JXTable table2, double sumEinnahmen, double sumAusgaben, String text) {
		String OdtDir = "Breeder";
		// The template folder switches to "Trainer" when the product short name matches, and stays
		// "Breeder" otherwise.
		if(Main.getProductInfo().matchesShortName("Trainer"))  OdtDir = "Trainer";

		OdtDocument odt;
		if( (odt=DocumentPrinter.openTemplate(OdtDir, "Kassenbuch Auswertung.odt"))==null )  return;

		String zeitraum=null;
		// The period text is written only when both dates are given. Otherwise ZEITRAUM receives
		// null.
		if(zeitVon!=null && zeitBis!=null) zeitraum=AppActions.formatDate(zeitVon) +" - "+AppActions.formatDate(zeitBis);
		odt.setField("ZEITRAUM", zeitraum);

		odt.selectTable("KAT_EIN");

		int anz = table1.getRowCount();
		if(table2.getRowCount() > anz)  anz = table2.getRowCount();
		for(int zeile=0; zeile<anz; zeile++) {
			String kat = null, bet = null;

			//Spalte 1+2: Einnahmen
			try {
				// A row past the end of the table or a failed cast throws an exception, which is
				// caught. The category may already be set when the amount fails, so a row can show
				// a category without an amount.
				kat = (String)table1.getValueAt(zeile, 0);
				bet = NumberFormatter.formatFixed((double)table1.getValueAt(zeile, 1), 2);
			} catch(Exception ex) {
				// nicht eingetragene Tabellenzeile
			}
			odt.setCell("KAT_EIN", kat);
			odt.setCell("BET_EIN", bet);

			// Reset so income values cannot carry over into the expense cells when the second
			// lookup fails.
			kat = null;
			bet = null;

			//Spalte 3+4: Ausgaben
			try {
				kat = (String)table2.getValueAt(zeile, 0);
				bet = NumberFormatter.formatFixed((double)table2.getValueAt(zeile, 1), 2);
			} catch(Exception ex) {}
			odt.setCell("KAT_AUS", kat);
			odt.setCell("BET_AUS", bet);

			odt.nextRow();
		}

		odt.endTable();
		odt.setField("SUM_EIN", NumberFormatter.formatFixed(sumEinnahmen, 2));
		odt.setField("SUM_AUS", NumberFormatter.formatFixed(sumAusgaben, 2));
		// SUM receives the caller's text, not a value computed from the two totals.
		odt.setField("SUM", text);
		odt.saveAs("Kassenbuch Auswertung");
	}

	/** Fragt (nur bei Hunden) nach, ob die fuer Deckscheine und Wurfmeldungen benoetigten Zusatzfelder angelegt werden sollen */
	private static void ensureExtraFieldsDialog() {
		if(!AnimalRecords.isDog())  return;

		String dontAskKey = "DeckUndWurfscheinFelderNichtNachfragen";
		boolean dontAsk = Settings.getGlobalBoolean(dontAskKey, false);
		if(dontAsk)  return;

		String[] fields = new String[] { "Gekennzeichnet wo", "Gekennzeichnet am" };
		StringBuilder msgStr = new StringBuilder("Auf den Deckscheinen und Wurfmeldungen werden folgende zus\u00e4tzliche Felder verwendet:\n");
		for(String feld : fields) {
			msgStr.append(feld + "\n");
		}
		msgStr.append("Sollen diese Felder jetzt f\u00fcr den Tierbestand unter \"weitere Daten\" angelegt werden?");

		boolean ok = MessageBox.confirm(msgStr.toString());
		if(ok) {
			for(String feld : fields) {
				// The lookup with id 0 finds an existing definition by name, so a field that
				// already exists is not created twice.
				FieldEntry fi = ExtraFieldStore.findField(AnimalRecords.species, 0, feld);
				if(fi==null) { //vermeide doppelte Felder
					ExtraFieldStore.createField(-1, AnimalRecords.species, feld);
				}
			}
			MessageBox.info("Die Felder wurden angelegt.\nDie zugeh\u00f6rigen Daten k\u00f6nnen im Tierbestand unter \"weitere Daten\" f\u00fcr jedes Tier eingegeben werden und werden zuk\u00fcnftig in den Deckscheinen und Wurfmeldungen genutzt.");
			Settings.saveValue(dontAskKey, true);
		} else {
			if(!ok)  ok = MessageBox.confirm("Soll dieser Hinweis zuk\u00fcnfig weiterhin angezeigt werden?");
			// Declining the follow-up question also stores don't-ask, so the hint is not shown
			// again.
			if(!ok)  Settings.saveValue(dontAskKey, true); //Hinweis nicht erneut anzeigen
		}
	}

	/** Fuellt Wurfmeldung Hund */
	public static void fillLitterNotice(Pairing pairing) {
		// The field prompt runs before the template and the pairing are checked, so it can appear
		// even when nothing is printed.
		ensureExtraFieldsDialog(); //evtl. benoetigte Felder anlegen
		OdtDocument odt = DocumentPrinter.openTemplate("Breeder", "Wurfmeldung Hund.odt");
		if(pairing==null || odt==null)  return;

		odt.setField("Zuechter", AppActions.createMultiDbFolder(CompanyField.name));
		odt.setField("Anschrift", AppActions.getSenderText());
		odt.setField("Kontaktdaten", AppActions.openProgramDatabase());
		odt.setField("Zuchtort", pairing.breedingPlace);

		int muid=0, huid=0;
		String rfarbe=null, hfarbe=null, mdatGeworfen=null, rrasse=null, hrasse=null, rnam=null, hnam=null;
		String rchipnr=null, hchipnr=null;
		if(pairing.male!=null) {
			muid = pairing.male.id;
			mdatGeworfen = AppActions.formatDate(pairing.male.birthDate);
			rnam = pairing.male.toString();
			rchipnr = pairing.male.chipNr;
			rrasse = pairing.male.getBreed();
			rfarbe = pairing.male.getColor();
		}
		String idatGeworfen = null;
		if(pairing.female!=null) {
			huid = pairing.female.id;
			hnam = pairing.female.toString();
			hchipnr = pairing.female.chipNr;
			hrasse = pairing.female.getBreed();
			hfarbe = pairing.female.getColor();
			idatGeworfen = AppActions.formatDate(pairing.female.birthDate);
		}

		String rasse=null;
		if(rrasse!=null && rrasse.equals(hrasse))
			rasse = rrasse;
		else if(rrasse!=null && hrasse!=null && !rrasse.isEmpty() && !hrasse.isEmpty())
			rasse = rrasse +" / "+ hrasse;
		odt.setField("Rasse", rasse);
		odt.setField("Ruede", rnam);
		odt.setField("Huendin", hnam);
		odt.setField("Rgeworfen", mdatGeworfen);
		odt.setField("Hgeworfen", idatGeworfen); //Huendin geworfen
		odt.setField("RFarbe", rfarbe);
		odt.setField("HFarbe", hfarbe);
		odt.setField("RChipNr", rchipnr);

		odt.setField("RTatNr", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Tat-Nr."));
		odt.setField("RGekWo", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Gekennzeichnet wo"));
		odt.setField("RGekAm", ExtraFieldStore.getValue(AnimalRecords.species, muid, "Gekennzeichnet am"));
		odt.setField("HTranspNr", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Transponder-Nr."));
		odt.setField("HChipNr", hchipnr);
		odt.setField("HTatNr", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Tat-Nr."));
		odt.setField("HGekWo", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Gekennzeichnet wo"));
		odt.setField("HGekAm", ExtraFieldStore.getValue(AnimalRecords.species, huid, "Gekennzeichnet am"));

		//Geschwister
		boolean onlyliving = true;
		// Only living siblings are listed. They are matched by both parents and the litter date of
		// the pairing.
		ArrayList<Animal> geschwister = AnimalRecords.findSiblings(pairing.male, pairing.female, pairing.litterDate, onlyliving);
		//section RH
		odt.selectTable("RH");
		if(geschwister!=null) {
			for(Animal an : geschwister) {
				if(an==null)  continue;
				odt.setCell("Rufname", an.registrationNr);
				odt.setCell("Name", an.name);
				odt.setCell("ZBNr, Nr", an.breedbookNr);
				odt.setCell("Besitzer", an.getOwnerName());
				odt.setCell("Besitzer_Anschrift", an.getOwnerAddress());
				odt.setCell("Chipnr", an.chipNr);

				String rh = null;
				// Sex code 1 writes "R" and 2 writes "H". Any other code leaves the cell null.
				if(an.sex==1)  rh = "R"; //Ruede
				else if(an.sex==2)  rh = "H"; //Huendin
				odt.setCell("RH", rh);

				odt.setCell("TranspNr", ExtraFieldStore.getValue(AnimalRecords.species, an.id, "TranspNr"));
				odt.setCell("Farbe", an.getColor());

				String geworfen = AppActions.formatDate(an.birthDate);
				String zeit = AppActions.formatTime(an.birthDate);
				// The birth time is appended unless it formats as "00:00", giving for example the
				// date followed by " / 14:30".
				if(!zeit.equals("00:00"))  geworfen += " / "+ zeit;
				odt.setCell("geworfen", geworfen);
				odt.nextRow();
			}
		}
		odt.endTable();

		odt.setField("Deckdatum", AppActions.formatDate(pairing.deckDate));
		odt.setField("Wurfdatum", AppActions.formatDate(pairing.litterDate));
		odt.setField("Datum", AppActions.formatDate(Calendar.getInstance()));
		odt.saveAs("Wurfmeldung");
	}

	/** Vogelzucht: Zuchtscheindruck */
	public static void fillBirdBreedingCertificate(Pairing pair) {
		if(pair==null)  return;

		OdtDocument odt;
		if( (odt=DocumentPrinter.openTemplate("Breeder", "Zuchtschein Vogel.odt"))==null )  return;

		odt.setField("Zuechter", AppActions.createMultiDbFolder(CompanyField.name));
		odt.setField("Anschrift", AppActions.getSenderText());
		odt.setField("Kontaktdaten", AppActions.openProgramDatabase());
		odt.setField("Zuchtort", pair.breedingPlace);

		String mnam=null, mringnr=null, mfarbe=null, mrasse=null, mbem=null;
		String wnam=null, wringnr=null, wfarbe=null, wrasse=null, wbem=null;
		if(pair.male!=null) {
			mnam = pair.male.name;
			mringnr = pair.male.registrationNr;
			mfarbe = pair.male.getColor();
			mrasse = pair.male.getBreed();
			mbem = pair.male.remarks;
		}
		if(pair.female!=null) {
			wnam = pair.female.name;
			wringnr = pair.female.registrationNr;
			wfarbe = pair.female.getColor();
			wrasse = pair.female.getBreed();
			wbem = pair.female.remarks;
		}

		odt.setField("MName", mnam);
		odt.setField("WName", wnam);
		odt.setField("MRingNr", mringnr);
		odt.setField("WRingNr", wringnr);
		odt.setField("MFarbe", mfarbe);
		odt.setField("WFarbe", wfarbe);
		odt.setField("MRasse", mrasse);
		odt.setField("WRasse", wrasse);
		odt.setField("MBemerkungen", mbem);
		odt.setField("WBemerkungen", wbem);

		odt.setField("Zuchtbeginn", AppActions.formatDate(pair.deckDate));
		odt.setField("Gelege", pair.clutch);
		odt.setField("Datum", AppActions.formatDate(Calendar.getInstance()));

		//Brutsaison records for pair
		ArrayList<Egg> eilist = AnimalRecords.loadBreedingRecords(pair.id);
		if(eilist!=null) {
			int anzeier = 0;
			odt.selectTable("Eiablage");
			for(Egg ei : eilist) {
				anzeier++;
				odt.setCell("Eiablage", AppActions.formatDate(ei.layDate));
				odt.setCell("Nr", ""+anzeier);
				odt.setCell("Bezeichnung", ei.name);
				odt.setCell("Schlupf", AppActions.formatDate(ei.hatchDate));
				odt.setCell("Bemerkungen", ei.remarks);

				//Ringnr.
				Animal an = AnimalRecords.findAnimal(ei.animalId);
				String ringnr=null;
				if(an!=null)  ringnr = an.registrationNr;
				odt.setCell("RingNr", ringnr);
				odt.nextRow();

			}
			odt.endTable();
		}

		odt.saveAs("Zuchtschein");
		return;
	}

	public static void setPedigreeGenerations(int gen) {
		// Values of zero or below are ignored and leave both the cache and the stored setting
		// unchanged.
		if(gen<=0)  return;
		pedigreeGenerations = gen;
		Settings.saveValue("GenerationenAhnentafel", gen);
	}

	/**
	 * Stores the choice and updates the cache at once, so isExtraFieldsEnabled does not read the
	 * setting again.
	 */
	public static void setExtraFieldsEnabled(boolean enable) {
		Settings.saveValue("WeitereDatenInklFeldnamen", enable);
		if(enable)  extraFieldsEnabled = 1;
		else  extraFieldsEnabled = 0;
	}

	public static boolean isExtraFieldsEnabled() {
		if(extraFieldsEnabled==-1) {
			// Defaults to true when no setting is stored.
			boolean b = Settings.getGlobalBoolean("WeitereDatenInklFeldnamen", true);
			if(b)  extraFieldsEnabled=1; else extraFieldsEnabled=0;
		}
		if(extraFieldsEnabled==1)  return true;
		return false;
	}

	public static int getPedigreeGenerations() {
		if(pedigreeGenerations>0)  return pedigreeGenerations;

		// The setting is read as text and converted to an integer. Any result of 0 or less falls
		// back to 6, and that fallback is cached as well.
		String genStr = Settings.getStringOrDefault("GenerationenAhnentafel", true);
		int gen = NumberFormatter.toInt(genStr);
		if(gen<=0)  gen = 6;
		pedigreeGenerations = gen;
		return gen;
	}

	/** Fuegt alle fuer dieses Tier bekannten Wuerfe als Mutter- oder Vatertier ein
	 *    @param animal  mother or father */
	private static void fillLitterList(OdtDocument odt, Animal animal) {
		if(odt==null || animal==null)  return;
		String section = "ZL_mit";
		if(!odt.selectTable(section))  return;

		String shouldBe = null;

		QueryBuilder selb = new QueryBuilder("TIER_HAUPT");
		if(animal.sex == 2) { //nur Mutteransicht
			shouldBe = "id_vater"; //Spalte mit dem anderen Elterntier
			selb.addCondition("id_mutter", "=", animal.id);
			selb.groupBy("geschlecht, geboren, "+shouldBe);
			selb.addCondition(shouldBe +" IS NOT null", false);
		}
		else if(animal.sex == 1) { //nur Vateransicht
			shouldBe = "id_mutter";
			selb.addCondition("id_vater", "=", animal.id);
			selb.groupBy("geschlecht, geboren, "+shouldBe);
			selb.addCondition(shouldBe +" IS NOT null", false);
		}
		else {
			//Anderes Geschlecht? => keine ZuchtbuchListe unten eintragen
			return;
		}

		// Rows without a birth date or with sex 0 are excluded, so each group has a date and a sex
		// of 1 or 2.
		selb.addCondition("geboren IS NOT null", false);
		selb.addCondition("geschlecht!=0", false);
		selb.orderBy("geboren, geschlecht");

		//Anzahl Tiere je Geschlecht, Geburtsdatum und anderem Elterntier
		String sql = selb.buildSelect("geschlecht, geboren, count(id) as anzahl, "+ shouldBe);
		System.out.println(sql);

		QueryResult rs = Main.getDatabase();
		rs.runStatement(sql);

		//Filter: eltern, datum
		int eltern=0, anz=0, anzm=0;
		LocalDate datum=null;
		// The rows arrive ordered by date and then by sex. For example, a mother with rows (1, D1,
		// 3, father 7) and (2, D1, 2, father 7) ends up with anzm=3 and anz=2, and one row "father
		// 7's name, D1, 3 / 2" is written when the next group starts or after the loop.
		while(rs.next2()) {
			int eltern2 = rs.getIntValue(shouldBe);

			Calendar datum2 = rs.getCalendarDate("geboren");
			// Dates are compared as LocalDate, that is by day.
			LocalDate datum2b = TCal.toLocalDate(datum2);

			//Wenn neues Elterntier bzw. anderes Wurfdatum, fuelle aktuelle Liste und initialisiere neu
			if( (eltern!=0 && eltern!=eltern2) || (datum!=null && !datum.isEqual(datum2b)) ) {

				//gib gespeichertes Elterntier aus
				Animal mu = AnimalRecords.findAnimal(eltern);
				if(mu!=null) {
					String anzahlStr = anzm +" / "+ anz;
					dotw(odt, mu.getDisplayName(), TCal.toString(datum), anzahlStr);
				}
				// Counts reset only when a litter closes. Within a litter, each sex has one
				// grouped row, which sets its count directly.
				anzm=0; anz=0;
			}
			eltern = eltern2; datum = datum2b;
			int r = rs.getIntValue("geschlecht");
			if(r == 1)anzm = rs.getIntValue("anzahl");
			else if(r == 2)anz = rs.getIntValue("anzahl");
		}
		// The last litter has no following row to trigger it, so it is written after the loop.
		Animal mu = AnimalRecords.findAnimal(eltern);
		if(mu!=null) {
			String anzahlStr = anzm +" / "+ anz;
			dotw(odt, mu.getDisplayName(), TCal.toString(datum), anzahlStr);
		}

		odt.endTable();
	}

	/**
	 * Writes one ZL_mit row and moves to the next one. It also prints the values to standard
	 * output.
	 */
	private static void dotw(OdtDocument odt, String m, String datum, String anz) {
			odt.setCell("ZL_mit", m);
			odt.setCell("ZL_Datum", datum);
			odt.setCell("ZL_Anzahl", anz);
			System.out.println(m +"    "+ anz +"    "+ datum);
			odt.nextRow();
	}

	/** Uses animal.getSiblings() */
	private static void fillSiblings(OdtDocument odt, Animal animal) {
		if(odt==null || animal==null)  return;
		if(!odt.hasField("Geschwister"))  return;
		ArrayList<Animal> list = animal.getSiblings();
		if(TList.isEmpty(list))  return;

		TextBuilder sb = new TextBuilder();
		for(Animal sibling : list) {
			sb.appendLine(sibling.getDisplayName());
			sb.appendPrefixedLine("Zb.Nr: ", sibling.breedbookNr);
			sb.appendLine("");
		}
		odt.setField("Geschwister", sb.toString());
	}
}
