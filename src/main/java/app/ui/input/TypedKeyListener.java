/*
 * Passes only key typed events to the InputHandler given at construction. Presses and releases
 * keep KeyAdapter's empty defaults.
 */
package app.ui.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TypedKeyListener extends KeyAdapter {
    private InputHandler inputHandler;

    TypedKeyListener(InputHandler inputHandler) {
        super();
        this.inputHandler = inputHandler;
    }

    @Override
    public final void keyTyped(KeyEvent event) {
        inputHandler.handleKeyTyped(event);
    }
}
