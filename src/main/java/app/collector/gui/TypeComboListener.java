/*
 * Handles a type choice in the overview. It drops the previous type's tiles and tile cache, fills
 * the sort combo with eight generic entries followed by the type's custom fields, and then reloads
 * the tiles. The generic entries must stay in the order that refreshItems checks by index.
 */
package app.collector.gui;

import app.model2.CustomField;
import collector.amazon.CollectorUtil;
import app.ui.WaitCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

final class TypeComboListener implements ActionListener {

	private CollectionOverviewFrame owner;


	TypeComboListener(CollectionOverviewFrame owner) {
		this.owner = owner;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		int typ;
		// An id of zero or less, as with no selection, does nothing.
		if ((typ = owner.typeLoader.getSelectedId()) > 0) {
			WaitCursor.setBusy(owner, true);

			// Remove the tiles of the previous type
			owner.tileCache = null;
			owner.itemsPanel.removeAll();
			owner.itemsPanel.getRootPane().updateUI();

			// Set sortings: generic fields first, followed by the type's fields
			Vector sort = CustomField.loadFields(typ, 0);
			// The custom fields come first, and inserting the generic labels at 0 to 7 pushes them
			// to index 8 onward.
			sort.insertElementAt(owner.strings.getString("BEZEICHNUNG"), 0);

			// Generics
			String manufacturer = CollectorUtil.getTypeString(owner.strings, "Hersteller", typ);
			String itemNo = CollectorUtil.getTypeString(owner.strings, "Artikelnummer", typ);
			String amount = CollectorUtil.getTypeString(owner.strings, "Anzahl", typ);
			sort.insertElementAt(manufacturer, 1);
			sort.insertElementAt(itemNo, 2);
			sort.insertElementAt(owner.strings.getString("KAUFDATUM"), 3);
			sort.insertElementAt(owner.strings.getString("HERSTELLUNGSDATUM"), 4);
			sort.insertElementAt(amount, 5);
			sort.insertElementAt(owner.strings.getString("KAUFPREIS"), 6);
			sort.insertElementAt(owner.strings.getString("SAMMLERWERT"), 7);

			// A new model with a non-empty list selects its first entry, so the refresh below
			// sorts by name.
			DefaultComboBoxModel sortModel = new DefaultComboBoxModel(sort);
			owner.sortCombo.setModel(sortModel);

			WaitCursor.setBusy(owner, false);
			owner.refreshItems();
		}
	}
}
