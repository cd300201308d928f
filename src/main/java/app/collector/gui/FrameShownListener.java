/*
 * Passes each component-shown event, together with the stored CollectorFrame, to the static
 * CollectorFrame.handleFrameShown handler for processing.
 */
package app.collector.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FrameShownListener extends ComponentAdapter {
   private CollectorFrame parentFrame;

   FrameShownListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public void componentShown(ComponentEvent evt) {
       CollectorFrame.handleFrameShown(this.parentFrame, evt);
   }
}
