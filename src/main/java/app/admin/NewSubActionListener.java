/*
 * Creates a variant for the offer selected in the upper table and opens it in OfferEditPanel
 * through ActionRunner. The variant table reloads only when the run reports success.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.shop.OfferVariant;
import Tools.dialogs.ActionRunner;

final class NewSubActionListener implements ActionListener {
  private ShopOffersPanel owner;

  NewSubActionListener(ShopOffersPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    int id = this.owner.offersBinder.getSelectedId();
    // An id of 0 or below counts as no selection, the same test loadSubOffers uses.
    if (id > 0) {
      OfferVariant var = new OfferVariant();
      var.offerId = id;
      boolean ok = ActionRunner.run(new OfferEditPanel(var));
      if (ok) {
        this.owner.subOffersBinder.reload();
      }
    }
  }
}
