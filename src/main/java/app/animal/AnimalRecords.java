/*
 * Holds the selected species as shared static state, and offers static helpers around the
 * TIER_HAUPT animal table for that species. loadSpecies, usually through initSpecies, sets species
 * and the sex labels; the species checks, table-name builders, queries, saveAnimal and
 * exportAnimals all read them. Each query method builds SQL with QueryBuilder and hands it to
 * queryAnimals, which turns every result row into an Animal. Settings hold per-species values such
 * as the default species, sex labels and gestation period. They also hold the flags behind the
 * one-time chip-number wizard and the upgrade and trial popup.
 */
package app.animal;

import Control.AppStartup;
import Control.Edition;
import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Control.database.Settings;

import Tools.QueryBuilder;
import Tools.dates.DateShifter;
import Tools.dialogs.ProgressDialog;
import Tools.dialogs.SelectionDialog;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.dialogs.MessageBox;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

import app.actions.AppActions;
import app.dialogs.SpeciesSelectDialog;
import app.export.CsvWriter;
import app.livestock.Achievement;
import app.livestock.Animal;
import app.livestock.Egg;
import app.livestock.Pairing;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import system.tools.TString;

public final class AnimalRecords {
	
	/**
	 * Stays null until loadSpecies assigns it. Most methods compare against it or append it to
	 * table and setting names, so it must be set before they are used.
	 */
	public static String species = null; //die selektierte Tierart
	/**
	 * Only isUnregistered reads this, and nothing in this class changes it from 1.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static int statusLevel = 1; //Edition, die von der selektierten Tierart benötigt wird
	/**
	 * Only initSpecies sets this to true, and only when the startup ini file supplies a species.
	 */
	public static boolean preselectedSpecies = false; //gibt an, ob die Tierart beim Programmstart per Ini-Datei geladen wurde
	
	//Artenschutz-Einstellung
	public static boolean speciesProtection = false;
	
	/**
	 * The settings key is this prefix plus the species, e.g. "TragzeitPferd".
	 */
	private static String gestationPeriodKey = "Tragzeit";
	/**
	 * -1 means not loaded yet. getGestationPeriod fills it on first use, and setGestationPeriod
	 * updates it. The cache is shared across species.
	 */
	private static int cachedGestationPeriod = -1;

	/**
	 * Half-width of the birth date window in findSiblings. With 5 and a date of the 10th, animals
	 * born from the 5th to the 15th match.
	 */
	public static int birthDateToleranceDays = 5;
	
	private static final String helpFolder = Main.getUserDir()+"help/";
	
	//Bezeichnungen für Geschlecht
	public static String unknownLabel = "unbekannt"; //diese Bezeichnung wird verwendet, wenn das Geschlecht nicht definiert ist
	public static String femaleLabel = "weiblich";
	public static String maleLabel = "männlich";
	/**
	 * getSexLabel uses this only for sex id 3, and only when the species is "Pferd".
	 */
	public static String geldingLabel = "Wallach";
	
	
	//ermittelt den Bestandstyp für die selektierte Tierart
	public static String getStockLabel() {
		// Checks run top to bottom, and the first matching group decides the suffix. For example,
		// "Brieftaube" gives "BestandVogel", while an unlisted species gives plain "Bestand".
		final String sBestand = "Bestand";
		
		if(TString.equals(species, false, "Pferd")) return sBestand+"Pferd";
		if(TString.equals(species, false, "Taube", "Brieftaube")) return sBestand+"Vogel";
		if(TString.equals(species, false, "Hund")) return sBestand+"Hund";
		if(TString.equals(species, false, "Katze")) return sBestand+"Katze";
		if(TString.equals(species, false, "Ziervogel")) return sBestand+"Ziervogel";
		if(TString.equals(species, false, "Kaninchen")) return sBestand+"Kaninchen";
		if(TString.equals(species, false, "Schlangen", "Sonstige Reptilien")) return sBestand+"Reptilien";
		if(TString.equals(species, false, "Ziege")) return sBestand+"Ziege";
		if(TString.equals(species, false, "Rind")) return sBestand+"Rind";
		if(TString.equals(species, false, "Schwein")) return sBestand+"Schwein";
		if(TString.equals(species, false, "Maus")) return sBestand+"Maus";
		if(TString.equals(species, false, "Schaf")) return sBestand+"Schaf";
		if(TString.equals(species, false, "Chinchilla")) return sBestand+"Chinchilla";
		if(TString.equals(species, false, "Rassegeflügel", "Sonstige Geflügel")) return sBestand+"Gefluegel";
		if(TString.equals(species, false, "Schlangen", "Schlangen (Ovoviviparie)")) return sBestand+"Schlange";
		
		return sBestand;
	}
	
	public static boolean isHorse() {
		if(species.equals("Pferd")) return true;
		return false;
	}
	
	public static boolean isDog() {
		if(species.equals("Hund")) return true;
		return false;
	}
	
	public static boolean isCat() {
		if(species.equals("Katze")) return true;
		return false;
	}
	
	public static boolean isHomingPigeon() {
		if(species.equals("Brieftaube")) return true;
		return false;
	}
	
	/**
	 * Five species count as birds here. isMammal, the CSV column headers and getStockLabel's
	 * grouping depend on this list.
	 */
	public static boolean isBird() {
		if(species.equals("Taube")) return true;
		if(species.equals("Brieftaube")) return true;
		if(species.equals("Rassegeflügel")) return true;
		if(species.equals("Ziervogel")) return true;
		if(species.equals("Sonstige Geflügel")) return true;
		return false;
	}
	
	//ermittelt, ob die selektierte Tierart ein Säugetier ist
	public static boolean isMammal() {
		if(species == null) return true;
		if(isBird()) return false;
		boolean fish =
			species.equals("Schlangen") ? true :
			species.equals("Sonstige Reptilien") ? true :
			species.equals("Fische") ? true : false;
		if(fish) return false;
		return true;
	}
		
	//ermittelt die Auswahlwerte für Combo-Boxen, die eine Liste von Geschlechtern anbieten
	public static ArrayList<ComboBoxUtil> getSexOptions() {
		return buildSexOptions(null);
	}
	
	/**
	 * An optional first entry with id -1 carries nullValue, e.g. for an "all" choice. After it
	 * come ids 0 to 3, but only those getSexLabel names. Id 0 yields no entry, so unknownLabel
	 * never appears. For a horse with nullValue "alle", this gives -1 alle, 1 Hengst, 2 Stute, 3
	 * Wallach.
	 */
	public static ArrayList<ComboBoxUtil> buildSexOptions(String nullValue) {
		ArrayList<ComboBoxUtil> options = new ArrayList<>();
		if(nullValue != null) options.add(new ComboBoxUtil(-1, nullValue));
		
		for(int i = 0; i < 4; ++i) {
			String label = getSexLabel(i);
			if(label != null) options.add(new ComboBoxUtil(i, label));
		}
		
		return options;
	}
	
	/**
	 * Sex ids are 1 male and 2 female. Id 3 is a gelding, but only for horses. Every other id,
	 * including 0, returns null.
	 */
	public static String getSexLabel(int id) {
		if(id == 1) return maleLabel;
		if(id == 2) return femaleLabel;
		if(id == 3 && isHorse())
			return geldingLabel;
		
		return null;
	}
	
	/**
	 * Builds "id IN (3,7,9)" from the list. An empty or null list becomes "id IN (null)", which
	 * matches no row in SQL, so nothing is updated. With reason null, stornogrund is left
	 * untouched. Otherwise the escaped reason is written next to aktiv.
	 */
	public static void setActiveWithReason(ArrayList<Integer> ids, boolean activate, String reason) {
		QueryResult result = Main.getCachedDatabase();
		QueryBuilder query = new QueryBuilder();
		StringBuffer where = new StringBuffer("id IN (");
		
		if(ids != null && !ids.isEmpty()) {
			Iterator<Integer> iterator = ids.iterator();

			while(iterator.hasNext()) {
				where.append(iterator.next().intValue());

				if(iterator.hasNext()) where.append(",");
			}
		}
		else
			where.append("null");
		
		where.append(")");
		query.addCondition(where.toString(), false);
		
		int value = activate?1:0;
		String cancelReason = "";
		
		if(reason != null) cancelReason = ", stornogrund='"+QueryResult.escape(reason)+"' ";
		
		result.setSql("UPDATE TIER_HAUPT SET aktiv="+value+cancelReason+" WHERE "+
				query.build());
		result.executeSql();
	}
	
	/**
	Sucht über die Tiernummer nach ID
	Returns -1 if not found and -2 if more than one animal matches  */
	public static int findIdByNr(String nr) {
		QueryResult result = Main.getCachedDatabase();
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		builder.addCondition("NR", "=", nr);
		result.runStatement(builder.buildSelect("ID"));
		
		int animalId = -1;
		int count = 0;
		
		while(result.next2()) {
			if(count > 0) return -2; //multiple animals found
			
			animalId = result.getIntValue("ID");
			++count;
		}
		
		return animalId;
	}
	
	/**
	Sucht über den Namen nach ID
	Returns -1 if not found and -2 if more than one animal matches  */
	public static int findIdByName(String name) {
		QueryResult result = Main.getCachedDatabase();
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		builder.addCondition("NAME", "=", name);
		result.runStatement(builder.buildSelect("ID"));
		
		int animalId = -1;
		int count = 0;
		
		while(result.next2()) {
			if(count > 0) return -2; //multiple animals found
			
			animalId = result.getIntValue("ID");
			++count;
		}
		
		return animalId;
	}
	
	//Speichert die Eltern für ein Tier in die Datenbank
	public static void setParents(int childId, int fatherId, int motherId) {
		QueryResult db = Main.getCachedDatabase();
		
		if(fatherId > 0 && motherId > 0)
			db.runStatement("UPDATE TIER_HAUPT SET ID_VATER="+fatherId+
				", ID_MUTTER="+motherId+" WHERE ID="+childId);
		else if(fatherId > 0)
			db.runStatement("UPDATE TIER_HAUPT SET ID_VATER="+fatherId+
					" WHERE ID="+childId);
		else if(motherId > 0)
			db.runStatement("UPDATE TIER_HAUPT SET ID_MUTTER="+motherId+
					" WHERE ID="+childId);
	}
	
	//ermittelt ein zum uebergebenen Animal passendes Elternteil
	public static ArrayList findParentCandidates(Animal child) {
		//-- Determine the relevant field
		String column;
		
		// The child's sex picks the column: 1 or 3 searches ID_VATER, and 2 searches ID_MUTTER.
		// Any other sex returns null instead of a list. Candidates must be of the selected species
		// and have that column null or 0. When set, the child's birth and death dates bound
		// GEBOREN from below and from above.
		if(child.sex == 1 || child.sex == 3)
			column = "ID_VATER";
		else if(child.sex == 2)
			column = "ID_MUTTER";
		else
			return null;
		
		//-- Build query
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		builder.addCondition("TIERART", "=", species);
		builder.addCondition(column+" IS NULL OR "+column+"=0", true);
		
		//-- Add date conditions
		if(child.birthDate != null)
			builder.addCondition("GEBOREN", ">=", child.birthDate);
		
		if(child.deathDate != null)
			builder.addCondition("GEBOREN", "<=", child.deathDate);
		
		//-- execute and return result
		System.out.println(builder.build());
		return queryAnimals(builder.build());
	}
	
	//ermittelt eine Liste von Gelegeinformationen zu einem Paarungssatz
	public static ArrayList loadBreedingRecords(int recordId) {
		return Egg.findByPairing(recordId);
	}
	
	//ermittelt Tiere mit den selektierten Eltern, deren Geboren-Datum innerhalb eines bestimmten Bereichs liegt
	public static ArrayList findSiblings(Animal father, Animal mother, Calendar date, boolean sortGenderFirst) {
		// Returns null, not an empty list, when either parent or the date is missing.
		if(father == null || mother == null || date == null) return null;
		
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		builder.addCondition("id_vater", "=", father.id);
		builder.addCondition("id_mutter", "=", mother.id);
		// Both bounds are inclusive and lie birthDateToleranceDays before and after date.
		builder.addCondition("GEBOREN", ">=", DateShifter.shift(date, -birthDateToleranceDays, Calendar.DATE));
		builder.addCondition("GEBOREN", "<=", DateShifter.shift(date, birthDateToleranceDays, Calendar.DATE));
		
		//-- Determine sort order
		String sort = "NAME, RUFNAME";
		
		// The result is "GESCHLECHT, NAME, RUFNAME ASC". ASC binds only to RUFNAME, and the other
		// columns sort in SQL's default ascending order.
		if(sortGenderFirst) sort = "GESCHLECHT, "+sort;
		sort += " ASC";
		builder.orderBy(sort);
		
		//-- Execute
		return queryAnimals(builder.build());
	}
	
	//ermittelt alle lebenden, aktiven Tiere der selektierten Tierart
	public static ArrayList getAliveAnimals(boolean activeOnly) {
		// Living means no death date. activeOnly adds AKTIV=1, and only the selected species is
		// searched.
		QueryBuilder query = new QueryBuilder("TIER_HAUPT");
		query.addCondition("TIERART", "=", species);
		query.addCondition("GESTORBEN IS NULL", false);
		
		if(activeOnly)
			query.addCondition("AKTIV=1", false);
		return queryAnimals(query.build());
	}
	
	//ermittelt eigene Tiere
	// own animals that are not dead and not given away
	public static ArrayList getOwnAnimals(boolean activeOnly) {
		// Besides being alive, the animal must be flagged as own and have no disposal date.
		QueryBuilder query = new QueryBuilder("TIER_HAUPT");
		query.addCondition("TIERART", "=", species);
		query.addCondition("EIGENES_TIER", "=", 1);
		query.addCondition("GESTORBEN IS NULL", false);
		query.addCondition("ABGABEDATUM IS NULL", false);
		
		if(activeOnly)
			query.addCondition("AKTIV=1", false);
		
		return queryAnimals(query.build());
	}
	
	//sucht die Nachkommen eines bestimmten Eltern-Tiers (Diese Methode setzt geschlechtsspezifische Eltern-IDs voraus!)
	public static ArrayList getOffspring(Animal parent) {
		// Only sex 1 (ID_VATER) and 2 (ID_MUTTER) are searched. A gelding (3) or unknown sex
		// returns null, even though findParentCandidates treats 3 like a male. Results run from
		// the earliest birth date.
		if(parent == null) return null;
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		
		if(parent.sex == 1)
			builder.addCondition("ID_VATER", "=", parent.id);
		else if(parent.sex == 2)
			builder.addCondition("ID_MUTTER", "=", parent.id);
		else
			return null;
		
		//-- Sortierung
		builder.orderBy("GEBOREN ASC");
		
		String sql = builder.build();
		return queryAnimals(sql);
	}
	
	public static void saveAnimal(Animal animal) {
		// The writer is keyed by animal.id and always stores the currently selected species, not
		// one held by the animal.
		RecordWriter writer = new RecordWriter(animal.id, "TIER_HAUPT");
		writer.set("tierart", species);
		writer.set("name", animal.name);
		writer.set("aktiv", animal.active);
		writer.set("rufname", animal.registrationNr);
		writer.set("nr", animal.breedbookNr);
		writer.set("CHIPNR", animal.chipNr);
		writer.set("geschlecht", animal.sex);
		writer.set("id_vater", animal.fatherId, true);
		writer.set("id_mutter", animal.motherId, true);
		writer.set("eigenes_tier", animal.ownAnimal);
		writer.set("eigene_zucht", animal.ownBreeding);
		// The Object casts make Java choose the writer's set(String, Object) overload for these
		// Calendar values.
		writer.set("kaufdatum", (Object)animal.purchaseDate);
		writer.set("abgabedatum", (Object)animal.disposalDate);
		
		// The passed object is changed before writing. An own animal loses its ownerId, and an
		// own-bred animal loses its breederId, so both columns are written with 0.
		if(animal.ownAnimal) animal.ownerId = 0;
		if(animal.ownBreeding) animal.breederId = 0;
		
		writer.set("ID_ZUECHTER", animal.breederId, true);
		writer.set("ID_BESITZER", animal.ownerId, true);
		writer.set("ID_VORBESITZER", animal.previousOwnerId, true);
		writer.set("rasse", animal.breed);
		writer.set("farbe", animal.color);
		writer.set("haartyp", animal.coat);
		writer.set("geboren", animal.birthDate, true);
		writer.set("gestorben", animal.deathDate, true);
		writer.set("bemerkungen", animal.remarks);
		
		// The id returned by save is stored back on the animal. The extra fields are saved after
		// this under that id, so this order must stay.
		animal.id = writer.save();
		
		//-- Save extra fields
		ExtraFieldStore.saveFields(animal.extraFields, animal.id);
	}
	
	/**
	 * Deletes only the TIER_HAUPT row for this id; no other table is touched here.
	 */
	public static void deleteAnimal(int animalId) {
		QueryResult result = Main.getCachedDatabase();
		result.setSql("DELETE FROM TIER_HAUPT WHERE id="+animalId);
		result.executeSql();
	}
	
	// returns the species data table for the selected species (e.g. "Zuchtwerte_Pferd")
	public static String getZuchtwertTable() {
		return "Zuchtwerte_"+species;
	}

	/**
	 * Like the other table-name builders, this only concatenates a prefix and species. With
	 * species "Hund" it yields "Merkmale_Hund".
	 */
	public static String getTraitTable() {
		return "Merkmale_"+species;
	}

	public static String getBreedTable() {
		return "Rasse_"+species;
	}

	public static String getColorTable() {
		return "Farbe_"+species;
	}
	
	public static String getCoatTable() {
		return "Haartyp_"+species;
	}
	
	/**
	 * loadSpecies(null) reads this DEFAULT_TIER value when no species is requested.
	 */
	public static void setDefaultSpecies(String selectedSpecies) {
		Settings.saveValue("DEFAULT_TIER", selectedSpecies);
	}
	
	public static void clearDefaultSpecies() {
		Settings.removeGlobalSetting("DEFAULT_TIER");
	}
	
	/**
	 * The key is suffixed with the species given, e.g. "BEZEICHNUNG_MAENNLICH_Hund". loadSpecies
	 * reads it back for that species.
	 */
	public static void setMaleLabel(String species, String label) {
		Settings.saveValue("BEZEICHNUNG_MAENNLICH_"+species, label);
	}
	
	public static void setUnknownLabel(String species, String label) {
		Settings.saveValue("BEZEICHNUNG_UNBEKANNT_"+species, label);
	}
	
	public static void setFemaleLabel(String species, String label) {
		Settings.saveValue("BEZEICHNUNG_WEIBLICH_"+species, label);
	}
	
	/**
	 * speciesProtection is reloaded on every call. A null argument falls back to the stored
	 * default species. The method returns false only when no species results; the labels keep
	 * their old values then.
	 */
	public static boolean loadSpecies(String requestedSpecies) {
		//-- Artenschutz load
		speciesProtection = Settings.getGlobalBoolean("artenschutz", false);
		
		//-- Determine species
		if(requestedSpecies == null)
			species = Settings.getStringOrDefault("DEFAULT_TIER", true);
		else
			species = requestedSpecies;
		
		if(species == null) return false;

		//-- Read gender labels
		String preMaleLabel = Settings.getStringOrDefault("BEZEICHNUNG_MAENNLICH_"+species, true);
		String preFemaleLabel = Settings.getStringOrDefault("BEZEICHNUNG_WEIBLICH_"+species, true);
		String preUnknownLabel = Settings.getStringOrDefault("BEZEICHNUNG_UNBEKANNT_"+species, true);

		// A stored label always wins. Otherwise horses and dogs get their own terms, e.g. "Hund"
		// without settings gives "Rüde" and "Hündin", and all other species get the generic words.
		if(preMaleLabel == null) {
			if(isHorse())
				maleLabel = "Hengst";
			else if(isDog())
				maleLabel = "Rüde";
			else
				maleLabel = "männlich";
		}
		else
			maleLabel = preMaleLabel;
		
		if(preFemaleLabel == null) {
			if(isHorse())
				femaleLabel = "Stute";
			else if(isDog())
				femaleLabel = "Hündin";
			else
				femaleLabel = "weiblich";
		}
		else
			femaleLabel = preFemaleLabel;
		
		if(preUnknownLabel == null)
			unknownLabel = "unbekannt";
		else
			unknownLabel = preUnknownLabel;
		
		return true;
	}
	
	/**
	 Returns true if the edition required by the selected animal species is not available  */
	public static boolean isUnregistered() {
		// True when Edition does not report version statusLevel, which is 1 here.
		if(!Edition.isVersion(statusLevel)) return true;
		return false;
	}
	
	/**
	 * Only the database row changes. Any Animal already loaded keeps its old mainImageId, which is
	 * why the message says the change takes effect on the next load.
	 */
	public static void setMainImage(int imageId, int animalId) {
		QueryResult result;
		result = Main.getCachedDatabase();
		result.runStatement("UPDATE TIER_HAUPT SET ID_HAUPTBILD="+imageId+" WHERE ID="+animalId);
		MessageBox.info("Das Hauptbild des Tieres wurde geändert.\n"+
			"Das neue Hauptbild wird beim nächsten Laden das Tieres aktiv.");
	}
	
	/***
	 Determines the species type that is currently managed - either by using the startup
	 ini value, the stored default or by asking the user  */
	public static void initSpecies() {
		// An ini value takes priority and marks the species as preselected; its loadSpecies result
		// is not checked. Without one, the stored default is tried, and only when that yields
		// nothing is the selection dialog shown.
		String propSpecies = AppStartup.getIniValue("tierart");
		
		if(propSpecies != null) {
			preselectedSpecies = true;
			loadSpecies(propSpecies);
		}
		else {
			boolean success = loadSpecies(null);
			
			if(!success) {
				SpeciesSelectDialog dialog = new SpeciesSelectDialog();
				dialog.setVisible(true);
			}
		}
	}
	
	//speichert die Trächtigkeitsdauer nach Tierart
	public static void setGestationPeriod(int days) {
		// Skips the settings write when days equals the cached value.
		if(cachedGestationPeriod == days) return;
		
		cachedGestationPeriod = days;
		String key = gestationPeriodKey+species;
		Settings.saveValue(key, days);
	}
	
	public static int getGestationPeriod() {
		// The setting is read and converted once. Whatever NumberFormatter.toInt returns is
		// cached, so later calls read settings again only if that value was -1.
		if(cachedGestationPeriod == -1) {
			String key = gestationPeriodKey+species;
			System.out.println(Settings.getStringOrDefault(key, true));
			cachedGestationPeriod = NumberFormatter.toInt(Settings.getStringOrDefault(key, true));
		}
		
		return cachedGestationPeriod;
	}
	
	//ermittelt fällige Trächtigkeiten
	public static ArrayList getBreedingTargets() {
		return Pairing.findDueLitters();
	}
	
	//ermittelt das Label für das Geburtsdatum einer Tierart
	public static String getBirthDateLabel() {
		// Dogs and pigs use "Wurfdatum"; every other species uses "Geburtsdatum".
		if(isDog() || species.equals("Schwein")) return "Wurfdatum";
		return "Geburtsdatum";
	}
	
	/*
	Parst eine Liste von Tieren, die durch Anwendung des übergebenen SQL-Queries auf
	die Tiertabelle entstanden ist	*/
	public static ArrayList queryAnimals(String sql) {
		// Never returns null; a query with no rows gives an empty list. Animals appear in result
		// row order, and each row is read through a fixed set of column names.
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(sql);
		
		ArrayList animals = new ArrayList();
		
		while(result.next2()) {
			Animal addAnimal = new Animal();
			addAnimal.id = result.getIntValue("id");
			addAnimal.name = result.getText("name");
			// A stored "-" name becomes an empty string.
			if(addAnimal.name != null && addAnimal.name.equals("-")) addAnimal.name = "";
			addAnimal.registrationNr = result.getText("rufname");
			addAnimal.breedbookNr = result.getText("nr");
			addAnimal.chipNr = result.getText("CHIPNR");
			addAnimal.remarks = result.getText("bemerkungen");
			addAnimal.fatherId = result.getIntValue("id_vater");
			addAnimal.motherId = result.getIntValue("id_mutter");
			
			addAnimal.ownAnimal = result.getBooleanValue("eigenes_tier");
			addAnimal.ownBreeding = result.getBooleanValue("eigene_zucht");
			addAnimal.active = result.getBooleanValue("aktiv");
			addAnimal.sex = result.getIntValue("geschlecht");
			addAnimal.breed = result.getIntValue("rasse");
			addAnimal.color = result.getIntValue("farbe");
			addAnimal.coat = result.getIntValue("haartyp");

			addAnimal.ownerName = result.getText("besitzer");
			addAnimal.breederName = result.getText("zuechter");
			addAnimal.cancelReason = result.getText("stornogrund");
			addAnimal.disposalDate = result.getCalendarDate("abgabedatum");
			addAnimal.purchaseDate = result.getCalendarDate("kaufdatum");
			// Birth and death are read as timestamps, purchase and disposal as plain dates.
			addAnimal.birthDate = result.getCalendarTimestamp("geboren");
			addAnimal.deathDate = result.getCalendarTimestamp("gestorben");
			addAnimal.mainImageId = result.getIntValue("ID_HAUPTBILD");
			addAnimal.breederId = result.getIntValue("ID_ZUECHTER");
			addAnimal.ownerId = result.getIntValue("ID_BESITZER");
			addAnimal.previousOwnerId = result.getIntValue("ID_VORBESITZER");
			animals.add(addAnimal);
		}
		
		return animals;
	}
	
	/**
	Sucht ein Tier mit bestimmter ID  */
	public static Animal findAnimal(int animalId) {
		// Ids of zero or below return null without querying, which lets callers pass unset parent
		// ids directly. Only the first row is used.
		if(animalId <= 0) return null;
		ArrayList animals = queryAnimals("SELECT * FROM TIER_HAUPT WHERE id="+animalId);

		if(animals.size() > 0)	return ((Animal)animals.get(0));

		return null;
	}
	
	/**
	 If the user previously used an extra field to store the chip number of their animals,
	 this method allows them to import these values into the animal records  */
	public static void runChipNrWizard() {
		// The NO_CHIPNR_WIZARD flag is set when there are no extra fields, when the user says no
		// to either question, and after copying. Cancelling the field selection returns without
		// setting it, so the wizard asks again on a later run.
		boolean settingOff = Settings.getGlobalBoolean("NO_CHIPNR_WIZARD", false);
		if(settingOff) return;
		ArrayList fields = ExtraFieldStore.loadFields(species, 0);
		
		if(fields == null || fields.isEmpty()) {
			Settings.saveValue("NO_CHIPNR_WIZARD", true);
			return;
		}
		
		String text = "UPDATE-INFORMATION\n\nDas Feld 'Chip-Nr.' ist jetzt in den Hauptdaten verfügbar.\n" +
			"Verwenden Sie bisher ein Feld für die Chip-Nr. in den weiteren Daten?";
		boolean yes = MessageBox.confirm(text);
		
		if(!yes) {
			Settings.saveValue("NO_CHIPNR_WIZARD", true);
			return;
		}
		
		text = "Sollen die Daten aus dem bisher verwendeten Feld in das neue Hauptdaten-Feld übertragen werden?";
		yes = MessageBox.confirm(text);
		
		if(!yes) {
			Settings.saveValue("NO_CHIPNR_WIZARD", true);
			return;
		}
		
		SelectionDialog selectDialog = new SelectionDialog("Bisheriges Feld für die Chip-Nr. wählen", fields);
		FieldEntry selectedField = (FieldEntry)selectDialog.select();
		
		if(selectedField == null) return;
		
		//-- Read values and write to animal records
		WaitCursor.setBusy(true);
		int copied = 0;
		int fieldId = selectedField.fieldId;
		
		//-- Read all extra field entries for this field
		QueryResult result = Main.getCachedDatabase();
		// All entries are read into a list first, so the findAnimal queries and saves below only
		// run after this result has been fully read.
		result.runStatement("SELECT * FROM VARIABLE_DATEN WHERE ID_FELD="+fieldId);
		ArrayList entries = new ArrayList();

		while(result.next2()) {
			FieldEntry entry = new FieldEntry();
			entry.id = result.getIntValue("ID");
			entry.fieldId = result.getIntValue("ID_FELD");
			entry.value = result.getText("DATEN");
			entry.itemId = result.getIntValue("ID_ITEM");
			entries.add(entry);
		}

		for(Iterator i = entries.iterator(); i.hasNext();) {
			FieldEntry entry = (FieldEntry)i.next();
			
			// Empty values and entries with no matching animal are skipped, so copied counts only
			// saved animals. For example, 10 entries with 2 empty and 1 orphaned report 7.
			if(entry.value == null || entry.value.isEmpty()) continue;
			
			Animal animal = findAnimal(entry.itemId);
			if(animal == null) continue;
			animal.chipNr = entry.value;
			animal.save();
			++copied;
		}
		
		// The busy cursor is cleared before the summary message appears.
		WaitCursor.setBusy(false);
		text = copied+" Daten wurden übertragen.\n" +
			"(Das bisher verwendete Feld in den weiteren Daten können Sie per Rechtsklick-Menü auf den Feldnamen löschen.)";
		MessageBox.info(text);
		Settings.saveValue("NO_CHIPNR_WIZARD", true);
	}
	
	/**
	 * Returns at once for a null or empty id list. The progress maximum is the number of ids, and
	 * it steps once per animal loaded.
	 */
	public static void exportAnimals(final ArrayList animalIds, final ProgressDialog dialog, final ArrayList options) {
		if(animalIds == null || animalIds.isEmpty()) return;
		final CsvWriter csv = new CsvWriter();
		
		if(dialog != null) {
			dialog.setMaximum(animalIds.size());
			dialog.setMessage("Daten für den Export zusammenstellen");
		}
		
		//-- Query animal fields
		for(Iterator i = AppActions.partition(animalIds, 30).iterator(); i.hasNext();) {
			ArrayList abschnittIds = (ArrayList)i.next();
		
			QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
			builder.whereIn("ID", abschnittIds, false);
			String sql = builder.buildSelect("*");
			ArrayList tiere = AnimalRecords.queryAnimals(sql);

			for(Iterator j = tiere.iterator(); j.hasNext();) {
				Animal animal = (Animal)j.next();

				if(dialog != null) {
					// Cancelling returns at once, so no CSV is written and the dialog is not
					// hidden here.
					if(dialog.isCancelled()) return;
					
					dialog.setStatus(animal.getDisplayName());
					dialog.step();
				}
				
				//-- Animal data
				csv.addField("Name", animal.name);
				csv.addField("ZB-Nr.", animal.breedbookNr);
				// Birds get "Ring-Nr." instead of "Rufname" for the same registrationNr value, and
				// "Geschlüpft" instead of "Geboren" below.
				csv.addField(isBird()?"Ring-Nr.":"Rufname", animal.registrationNr);
				csv.addField("Chip-Nr.", animal.chipNr);
				csv.addField("Geschlecht", getSexLabel(animal.sex));
				csv.addField("Rasse / Typ", animal.getBreed());
				csv.addField("Farbe", animal.getColor());
				csv.addField("Haartyp", animal.getHairType());
				csv.addField("Aktiv", animal.active?"Ja":"Nein");
				
				csv.addField(isBird() ? "Geschlüpft" : "Geboren", 
						AppActions.formatDate(animal.birthDate));
				
				csv.addField("Gestorben", 
						AppActions.formatDate(animal.deathDate));
				
				csv.addField("Gekauft", 
						AppActions.formatDate(animal.purchaseDate));
				
				csv.addField("Abgegeben", 
						AppActions.formatDate(animal.disposalDate));
				
				// Each parent costs one extra query. An unset id of zero or below gives null and
				// an empty column.
				Animal parent = (Animal)AnimalRecords.findAnimal(animal.fatherId);
				csv.addField("Vater", parent != null ? parent.name : null);
				parent = (Animal)AnimalRecords.findAnimal(animal.motherId);
				csv.addField("Mutter", parent != null ? parent.name : null);
				csv.addField("Züchter", animal.getBreederName());
				csv.addField("Besitzer", animal.getOwnerName());
				csv.addField("Bemerkungen", animal.remarks);
				
				//-- Species specific data
				if(AppActions.hasField(options, 0)) {
					csv.addTableFields(species, animal.id);
				}
				if(AppActions.hasField(options, 1)) {
					csv.addTableFields(getZuchtwertTable(), animal.id);
				}
				if(AppActions.hasField(options, 2)) {
					csv.addField("Merkmale", animal.getFeatures());
				}
				if(AppActions.hasField(options, 3)) {
					//-- create rows for each placement
					ArrayList achievements = Achievement.findByAnimal(animal.id);
					
					// addField is called once per achievement, all under the header "Erfolg", so
					// the number of such calls varies between animals.
					for(Iterator k = achievements.iterator(); k.hasNext();) {			
						Achievement achievement = (Achievement)k.next();
						String content = TString.concat(achievement.getPlacementName(), " ", achievement.event, "-");
						csv.addField("Erfolg", content);
					}
				}
				if(AppActions.hasField(options, 4)) {
					IkAvkValues values = new IkAvkValues();
					values.load(animal);
					csv.addField("IK", values.getIk());
					csv.addField("AVK", values.getAvk());
				}
				
				// Ends the current animal's row; every animal that is read yields one row.
				csv.writeRow();
			}
		}
		
		// The dialog is hidden before writing, and the write is queued on the Swing event thread
		// with invokeLater.
		if(dialog != null) dialog.setVisible(false);
		SwingUtilities.invokeLater(
			() -> csv.write()
		);
	}
	
	/**
	 Sucht mittels Besitzer und Zuchtbetrieb  */
	public static ArrayList getOwnedOrBred(int operationId,
					int ownerId, boolean requireBoth) {
		// Conditions are added only for positive ids and combined with AND or OR. No species
		// filter is applied, so animals of every species can match.
		QueryBuilder builder = new QueryBuilder("TIER_HAUPT");
		
		if(operationId > 0)
			builder.addCondition("ID_ZUECHTER", "=", operationId);
		
		if(ownerId > 0) {
			builder.addCondition("ID_BESITZER", "=", ownerId);
		}
		
		builder.setJoin(requireBoth ? "AND" : "OR");
		String sql = builder.build();
		return queryAnimals(sql);
	}
	
	public static void showProPopup() {
		// Returns early, in order, for: an embedded run without licence, edition 2, a stored skip
		// flag, and a missing R_DOKUMENTE_VIEW.
		if(Main.isEmbedded() && !AppActions.isLicensed(Main.getCachedDatabase()))
			return;
		
		//-- Entscheiden, ob das Pro-Info-Fenster angezeigt werden soll
		if(Edition.isVersion(2)) return;
		final String SKIP_KEY = "SkipTierzuchtProPopup";
		
		boolean skip = Settings.getBoolean(SKIP_KEY, false);
		if(skip) return;
		
		String tableName = "R_DOKUMENTE_VIEW";
		String sql = "SELECT RDB$RELATION_NAME FROM RDB$RELATIONS "+
				"WHERE RDB$RELATION_NAME = '"+tableName+"'";
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(sql);
		// No row from the system relation table means the view is absent, and the popup is
		// skipped.
		boolean upgradeDatabase = !result.next2();
		
		if(upgradeDatabase) return;
		
		//-- Free trial
		final String KEY = "TierZuchtProStart";
		int trialState = getProTrialState();
		
		// Trial state 0 offers the upgrade only for the matching product short name, and state 2
		// reports expiry. State 1, a running trial, shows nothing.
		if(trialState == 0 && Main.getProductInfo().matchesShortName("Breeder")) {			
			String message = "Liebe Züchter, auf Wunsch vieler unserer Benutzer haben wir jetzt für die Profi-Züchter \n"+
				"ein komplettes Faktura-Modul in der Pro-Version zur Verfügung gestellt.\n"+
				"Damit sind Sie für die gewerbliche Tierzucht und sogar für den Handel mit Tierprodukten\n"+
				"bestens ausgerüstet.\n"+
				"Die neuen Funktionen können Sie unverbindlich 30 Tage lang testen.\n"+
				"Bei Interesse kostet das Upgrade für Bestandskunden lediglich 24,99 Euro.";
			
			int option = AppActions.showChoiceDialog("Tierzucht Pro", message,
							"Info-Seite öffnen\nKostenlos testen\nSpäter erinnern\nKein Interesse", 1, false);
			// The second dialog drops the first choice, so ++option maps its answers back to the
			// first dialog's numbering. For example, "Später erinnern" returns 1 there and becomes
			// 2.
			if(option == 0) {
				FileTools.openInBrowser("http://www.software-vendor.example/Tierzucht-Pro-Software-Upgrade-fuer-Bestandskunden");
				option = AppActions.showChoiceDialog("Tierzucht Pro", message,
							"Kostenlos testen\nSpäter erinnern\nKein Interesse", 0, false);
				++option;
			}
			
			// Starting the trial stores the current time under the start key, which
			// getProTrialState reads, and then asks to restart the program.
			if(option == 1) {
				Settings.put(KEY, Calendar.getInstance());
				message = "Zum Aktivieren der neuen Funktionen muss das Programm neu gestartet werden.\n\nJetzt neu starten?";
				FileTools.restartProgram(message);
				return;
			}
			else if(option == 2) return;
			else if(option == 3) Settings.put(SKIP_KEY, true);
		}
		else if(trialState == 2) {
			final String message = "Der 30-tägige Testzeitraum für die Tierzucht-Pro-Version ist abgelaufen.";
			int option = AppActions.showChoiceDialog("Tierzucht Pro", message,
					"Zum Shop\nSpäter erinnern\nNicht mehr erinnern",
					0, false);

			// Choosing 2 stores the skip flag, so the popup stops for good, while 1 only returns
			// and the next call asks again.
			if(option == 0) FileTools.openInBrowser("http://www.software-vendor.example/Tierzucht-Pro-Software-Upgrade-fuer-Bestandskunden");
			else if(option == 1) return;
			else if(option == 2) Settings.put(SKIP_KEY, true);
		}
	}
	
	//liefert 0 für kein Testzeitraum, 1 für 'läuft', 2 für 'abgelaufen'
	public static int getProTrialState() {
		// No stored value gives 0. A value that parseDateTime turns into null counts as expired
		// (2). Passing 30 days overwrites the value with "ende" and gives 2. For example, if
		// daysBetween reports 31 the result is 2, and 30 still gives 1.
		final String KEY = "TierZuchtProStart";
		String startDate = Settings.getString(KEY);
		
		if(startDate == null) {
			return 0;
		}

		Calendar startCalendar = AppActions.parseDateTime(startDate);
		Calendar current = Calendar.getInstance();

		if(startCalendar == null) return 2;
		int daysSince = DateShifter.daysBetween(startCalendar, current);

		if(daysSince > 30) {
			Settings.put(KEY, "ende");
			return 2;
		}
		
		return 1;
	}
}
