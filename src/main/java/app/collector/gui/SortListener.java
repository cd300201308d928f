/*
 * Forwards each action event, together with the stored CollectorFrame, to the static
 * CollectorFrame.handleSort handler.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SortListener implements ActionListener {
   private CollectorFrame parentFrame;

   SortListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public final void actionPerformed(ActionEvent e) {
       CollectorFrame.handleSort(this.parentFrame, e);
   }
}
