/*
 * Calls refreshItems whenever the sort combo fires an action, reloading the tiles in the chosen
 * order.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SortComboListener implements ActionListener {

	private CollectionOverviewFrame owner;


	SortComboListener(CollectionOverviewFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.refreshItems();
	}

}
