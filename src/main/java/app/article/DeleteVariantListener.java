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
         this.owner.reload();
      }

   }
}
