/*
 * Passes each component-shown event, together with the stored CollectorFrame, to the static
 * CollectorFrame.handlePanelShown handler for processing.
 */
package app.collector.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PanelShownListener extends ComponentAdapter {
   private CollectorFrame parentFrame;

   PanelShownListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public void componentShown(ComponentEvent evt) {
       CollectorFrame.handlePanelShown(this.parentFrame, evt);
   }
}
