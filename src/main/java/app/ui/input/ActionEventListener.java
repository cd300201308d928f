/*
 * Forwards each action event, unchanged, to handleAction on the InputHandler given at
 * construction, which decides the response.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionEventListener implements ActionListener {
    private InputHandler inputHandler;

    ActionEventListener(InputHandler inputHandler) {
        this.inputHandler = inputHandler;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        inputHandler.handleAction(event);
    }
}
