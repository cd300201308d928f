/*
 * Keeps an animal's trait links in step with its check box. Selecting the box calls Trait.assign,
 * which skips links that already exist. Clearing it deletes every TIER_MERKMAL row for that animal
 * and trait. Either way the trait's checked flag follows the box.
 */
package app.livestock;

import Control.Main;
import Control.database.QueryResult;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TraitListener implements ActionListener {
	private Trait trait;

	TraitListener(Trait trait) {
		this.trait = trait;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (this.trait.checkBox.isSelected()) {
			this.trait.checked = true;
			Trait.assign(this.trait.animalId, this.trait.id);
		} else {
			this.trait.checked = false;
			int animalId = this.trait.animalId;
			int traitId = this.trait.id;
			QueryResult dbq = Main.getCachedDatabase();
			dbq.setSql("DELETE FROM TIER_MERKMAL WHERE id_tier=" + animalId
			 + " AND id_merkmal=" + traitId);
			dbq.executeSql();
		}
	}
}
