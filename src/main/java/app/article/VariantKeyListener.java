/*
 * Recomputes the dialog's shown sale price after every key release in the deviation field, so the
 * price follows the typed text.
 */
package app.article;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class VariantKeyListener extends KeyAdapter {

   private VariantEditDialog owner;


   VariantKeyListener(VariantEditDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void keyReleased(KeyEvent e) {
      this.owner.updateSalePrice();
   }
}
