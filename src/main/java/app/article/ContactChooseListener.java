/*
 * Lets the user pick a contact from the items listed for the current article's id. When a contact
 * is chosen, its text becomes the filter button's caption, its id becomes the usage filter and the
 * usage table reloads. Cancelling leaves the filter unchanged.
 */
package app.article;

import app.model.Article;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import Tools.dialogs.ListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContactChooseListener implements ActionListener {

   private UsagePanel owner;


   ContactChooseListener(UsagePanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      Article article = (Article)this.owner.getModel();
      ComboBoxUtil customer = (ComboBoxUtil)ListDialog.choose("Kontakt wählen", AppActions.getContactItems(article.id));
      if(customer != null) {
         this.owner.contactButton.setText(customer.text);
         this.owner.contactId = customer.id;
         this.owner.reload();
      }

   }
}
