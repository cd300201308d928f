/*
 * Routes key release and key typed events to the InputHandler passed in at construction. Key
 * presses keep KeyAdapter's empty default and do nothing.
 */
package app.ui.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ReleaseKeyListener extends KeyAdapter {
    private InputHandler inputHandler;

    ReleaseKeyListener(InputHandler inputHandler) {
        super();
        this.inputHandler = inputHandler;
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        inputHandler.handleKeyReleased(event);
    }

    @Override
    public final void keyTyped(KeyEvent event) {
        inputHandler.handleKeyTyped(event);
    }
}
