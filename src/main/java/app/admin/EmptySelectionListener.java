/*
 * A selection listener for a ClubWindow that ignores its constructor argument and does nothing
 * when the selection changes.
 */
package app.admin;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class EmptySelectionListener implements ListSelectionListener {

    EmptySelectionListener(ClubWindow clubWindow) {
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
    }
}
