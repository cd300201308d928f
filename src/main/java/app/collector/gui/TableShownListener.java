/*
 * Passes each component-shown event, with the stored CollectorFrame, to the static
 * CollectorFrame.handleTableShown handler for processing.
 */
package app.collector.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class TableShownListener extends ComponentAdapter {
   private CollectorFrame parentFrame;

   TableShownListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public void componentShown(ComponentEvent evt) {
       CollectorFrame.handleTableShown(this.parentFrame, evt);
   }
}
