/*
 * A text field with one action button beside it; setup supplies the button's icon, tooltip and
 * listener, while callers read or replace the text directly or through getTextField.
 */
package Tools.fields;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Textfeld mit einem Knopf daneben, der eine Aktion auslöst (z.B. Auswahldialog öffnen oder Link aufrufen).
 */
public class WebLinkField extends JPanel {

    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("…");

    public WebLinkField() {
        super(new BorderLayout(2, 0));
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** Belegt den Knopf mit Symbol (Ressourcen-Pfad), Tooltip und Aktion. */
    public void setup(String iconPath, String tooltip, ActionListener action) {
        // If the resource path is null or cannot be found, the button keeps its text label;
        // otherwise the icon replaces the text.
        URL icon = iconPath != null ? getClass().getResource(iconPath) : null;
        if (icon != null) {
            button.setIcon(new ImageIcon(icon));
            button.setText(null);
        }
        button.setToolTipText(tooltip);
        // Each call adds another listener, so calling setup twice makes one click run both
        // actions.
        button.addActionListener(action);
    }

    public JTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
        // Puts the caret at the start so that a long value shows its beginning.
        textField.setCaretPosition(0);
    }
}
