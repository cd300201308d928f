/*
 * Timer task that hides its InfoMessageWindow when the timer fires, ending the timed message
 * display.
 */
package app.ui;

import java.util.TimerTask;

final class HideTask extends TimerTask {

    private InfoMessageWindow window;
    
    HideTask(InfoMessageWindow window) {
        this.window = window;
    }
    
    @Override
    public final void run() {
        window.setVisible(false);
    }
    
}
