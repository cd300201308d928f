/*
 * Handles the add button of the variant tab. It first saves the article editor's pending input,
 * then opens an empty variant dialog for the current article. Only when the dialog reports success
 * does it refresh the editor's stock field state and reload the variant table.
 */
package app.article;

import app.model.Article;
import Tools.dialogs.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddVariantListener implements ActionListener {

   private VariantPanel owner;


   AddVariantListener(VariantPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      boolean reload = false;
      ArticleEditPanel parent = (ArticleEditPanel)this.owner.getEditor().find(ArticleEditPanel.class);
      parent.saveData();
      Article article = (Article)this.owner.getModel();
      if(ActionRunner.run(new VariantEditDialog(article, null))) {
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
