/*
 * Reloads the overview tiles through refreshItems when the search field fires its action on Enter.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchFieldListener implements ActionListener {

	private CollectionOverviewFrame owner;


	SearchFieldListener(CollectionOverviewFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.refreshItems();
	}
}
