/*
 * Info tab for an article: it gives the inherited info tab the shown article's id and a fixed
 * title.
 */
package app.article;

import app.model.Article;
import Tools.gui.forms.InfoTab;

public final class ArticleTabInfo extends InfoTab {

   @Override
   protected final int getArticleId() {
      Article info = (Article)this.getModel();
      return info.id;
   }

   @Override
   protected final String getTitle() {
      return "Artikel";
   }
}
