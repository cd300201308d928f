/*
 * Turns each lowercase character typed into its uppercase form by rewriting the key event before
 * the field inserts it.
 */
package Tools.files;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class UpperCaseKeyListener extends KeyAdapter {

    @Override
    public final void keyTyped(KeyEvent e) {
        super.keyTyped(e);
        char keyChar = e.getKeyChar();

        if (Character.isLowerCase(keyChar)) {
            e.setKeyChar(Character.toUpperCase(keyChar));
        }

    }
}
