/*
 * Builds the right-hand side of the licence window: a notice at the top and one button at the
 * bottom. The panel keeps no state of its own, and the button's only action is to call
 * owner.refreshContent(), which decides what the window shows next.
 */
package startup;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Rechte Seite des Lizenzfensters: Hinweis zur Vollversion, Wechsel zur Lizenz-Eingabe.
 */
final class DemoPanel extends JPanel
{
    DemoPanel(final TrialFrame owner)
    {
        super(new BorderLayout(10, 10));
        add(new JLabel("<html><b>Sie besitzen bereits eine Lizenz?</b><br>"
                + "Geben Sie Ihre Lizenz ein, um die Vollversion freizuschalten.</html>"), BorderLayout.NORTH);
        JButton licenseButton = new JButton("Lizenz eingeben");
        licenseButton.addActionListener(e -> owner.refreshContent());
        add(licenseButton, BorderLayout.SOUTH);
    }
}
