/*
 * Checks that start-up against a database file holding plain text ends in DiagnosticsFrame, not
 * the licence window. The frame's text pane must begin with the product name and version and carry
 * further error text after them.
 */
package startup;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/** A database that cannot be opened shows DiagnosticsFrame with the error instead of the licence window. */
class ConnectionFailureTest
{
    @Test
    void failingConnectionShowsDiagnostics() throws Exception
    {
        Path root = prepare();
        // Overwrites the database that prepare has just built, so opening it must fail.
        Files.writeString(root.resolve("app/data/SFW.FDB"), "keine Datenbank");
        start();

        DiagnosticsFrame diag = waitFor(() -> showing(DiagnosticsFrame.class));
        String text = onEdt(() -> find(diag.getContentPane(), JTextPane.class, p -> true).getText());
        assertTrue(text.startsWith("FakturaManager\nVersion 3.6.5"), text);
        // The text must be more than ten characters longer than the header and its blank line, so
        // a bare header with no error text fails.
        assertTrue(text.length() > "FakturaManager\nVersion 3.6.5\n\n".length() + 10, text);
        assertNull(showing(TrialFrame.class));
    }
}
