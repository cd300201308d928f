/*
 * Pressing Enter in the search field calls doClick on the refresh button, so Enter runs the same
 * refresh as clicking it.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener {
  private ShopOffersPanel owner;

  SearchActionListener(ShopOffersPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    this.owner.refreshButton.doClick();
  }
}
