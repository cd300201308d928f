/*
 * Lets the user pick an article in the search form and asks how many labels to add, with 1 as the
 * default. It then adds that count for the article's id to the owner panel's selection store.
 */
package app.label.ui;

import Tools.files.NumberFormatter;
import app.actions.AppActions;
import invoice.ui.ArticleSearchForm;
import app.model.Article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

final class AddArticleActionListener implements ActionListener {

	private ArticleLabelPanel owner;

	AddArticleActionListener(ArticleLabelPanel owner) {
		this.owner = owner;
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
		Article artikel;
		if ((artikel = ArticleSearchForm.selectArticle(0)) != null) {
			String text;
			if ((text = AppActions.askInput(null, "Wie viele Etiketten sollen für diesen Artikel hinzugefügt werden?", "1")) != null) {
				int anzahl;
				// A cancelled prompt, or a parsed count that is not above zero, adds nothing.
				if ((anzahl = NumberFormatter.toInt(text)) > 0) {
					ArrayList list;
					(list = new ArrayList()).add(Integer.valueOf(artikel.id));
					this.owner.selectionStore.addCount(list, anzahl);
				}
			}
		}
	}
}
