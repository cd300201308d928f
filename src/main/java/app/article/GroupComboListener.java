/*
 * When another customer group is picked, the group price list is written back first and then
 * loaded for the newly selected id, so edits made for the previous group are stored.
 */
package app.article;

import app.modules.ComboBoxUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GroupComboListener implements ActionListener {

   private DiscountPanel owner;


   GroupComboListener(DiscountPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.globalList.saveAll();
      int categoryId = ComboBoxUtil.getSelectedId(this.owner.groupCombo);
      this.owner.globalList.load(0, categoryId);
   }
}
