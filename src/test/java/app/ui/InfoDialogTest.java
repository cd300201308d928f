/*
 * Starts the demo with an executable shell script named nwSetup.exe in the program folder and
 * opens the program information dialog from the menu bar. It checks the environment text, the tabs
 * that depend on licence and assistant, and the error log header. It also checks the clipboard
 * copy of that log, that the assistant really launches by waiting for the script's marker file,
 * and the refused extension sync.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.Main;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Programm-Informationen: Umgebung und Datenbank, Fehler-Protokoll mit Version, Netzwerk-Assistent, Erweiterungs-Abgleich. */
class InfoDialogTest
{
    @Test
    void programInformation() throws Exception
    {
        Path root = prepare();
        // der Netzwerk-Einrichtungs-Assistent im Programmordner (hier ein Skript, das eine Marke schreibt)
        Path setup = root.resolve("app/nwSetup.exe");
        // The script only creates the marker file, so the file's existence later proves the
        // assistant was launched.
        Files.writeString(setup, "#!/bin/sh\ntouch '" + root.resolve("setup-started") + "'\n");
        // Files.setPosixFilePermissions throws UnsupportedOperationException on file systems
        // without POSIX attributes, so this test needs one.
        Files.setPosixFilePermissions(setup, PosixFilePermissions.fromString("rwxr-xr-x"));
        startDemo();

        SwingUtilities.invokeLater(() -> button(WaitCursor.getMainFrame().getJMenuBar(), "Programm-Informationen").doClick());
        InfoDialog dialog = waitFor(() -> showing(InfoDialog.class));
        JTabbedPane tabs = onEdt(() -> find(dialog, JTabbedPane.class, t -> true));
        onEdt(() -> {
            // The environment text is the one text pane with the text/html content type.
            String info = find(dialog, JTextPane.class, p -> "text/html".equals(p.getContentType())).getText();
            assertTrue(info.contains("Java-Version") && info.contains(System.getProperty("java.runtime.version")), info);
            assertTrue(info.contains("ODS-Version") && info.contains("nicht aktiv"), info);
            // ohne Lizenz keine Erweiterungen; der Netzwerk-Reiter nur mit nwSetup.exe
            assertEquals(-1, tabs.indexOfTab("Erweiterungen"));
            assertTrue(tabs.indexOfTab("<html>Netzwerk-<br>Version</html>") >= 0);
            // das Fehler-Protokoll beginnt mit Programmname und Version
            assertTrue(dialog.logArea.getText().startsWith(Main.getProductInfo().getName() + " " + Main.getProductInfo().getVersion()));
            button(dialog, "In die Zwischenablage kopieren").doClick();
            return null;
        });
        // The clipboard is read on the test thread after the copy click, and it must match the log
        // text read on the EDT.
        assertEquals(onEdt(() -> dialog.logArea.getText()),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        onEdt(() -> { button(dialog, "Netzwerk-Einrichtungs-Assistent starten").doClick(); return null; });
        waitFor(() -> Files.exists(root.resolve("setup-started")));

        // der Abgleich der Erweiterungen mit dem Hersteller-Server wird abgelehnt
        SwingUtilities.invokeLater(() -> new SyncListener(dialog).actionPerformed(null));
        JOptionPane warning = optionPane("Die Liste der Erweiterungen konnte nicht mit dem Server synchronisiert werden.");
        onEdt(() -> { warning.setValue(JOptionPane.OK_OPTION); return null; });
        // Polled because the button is disabled only after the warning has been closed.
        waitFor(() -> !dialog.updateButton.isEnabled());
    }
}
