/*
 * Seeds the demoCount setting at 15 and checks three things: the licence window disables the demo
 * button, a label reads 0, and DemoCounter reports no starts left.
 */
package startup;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** After 15 demo starts the demo button is disabled. */
class DemoExhaustedTest
{
    @Test
    void demoButtonDisabledAfterFifteenStarts() throws Exception
    {
        // Uses ID 1 because prepare already inserts its own SETTINGS row with ID -1, so the two
        // rows do not clash.
        prepare("INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (1, 0, 'demoCount', '15')");
        start();

        TrialFrame trial = waitFor(() -> showing(TrialFrame.class));
        assertFalse(onEdt(() -> button(trial.getContentPane(), "Demo-Version starten").isEnabled()));
        assertNotNull(onEdt(() -> find(trial.getContentPane(), JLabel.class, l -> "0".equals(l.getText()))));
        assertFalse(DemoCounter.hasStartsLeft());
    }
}
