/*
 * Forwards every key-release event unchanged to the parent VehicleFrame's searchKeyReleased
 * handler, while other key events keep KeyAdapter's empty defaults.
 */
package app.ui.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseForwarder extends KeyAdapter {

    private VehicleFrame parent;

    KeyReleaseForwarder(VehicleFrame parent) {
        this.parent = parent;
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        this.parent.searchKeyReleased(e);
    }
}
