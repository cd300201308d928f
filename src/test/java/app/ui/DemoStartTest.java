/*
 * Starts the program from a prepared folder, clicks the trial window's demo start and then the
 * confirmation panel inside it, and checks that the main window shows, the trial window has gone
 * and the demo counter setting reads 1.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.database.Settings;

import org.junit.jupiter.api.Test;

import startup.TrialFrame;

/** "Demo-Version starten" leads through ParentWindows into the main window and counts the start. */
class DemoStartTest
{
    @Test
    void demoStartOpensMainWindowAndCounts() throws Exception
    {
        prepare();
        start();

        TrialFrame trial = waitFor(() -> showing(TrialFrame.class));
        onEdt(() -> { button(trial.getContentPane(), "Demo-Version starten").doClick(); return null; });
        ParentWindows confirm = waitFor(() -> find(trial.getContentPane(), ParentWindows.class, p -> true));
        onEdt(() -> { button(confirm, "Demo starten").doClick(); return null; });

        assertTrue(waitFor(() -> WaitCursor.getMainFrame().isShowing()));
        assertNull(showing(TrialFrame.class));
        assertEquals("1", Settings.getStringOrDefault("demoCount", false));
    }
}
