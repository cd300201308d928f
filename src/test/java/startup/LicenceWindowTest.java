/*
 * Starts the program on a fresh database. It checks that the licence window appears with the
 * product title, an enabled demo button and a label reading 15. It also checks that the cached
 * database is not licensed and that SESSIONS holds exactly one row for the current session ID.
 */
package startup;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.Main;
import Control.database.QueryResult;

import app.actions.AppActions;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The start path on a fresh database reaches the licence window, unlicensed, with 15 demo starts. */
class LicenceWindowTest
{
    @Test
    void startReachesLicenceWindowUnlicensed() throws Exception
    {
        prepare();
        start();

        TrialFrame trial = waitFor(() -> showing(TrialFrame.class));
        assertEquals("FakturaManager", trial.getTitle());
        assertTrue(onEdt(() -> button(trial.getContentPane(), "Demo-Version starten").isEnabled()));
        assertNotNull(onEdt(() -> find(trial.getContentPane(), JLabel.class, l -> "15".equals(l.getText()))));

        assertFalse(AppActions.isLicensed(Main.getCachedDatabase()));
        QueryResult q = Main.getDatabase();
        // Counts the rows for this run's session ID; one means start-up wrote its session exactly
        // once.
        q.setSql("SELECT COUNT(*) AS N FROM SESSIONS WHERE ID=" + Main.getSessionId());
        q.executeSql();
        assertTrue(q.next2());
        assertEquals(1, q.getIntValue("N"));
    }
}
