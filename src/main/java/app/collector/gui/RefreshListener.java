/*
 * Forwards each action event, with the stored CollectorFrame, to the static
 * CollectorFrame.handleRefresh handler.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
   private CollectorFrame parentFrame;

   RefreshListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public final void actionPerformed(ActionEvent e) {
       CollectorFrame.handleRefresh(this.parentFrame, e);
   }
}
