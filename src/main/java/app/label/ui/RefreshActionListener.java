/*
 * Drops the article text cache so the redraw loads each article's text again from its id.
 */
package app.label.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener {

	private ArticleLabelPanel owner;

	RefreshActionListener(ArticleLabelPanel owner) {
		this.owner = owner;
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
		this.owner.descriptionCache = null;
		this.owner.refreshArticleList();
	}
}
