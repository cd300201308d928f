/*
 * Forwards each action event to PositionDialog.handleSearchArticle, together with the dialog given
 * at construction.
 */
package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchArticleListener implements ActionListener {
	private PositionDialog target;

	SearchArticleListener(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.handleSearchArticle(this.target, e);
	}
}
