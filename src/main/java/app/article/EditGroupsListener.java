/*
 * Opens the selector for the contact group collection. Afterwards it writes both discount lists
 * back and reloads them so they reflect any change made there.
 */
package app.article;

import combo.CollectionSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditGroupsListener implements ActionListener {

   private DiscountPanel owner;


   EditGroupsListener(DiscountPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      CollectionSelector selector = new CollectionSelector(null, "KONTAKT_COMBOS", null, "val", "Gruppe");
      selector.open();
      this.owner.clearLists();
      this.owner.refreshLists();
   }
}
