/*
 * Empties the shared count map in place and redraws the article list; nothing happens when the
 * store returns no map.
 */
package app.label.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

final class NewListActionListener implements ActionListener {

	private ArticleLabelPanel owner;

	NewListActionListener(ArticleLabelPanel owner) {
		this.owner = owner;
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
		HashMap selection = this.owner.selectionStore.getCounts();
		if (selection != null) {
			selection.clear();
			this.owner.refreshArticleList();
		}
	}
}
