/*
 * Forwards every mouse release on the sub-offers table to ShopOffersPanel.subTableClicked, so the
 * panel holds all the click handling.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Maus-Relais der Unterangebots-Tabelle in {@link ShopOffersPanel}. */
final class SubTableMouseListener extends MouseAdapter {
    private final ShopOffersPanel owner;

    SubTableMouseListener(ShopOffersPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.subTableClicked(e);
    }
}
