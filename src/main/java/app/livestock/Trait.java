/*
 * Lists the selectable traits of the current species from TIER_COMBOS and marks those already
 * linked to an animal in TIER_MERKMAL. Each trait gets a check box whose listener adds or removes
 * that link. listForAnimal first collects every trait with its localized label, then runs one
 * lookup per trait on the same cached QueryResult. That is why the first loop must finish before
 * the second one reuses the result.
 */
package app.livestock;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import app.animal.AnimalRecords;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

public final class Trait {
	public int id;
	public int animalId;
	public String label;
	public boolean checked;
	/**
	 * Package-private so that TraitListener can read the box's selected state.
	 */
	JCheckBox checkBox;

	public static ArrayList listForAnimal(int animalId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT * FROM TIER_COMBOS WHERE COMBONAME='" + AnimalRecords.getTraitTable() + "' ORDER BY VAL");
		dbq.executeSql();

		ArrayList traits = new ArrayList();
		while (dbq.next2()) {
			Trait trait = new Trait();
			trait.id = dbq.getIntValue("id");
			trait.label = dbq.getLocalized("val", "Modules/Tiere/GUI/TiereStrings");
			trait.animalId = animalId;
			traits.add(trait);
		}
		for (Iterator iter = traits.iterator(); iter.hasNext(); ) {
			Trait trait = (Trait) iter.next();
			dbq.setSql("SELECT * FROM TIER_MERKMAL WHERE id_merkmal=" + trait.id
			 + " AND id_tier=" + animalId);
			dbq.executeSql();
			// A matching link row marks the trait as checked for this animal.
			if (dbq.next2()) {
				dbq.getIntValue("id");
				trait.checked = true;
			}
		}
		return traits;
	}

	public final JCheckBox getCheckBox() {
		// The box is built only once, and its initial state comes from checked at that moment;
		// later changes to checked do not update an existing box.
		if (this.checkBox == null) {
			this.checkBox = new JCheckBox(this.label);
			this.checkBox.setFocusable(false);
			this.checkBox.setSelected(this.checked);
			TraitListener listener = new TraitListener(this);
			this.checkBox.addActionListener(listener);
		}
		return this.checkBox;
	}

	public static void assign(int animalId, int traitId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT * FROM TIER_MERKMAL WHERE id_tier=" + animalId
		 + " AND id_merkmal=" + traitId);
		dbq.executeSql();
		// The link is inserted only when no row for this animal and trait exists, so calling this
		// twice leaves a single row.
		if (!dbq.next2()) {
			DbRecord dbr = new DbRecord();
			dbr.setTable("TIER_MERKMAL", -1);
			dbr.setInt("id_tier", animalId);
			dbr.setInt("id_merkmal", traitId);
			dbr.prepare();
			dbq.executeCommand(dbr);
		}
	}

	@Override
	public final String toString() {
		return this.label;
	}
}
