/*
 * Opens, in the panel's editor, the article that the article number field's uniqueness check
 * found. The article is loaded from the database by that record id.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model.Article;

final class OpenArticleListener implements ActionListener {

	private ArticleEditPanel panel;

	OpenArticleListener(final ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// open the article the number field refers to
		final int clickedArticleId = panel.articleNumberField.getFoundRecordId();
		final Article article = Article.findById(clickedArticleId);
		panel.getEditor().open(article);
	}
}
