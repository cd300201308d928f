/*
 * Mouse adapter that reacts only to clicks, passing each click event and its ParentWindows to
 * ParentWindows.handleMouseClick.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickDelegate extends MouseAdapter {
   private ParentWindows owner;

   MouseClickDelegate(ParentWindows owner) {
      this.owner = owner;
   }

   public final void mouseClicked(MouseEvent event) {
      ParentWindows.handleMouseClick(this.owner, event);
   }
}
