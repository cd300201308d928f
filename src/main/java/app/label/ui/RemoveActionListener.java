/*
 * Removes the selected articles from the shared count map after the user confirms, then redraws
 * the list. With nothing selected, it only shows a message. A declined confirmation changes
 * nothing.
 */
package app.label.ui;

import app.actions.AppActions;
import app.modules.ComboBoxUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

final class RemoveActionListener implements ActionListener {

	private ArticleLabelPanel owner;

	RemoveActionListener(ArticleLabelPanel owner) {
		this.owner = owner;
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
		HashMap selection = this.owner.selectionStore.getCounts();
		List selected = this.owner.articleList.getSelectedValuesList();
		if (selected == null || selected.isEmpty()) {
			AppActions.showMessage((String) null, "Keine Einträge ausgewählt.");
			return;
		}
		boolean uebernehmen;
		if (uebernehmen = AppActions.confirm(null, "Ausgewählte Artikel von der Etiketten-Zusammenstellung entfernen?")) {
			for (Object entry : selected) {
				Object eintrag;
				if ((eintrag = entry) instanceof ComboBoxUtil) {
					// Removes by the id stored in each list entry; an id no longer in the map is
					// simply skipped by HashMap.remove.
					selection.remove(Integer.valueOf(((ComboBoxUtil) eintrag).id));
				}
			}
			this.owner.refreshArticleList();
		}
	}
}
