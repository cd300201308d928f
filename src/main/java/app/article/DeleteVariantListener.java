/*
 * Deletes the selected variants of the variant tab. Only when the table reports a deletion does it
 * refresh the article editor's stock field state and then reload the variant list, so the table
 * shows the remaining variants.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteVariantListener implements ActionListener {

   private VariantPanel owner;


   DeleteVariantListener(VariantPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      boolean reload = false;
      if(this.owner.dataTable.deleteSelected(this.owner)) {
         reload = true;
      }

      if(reload) {
         // Bestand = Summe der übrigen Varianten, wie nach dem Hinzufügen
         ArticleEditPanel parent = (ArticleEditPanel)this.owner.getEditor().find(ArticleEditPanel.class);
         if(parent != null) {
            parent.updateStockFieldState();
         }
         this.owner.reload();
      }

   }
}
