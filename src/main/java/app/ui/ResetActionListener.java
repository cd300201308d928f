/*
 * Forwards each action event, along with the ParentWindows it was built with, to the static
 * ParentWindows.handleResetAction.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener implements ActionListener {
   private ParentWindows owner;

   ResetActionListener(ParentWindows owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      ParentWindows.handleResetAction(this.owner, event);
   }
}
