/*
 * Forwards each action event to PositionDialog.handleEnterArticle, together with the dialog given
 * at construction.
 */
package invoice.ui.calc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnterArticleListener implements ActionListener {
	private PositionDialog target;

	EnterArticleListener(PositionDialog target) {
		this.target = target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PositionDialog.handleEnterArticle(this.target, e);
	}
}
