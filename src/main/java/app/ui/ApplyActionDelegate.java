/*
 * Forwards each action event, together with the ParentWindows it was built with, to the static
 * ParentWindows.handleApplyAction.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionDelegate implements ActionListener {
   private ParentWindows owner;

   ApplyActionDelegate(ParentWindows owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      ParentWindows.handleApplyAction(this.owner, event);
   }
}
