/*
 * When fired, applies the skin currently selected in the panel's skin combo box, read straight
 * from the box's model.
 */
package app.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Control.SkinManager;

final class ApplySettingsListener implements ActionListener {
   private GlobalSettingsPanel owner;

   ApplySettingsListener(GlobalSettingsPanel owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      GlobalSettingsPanel panel;
      Object selectedSkin;
      // A selection that is not a String, including null, is skipped.
      if ((selectedSkin = (panel = this.owner).skinBox.getModel().getSelectedItem()) instanceof String) {
         SkinManager.applySkin((String)selectedSkin);
      }

   }
}
