/*
 * Removes the contact filter of the usage tab. Contact id 0 makes the reload skip the contact
 * condition, and the button gets its default caption back.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContactFilterClearListener implements ActionListener {

   private UsagePanel owner;


   ContactFilterClearListener(UsagePanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.owner.contactId = 0;
      this.owner.contactButton.setText("Kontakt wählen");
      this.owner.reload();
   }
}
