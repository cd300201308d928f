/*
 * Edits a variant on a double click. It looks up the variant for the selected row id. If one is
 * found, it saves the article editor's input and opens the variant dialog for it. On success it
 * refreshes the editor's stock field state and reloads the variant list. A row without a matching
 * variant does nothing.
 */
package app.article;

import app.model.Article;
import app.model.ArticleVariant;
import Tools.dialogs.ActionRunner;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class VariantTableListener extends MouseAdapter {

   private VariantPanel owner;


   VariantTableListener(VariantPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      if(event.getClickCount() == 2) {
         boolean reload = false;
         ArticleVariant variant = ArticleVariant.findById(this.owner.dataTable.getSelectedId());
         if(variant != null) {
            ArticleEditPanel parent = (ArticleEditPanel)this.owner.getEditor().find(ArticleEditPanel.class);
            parent.saveData();
            Article article = (Article)this.owner.getModel();
            if(ActionRunner.run(new VariantEditDialog(article, variant))) {
               reload = true;
               if(parent != null) {
                  parent.updateStockFieldState();
               }
            }

            if(reload) {
               this.owner.reload();
            }
         }
      }

   }
}
