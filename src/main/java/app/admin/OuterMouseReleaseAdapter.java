/*
 * Passes the click count of every mouse release to ClubWindow.editAt; nothing here filters by
 * count or button.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OuterMouseReleaseAdapter extends MouseAdapter {

    private ClubWindow owner;

    OuterMouseReleaseAdapter(ClubWindow clubWindow) {
        super();
        this.owner = clubWindow;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        this.owner.editAt(event.getClickCount());
    }
}
