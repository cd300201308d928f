/*
 * Action listener holding a ParentWindows reference whose actionPerformed has an empty body, so
 * firing it changes nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener implements ActionListener {
   private ParentWindows owner;

   NoOpActionListener(ParentWindows owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
   }
}
