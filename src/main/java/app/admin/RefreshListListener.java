/*
 * Reloads the available serial counts through SerialsPanel.refresh when the list refresh button is
 * pressed.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListListener implements ActionListener {
  private SerialsPanel owner;

  RefreshListListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    this.owner.refresh();
  }
}
