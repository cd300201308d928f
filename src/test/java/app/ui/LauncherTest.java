/*
 * Starts the program, clicks the trial window's buy button without any vendor connection, and
 * closes the error dialog that appears. It then checks that the order flag is set and that the
 * offers page titled Bestellen shows its no-offers label. Finally it checks that the disabled
 * collector menu item opens no CollectorFrame.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import app.collector.gui.CollectorFrame;
import app.shop.OffersPage;

import java.awt.Component;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import startup.TrialFrame;

/** "Programm kaufen" opens the start page in the main window; a module that is not accessible does not open. */
class LauncherTest
{
    @Test
    void buyOpensStartPageAndInaccessibleModuleStaysClosed() throws Exception
    {
        prepare();
        start();

        TrialFrame trial = waitFor(() -> showing(TrialFrame.class));
        // invokeLater, because the click leads to a modal error dialog that the test must reach.
        SwingUtilities.invokeLater(() -> button(trial.getContentPane(), "Programm kaufen").doClick());

        // ohne Verbindung zum Hersteller meldet die Angebotsseite, dass keine Angebote abgerufen werden konnten
        JDialog error = waitFor(() -> showing(JDialog.class));
        assertNotNull(onEdt(() -> find(error.getContentPane(), JLabel.class, l -> l.getText().startsWith("Fehler beim Abrufen"))));
        onEdt(() -> { error.dispose(); return null; });

        assertTrue(OrderFlags.orderRequested);
        JDesktopPane desktop = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        OffersPage page = waitFor(() -> find(desktop, OffersPage.class, p -> p.isVisible()));
        assertEquals("Bestellen", page.getTitle());
        assertNotNull(onEdt(() -> find(page.getContentPane(), JLabel.class,
                l -> l.isShowing() && "Die Angebote konnten nicht abgerufen werden.".equals(l.getText()))));

        JMenuItem collector = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> i.getText().startsWith("Sammlung")));
        assertEquals("Sammlung (nicht verfügbar)", collector.getText());
        assertFalse(collector.isEnabled());
        // A disabled item's doClick fires no action, so nothing may appear on the desktop pane.
        onEdt(() -> { collector.doClick(); return null; });
        for (Component c : onEdt(desktop::getComponents))
        {
            assertFalse(c instanceof CollectorFrame);
        }
    }
}
