/*
 * Holds one animal's master data, with parents, breeder and owner referenced by id. The getters
 * turn those ids into text for output: combo ids become their values, contact ids become names,
 * addresses, numbers or phone lists, and a stored name is the fallback when no contact is linked.
 * Related data such as traits, achievements, offspring, siblings, extra fields and images is
 * fetched when its getter is called. Only extraFields is kept after the first call.
 */
package app.livestock;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.imageio.ImageIO;

import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;
import app.actions.AppActions;
import app.animal.AnimalRecords;
import app.contacts.Contact;
import app.contacts.ContactLink;
import combo.CollectionSelector;
import system.tools.TString;

/** Ein Tier des Bestands (Tabelle TIER_HAUPT): Stammdaten, Eltern, Züchter/Besitzer und weitere Daten. */
public final class Animal {
	/** Bilder der Tiere (ID_ITEM = Tier-ID) */
	public static final String IMAGE_TABLE = "TIER_BILDER";

	public int id;
	/**
	 * Defaults to "" so getDisplayName can test it without a null check.
	 */
	public String name = "";
	public String registrationNr = "";   // Rufname, bei Vögeln die Ring-Nr.
	public String breedbookNr = "";      // Zuchtbuch-Nr.
	public String chipNr;
	public String remarks;
	public int sex;              // 1 männlich, 2 weiblich, 3 Wallach
	public int breed;            // IDs in TIER_COMBOS
	public int color;
	public int coat;
	public int fatherId;
	public int motherId;
	/**
	 * A new animal starts as active.
	 */
	public boolean active = true;
	public boolean ownAnimal;
	public boolean ownBreeding;
	public Calendar birthDate;
	public Calendar deathDate;
	public Calendar purchaseDate;
	public Calendar disposalDate;
	public int breederId;        // Kontakt-IDs
	public int ownerId;
	public int previousOwnerId;
	public String breederName;
	public String ownerName;
	public String cancelReason;
	public int mainImageId;
	public ArrayList extraFields; // weitere Daten (FieldEntry), null = unverändert

	public final void save() {
		AnimalRecords.saveAnimal(this);
	}

	/** Name für Listen: Name, sonst Rufname, sonst Nummer */
	public final String getDisplayName() {
		// Example: name "Bella" with registrationNr "R12" gives "Bella (R12)"; no name but
		// breedbookNr "Z5" gives "Z5"; none of the three set and id 7 gives "Tier 7"; an unsaved
		// animal with nothing set gives "".
		if (TString.isSet(name)) return TString.isSet(registrationNr) ? name + " (" + registrationNr + ")" : name;
		if (TString.isSet(registrationNr)) return registrationNr;
		if (TString.isSet(breedbookNr)) return breedbookNr;
		return id > 0 ? "Tier " + id : "";
	}

	public final String getBreed() {
		return comboValue(breed);
	}

	public final String getColor() {
		return comboValue(color);
	}

	public final String getHairType() {
		return comboValue(coat);
	}

	public final Animal getFather() {
		return AnimalRecords.findAnimal(fatherId);
	}

	public final Animal getMother() {
		return AnimalRecords.findAnimal(motherId);
	}

	public final String getBreederName() {
		Contact contact = contact(breederId);
		// With a linked contact its description is used; without one the stored breederName is
		// returned, which may be null.
		return contact != null ? contact.describe(false, false) : breederName;
	}

	public final String getOwnerName() {
		Contact contact = contact(ownerId);
		return contact != null ? contact.describe(false, false) : ownerName;
	}

	public final String getBreederAddress() {
		Contact contact = contact(breederId);
		// The same fallback to breederName applies, so without a contact the "address" is only the
		// stored name.
		return contact != null ? contact.getAddressText(0, 0) : breederName;
	}

	public final String getOwnerAddress() {
		Contact contact = contact(ownerId);
		return contact != null ? contact.getAddressText(0, 0) : ownerName;
	}

	public final String getBreederNickname() {
		Contact contact = contact(breederId);
		// Unlike the name getters, nicknames and numbers have no stored fallback and are null
		// without a contact.
		return contact != null ? contact.nickname : null;
	}

	public final String getOwnerNickname() {
		Contact contact = contact(ownerId);
		return contact != null ? contact.nickname : null;
	}

	public final String getBreederNr() {
		Contact contact = contact(breederId);
		return contact != null ? contact.number : null;
	}

	public final String getOwnerNr() {
		Contact contact = contact(ownerId);
		return contact != null ? contact.number : null;
	}

	public final String getBreederPhone() {
		return phones(breederId);
	}

	public final String getOwnerPhone() {
		return phones(ownerId);
	}

	/** die angehakten Merkmale, durch Komma getrennt */
	public final String getFeatures() {
		StringBuilder sb = new StringBuilder();
		for (Object o : Trait.listForAnimal(id)) {
			Trait trait = (Trait) o;
			// Traits listed but not checked are skipped; a leading comma is avoided by adding the
			// separator only once text exists.
			if (!trait.checked) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(trait.label);
		}
		return sb.toString();
	}

	/** Erfolge (Platzierung und Veranstaltung), einer je Zeile */
	public final String getTitles() {
		StringBuilder sb = new StringBuilder();
		for (Object o : Achievement.findByAnimal(id)) {
			Achievement achievement = (Achievement) o;
			if (sb.length() > 0) sb.append("\n");
			// Each achievement becomes placement and event joined by TString.concat, one per line.
			sb.append(TString.concat(achievement.getPlacementName(), " ", achievement.event, "-"));
		}
		return sb.toString();
	}

	/** Nachkommen, durch Komma getrennt; bei withSex mit Geschlecht in Klammern */
	public final String getOffspringText(boolean withSex) {
		ArrayList children = AnimalRecords.getOffspring(this);
		StringBuilder sb = new StringBuilder();
		// A null result from getOffspring gives "" rather than failing in the loop.
		if (children == null) return "";
		for (Object o : children) {
			Animal child = (Animal) o;
			if (sb.length() > 0) sb.append(", ");
			sb.append(child.getDisplayName());
			String sexLabel = AnimalRecords.getSexLabel(child.sex);
			// The label is looked up for every child, but appended only when withSex is set and a
			// label exists for that sex code.
			if (withSex && sexLabel != null) sb.append(" (").append(sexLabel).append(")");
		}
		return sb.toString();
	}

	/** Wurfgeschwister: gleiche Eltern, Geburt innerhalb der Toleranz; ohne das Tier selbst */
	public final ArrayList<Animal> getSiblings() {
		ArrayList<Animal> siblings = new ArrayList<>();
		// Siblings are searched by both parents and birth date; the animal itself is removed by
		// comparing ids.
		ArrayList found = AnimalRecords.findSiblings(getFather(), getMother(), birthDate, false);
		if (found == null) return siblings;
		for (Object o : found) {
			if (((Animal) o).id != id) siblings.add((Animal) o);
		}
		return siblings;
	}

	/** weitere Daten des Tiers (Felder der Tierart mit Werten) */
	public final ArrayList<FieldEntry> getExtraFields() {
		// Loaded once and then cached, so later calls return the same list, including any changes
		// made to it.
		if (extraFields == null) extraFields = ExtraFieldStore.loadFields(AnimalRecords.species, id);
		return extraFields;
	}

	/** Hauptbild (sonst das erste Bild) als PNG-Datei; null ohne Bild. */
	public final File getPhoto(boolean mainImage) {
		Vector<ImageRecord> images = ImageStore.findImages(IMAGE_TABLE, id);
		if (images.isEmpty()) return null;
		// The first image is the default; with mainImage set, the image whose id equals
		// mainImageId replaces it, so a main image that is not found still gives the first image.
		int imageId = images.get(0).id;
		for (ImageRecord image : images) {
			if (mainImage && image.id == mainImageId) imageId = image.id;
		}
		Image img = ImageStore.load(imageId);
		if (img == null) return null;
		try {
			// The image is drawn onto an RGB buffer before writing, so the PNG has no alpha
			// channel.
			BufferedImage buffered = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
			buffered.getGraphics().drawImage(img, 0, 0, null);
			File file = File.createTempFile("tier", ".png");
			// The temp file is removed when the JVM exits, so callers may read it during the
			// session.
			file.deleteOnExit();
			ImageIO.write(buffered, "png", file);
			return file;
		} catch (Exception e) {
			// Any failure while converting or writing gives null, like the no-image case.
			return null;
		}
	}

	private static String comboValue(int comboId) {
		return CollectionSelector.lookup("TIER_COMBOS", comboId, false, "VAL");
	}

	private static Contact contact(int contactId) {
		// Ids of 0 or below mean no linked contact and give null without a lookup.
		return contactId > 0 ? AppActions.loadContact(contactId) : null;
	}

	private static String phones(int contactId) {
		StringBuilder sb = new StringBuilder();
		// All phone values of the contact are joined with ", "; none gives "".
		for (Object o : ContactLink.findPhones(contactId)) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(((ContactLink) o).value);
		}
		return sb.toString();
	}

	@Override
	public final String toString() {
		return getDisplayName();
	}
}
