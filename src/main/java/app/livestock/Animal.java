package app.livestock;

import java.util.ArrayList;
import java.util.Calendar;

import app.actions.AppActions;
import app.animal.AnimalRecords;
import app.contacts.Contact;
import combo.CollectionSelector;
import system.tools.TString;

/** Ein Tier des Bestands (Tabelle TIER_HAUPT): Stammdaten, Eltern, Züchter/Besitzer und weitere Daten. */
public final class Animal {
	public int id;
	public String name;
	public String callName;      // Rufname, bei Vögeln die Ring-Nr.
	public String nr;            // Zuchtbuch-Nr.
	public String chipNr;
	public String remarks;
	public int sex;              // 1 männlich, 2 weiblich, 3 Wallach
	public int breed;            // IDs in TIER_COMBOS
	public int color;
	public int coat;
	public int fatherId;
	public int motherId;
	public boolean active = true;
	public boolean ownAnimal;
	public boolean ownBreeding;
	public Calendar birthDate;
	public Calendar deathDate;
	public Calendar purchaseDate;
	public Calendar disposalDate;
	public int breederId;        // Kontakt-IDs
	public int ownerId;
	public int formerOwnerId;
	public String breederName;
	public String ownerName;
	public String cancelReason;
	public int mainImageId;
	public ArrayList extraFields; // weitere Daten (FieldEntry), null = unverändert

	public final void save() {
		AnimalRecords.saveAnimal(this);
	}

	/** Name für Listen: Name, sonst Rufname, sonst Nummer */
	public final String displayName() {
		if (TString.isSet(name)) return TString.isSet(callName) ? name + " (" + callName + ")" : name;
		if (TString.isSet(callName)) return callName;
		if (TString.isSet(nr)) return nr;
		return "Tier " + id;
	}

	public final String getBreedName() {
		return comboValue(breed);
	}

	public final String getColorName() {
		return comboValue(color);
	}

	public final String getCoatName() {
		return comboValue(coat);
	}

	public final String getBreederNames() {
		return contactName(breederId, breederName);
	}

	public final String getOwnerNames() {
		return contactName(ownerId, ownerName);
	}

	/** die angehakten Merkmale, durch Komma getrennt */
	public final String getTraitsText() {
		StringBuilder sb = new StringBuilder();
		for (Object o : Trait.listForAnimal(id)) {
			Trait trait = (Trait) o;
			if (!trait.checked) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(trait.label);
		}
		return sb.toString();
	}

	private static String comboValue(int comboId) {
		return comboId > 0 ? CollectionSelector.lookup("TIER_COMBOS", comboId, false, "VAL") : null;
	}

	private static String contactName(int contactId, String fallback) {
		Contact contact = contactId > 0 ? AppActions.loadContact(contactId) : null;
		return contact != null ? contact.describe(false, false) : fallback;
	}

	@Override
	public final String toString() {
		return displayName();
	}
}
