/*
 * Forwards each property change event, with the stored CollectorFrame, to the static
 * CollectorFrame.handleSelectionChanged handler.
 */
package app.collector.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectionListener implements PropertyChangeListener {
   private CollectorFrame parentFrame;

   SelectionListener(CollectorFrame parentFrame) {
      this.parentFrame = parentFrame;
   }

   public final void propertyChange(PropertyChangeEvent e) {
       CollectorFrame.handleSelectionChanged(this.parentFrame, e);
   }
}
