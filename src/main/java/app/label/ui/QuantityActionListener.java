/*
 * Sets a single new label count on every selected article. With nothing selected, it shows a
 * message and stops. Otherwise it asks for a count with 1 as the default and, if the count is
 * positive, writes it for each selected id into the shared map before redrawing.
 */
package app.label.ui;

import Tools.files.NumberFormatter;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

final class QuantityActionListener implements ActionListener {

	private ArticleLabelPanel owner;

	QuantityActionListener(ArticleLabelPanel owner) {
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
		String text;
		if ((text = AppActions.askInput(null, "Anzahl Etiketten je ausgewähltem Artikel ändern", "1")) != null) {
			int anzahl;
			if ((anzahl = NumberFormatter.toInt(text)) > 0) {
				for (Object entry : selected) {
					Object eintrag;
					if ((eintrag = entry) instanceof ComboBoxUtil) {
						// put replaces the existing count for the id rather than adding to it, so
						// choosing 2 for an article that had 5 leaves 2.
						selection.put(Integer.valueOf(((ComboBoxUtil) eintrag).id), Integer.valueOf(anzahl));
					}
				}
				this.owner.refreshArticleList();
			}
		}
	}
}
