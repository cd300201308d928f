/*
 * Opens a fixed FAQ wiki page in the browser through TUrl when fired; neither the event nor the
 * owner is read.
 */
package app.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.tools.TUrl;

final class FaqLinkListener implements ActionListener {
   private GlobalSettingsPanel owner;

   FaqLinkListener(GlobalSettingsPanel owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      TUrl.openInBrowser("https://wiki.product.example/index.php/FAQ:Bildschirme_mit_4k_Auflösung");
   }
}
