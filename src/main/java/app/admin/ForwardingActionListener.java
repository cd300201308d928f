/*
 * Passes every action event it receives straight to clearFields on the SepaPanel given at
 * construction.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener implements ActionListener {
  private SepaPanel owner;

  ForwardingActionListener(SepaPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    this.owner.clearFields(e);
  }
}
