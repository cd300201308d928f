/*
 * Builds a panel with a heading and a "Lizenz prüfen" button. The button runs the licence dialog
 * from AppActions for the window that contains this panel, and it closes the TrialFrame only when
 * that dialog returns true.
 */
package startup;

import app.actions.AppActions;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Linke Seite des Lizenzfensters nach "Lizenz eingeben": startet die Lizenz-Prüfung.
 */
final class LicensePanel extends JPanel
{
    LicensePanel()
    {
        super(new BorderLayout(10, 10));
        add(new JLabel("<html><b>Vollversion freischalten</b><br>"
                + "Die Lizenz wird beim Lizenz-Server geprüft.</html>"), BorderLayout.NORTH);
        JButton checkButton = new JButton("Lizenz prüfen");
        checkButton.addActionListener(e -> {
            // The owner window is looked up at click time, when the panel is shown; a false result
            // leaves the TrialFrame open.
            if (AppActions.checkLicenceDialog(SwingUtilities.getWindowAncestor(this)))
            {
                TrialFrame.close();
            }
        });
        add(checkButton, BorderLayout.SOUTH);
    }
}
