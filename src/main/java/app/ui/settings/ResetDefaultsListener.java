/*
 * Resets the skin choice to Nebula and clicks the apply button, so the default skin is applied at
 * once.
 */
package app.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetDefaultsListener implements ActionListener {
   private GlobalSettingsPanel owner;

   ResetDefaultsListener(GlobalSettingsPanel owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      GlobalSettingsPanel panel;
      (panel = this.owner).skinBox.setSelectedItem("Nebula");
      // doClick runs ApplySettingsListener synchronously.
      panel.applyButton.doClick();
   }
}
