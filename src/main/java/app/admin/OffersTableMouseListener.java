/*
 * Forwards every mouse release on the offers table to ShopOffersPanel.offersTableClicked, so the
 * panel holds all the click handling.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Maus-Relais der Angebots-Tabelle in {@link ShopOffersPanel}. */
final class OffersTableMouseListener extends MouseAdapter {
    private final ShopOffersPanel owner;

    OffersTableMouseListener(ShopOffersPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.offersTableClicked(e);
    }
}
