/*
 * Each selection change in the offers table calls loadSubOffers, which reloads the lower table for
 * the newly selected offer.
 */
package app.admin;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class OffersSelectionListener implements ListSelectionListener {
  private ShopOffersPanel owner;

  OffersSelectionListener(ShopOffersPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void valueChanged(ListSelectionEvent e) {
    this.owner.loadSubOffers();
  }
}
