/*
 * Calls ShopOffersPanel.refresh when the toolbar refresh button fires, including the programmatic
 * click from the search field.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener {
  private ShopOffersPanel owner;

  RefreshActionListener(ShopOffersPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    this.owner.refresh();
  }
}
