/*
 * Represents the mating of one male and one female animal, stored in TIER_PAARUNG under the
 * current species, and finds pairings whose litter or hatch is due today. queryPairings fills only
 * the partner ids. getMale and getFemale load the partner Animal objects on first use and load
 * them again when the id has changed. findDueLitters turns each due pairing into a DueLitter
 * reminder with a short text summary.
 */
package app.livestock;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;
import Tools.dates.DateShifter;
import Tools.files.DetailBuilder;
import Tools.dialogs.MessageBox;
import Tools.gui.reminder.DueLitter;
import app.animal.AnimalRecords;
import app.modules.DbRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class Pairing extends DbRecord {
	public Animal male;
	public Animal female;
	public Calendar deckDate;
	public Calendar litterDate;
	public int maleId;
	public int femaleId;
	public String clutch;
	public String breedingPlace;

	public final int save() {
		RecordWriter rw = new RecordWriter(this.id, "TIER_PAARUNG");
		rw.set("deckdatum", (Object) this.deckDate);
		rw.set("wurfdatum", (Object) this.litterDate);
		rw.set("gelege", this.clutch);
		rw.set("id_maennlich", Integer.valueOf(this.maleId));
		rw.set("id_weiblich", Integer.valueOf(this.femaleId));
		// The species comes from the shared AnimalRecords.species at save time, so the pairing is
		// stored under whichever species is active then.
		rw.set("tierart", AnimalRecords.species);
		rw.set("ZUCHTORT", this.breedingPlace);
		this.id = rw.save();
		return this.id;
	}

	private static ArrayList queryPairings(String sql) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.runStatement(sql);
		ArrayList pairings = new ArrayList();
		while (dbq.next2()) {
			// Only ids, dates and texts are filled; male and female stay null until one of the
			// getters loads them.
			Pairing pairing = new Pairing();
			pairing.id = dbq.getIntValue("ID");
			pairing.maleId = dbq.getIntValue("id_maennlich");
			pairing.femaleId = dbq.getIntValue("id_weiblich");
			pairing.deckDate = dbq.getCalendarDate("deckdatum");
			pairing.litterDate = dbq.getCalendarDate("wurfdatum");
			pairing.clutch = dbq.getText("gelege");
			pairing.breedingPlace = dbq.getText("ZUCHTORT");
			pairings.add(pairing);
		}
		return pairings;
	}

	public static Pairing findById(int pairingId) {
		try {
			ArrayList pairings = queryPairings("SELECT * FROM TIER_PAARUNG WHERE id=" + pairingId);
			return (Pairing) pairings.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public final Animal getFemale() {
		// The cached animal is reused only while its id still matches femaleId, so changing
		// femaleId forces a new lookup on the next call.
		if (this.female == null || this.female.id != this.femaleId)
			this.female = AnimalRecords.findAnimal(this.femaleId);
		return this.female;
	}

	public final Animal getMale() {
		// Same rule as getFemale: a stale or missing cached male is replaced by a fresh lookup of
		// maleId.
		if (this.male == null || this.male.id != this.maleId)
			this.male = AnimalRecords.findAnimal(this.maleId);
		return this.male;
	}

	public final boolean validate(boolean strict) {
		// Both partners must load as animals; otherwise the user sees a message and false is
		// returned.
		if (getMale() == null || getFemale() == null) {
			MessageBox.show("Es wurden keine zwei Tiere ausgewählt.");
			return false;
		}
		return true;
	}

	public static ArrayList findDueLitters() {
		ArrayList litters = new ArrayList();
		int period = AnimalRecords.getGestationPeriod();
		// A gestation period of zero or less means no reminders, so an empty list is returned.
		if (period <= 0) return litters;

		// The target date is today moved back by the gestation period (5 is the value of
		// Calendar.DATE). Only pairings of the current species with that exact mating date and no
		// WURFDATUM yet are selected as due.
		Calendar target = DateShifter.shift(Calendar.getInstance(), 0 - period, 5);
		QueryBuilder qb = new QueryBuilder("TIER_PAARUNG");
		qb.addCondition("TIERART", "=", AnimalRecords.species);
		qb.addCondition("WURFDATUM IS NULL", false);
		qb.addCondition("DECKDATUM", "=", target);
		ArrayList paarungen = queryPairings(qb.build());
		for (Iterator iter = paarungen.iterator(); iter.hasNext(); ) {
			Pairing paarung = (Pairing) iter.next();
			DueLitter item = new DueLitter();
			// Moving the mating date forward by the same period brings the due date back to today,
			// and its time part is then cleared.
			item.dueDate = DateShifter.shift(paarung.deckDate, period, 5);
			DateShifter.clearTime(item.dueDate);
			DetailBuilder db = new DetailBuilder(3);
			// Mammals get a birth label and all other species a hatching label.
			if (AnimalRecords.isMammal())
				db.addLabel("voraussichtl. Geburtstermin");
			else
				db.addLabel("voraussichtl. Schluptermin");
			db.addDate("Paarung vom", paarung.deckDate);
			db.addText(paarung.getMale() + " und " + paarung.getFemale());
			item.details = db.build();
			litters.add(item);
			item.timestamp = Calendar.getInstance();
		}
		return litters;
	}

	@Override
	public final String toString() {
		// The label shows only the formatted mating date.
		return "Paarung " + DateShifter.format(this.deckDate);
	}
}
