/*
 * Forwards each action event, together with the CollectorFrame given at construction, to the
 * static CollectorFrame.handleExport handler.
 */
package app.collector.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportListener implements ActionListener {
   private CollectorFrame parentFrame;

   ExportListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public final void actionPerformed(ActionEvent e) {
       CollectorFrame.handleExport(this.parentFrame, e);
   }
}
