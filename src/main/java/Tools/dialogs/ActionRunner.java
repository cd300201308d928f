/*
 * run() builds a modal dialog around the form, wires its buttons to the form's save methods and
 * blocks in setVisible until the dialog is disposed. The result travels through a one-element
 * array because the button lambdas cannot assign a local variable; form.frame points to the dialog
 * only while it is open.
 */
package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Zeigt ein {@link BaseForm} in einem modalen Dialog und meldet, ob es bestätigt (gespeichert) wurde.
 */
public final class ActionRunner {

    private ActionRunner() {
    }

    /** Zeigt das Formular modal; true, wenn es mit Bestätigen (oder einem Zusatzknopf) gespeichert wurde. */
    public static boolean run(BaseForm form) {
        JDialog dialog = new JDialog(WaitCursor.getMainFrame(), form.getTitle(), true);
        boolean[] confirmed = { false };
        form.frame = dialog;
        // Cleared before load(), which may register extra buttons, so buttons from an earlier run
        // are not added again.
        form.extraButtons.clear();
        form.load();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton extra : form.extraButtons) {
            extra.addActionListener(e -> close(dialog, confirmed, form.saveAndStay()));
            buttons.add(extra);
        }
        String submitText = form.getSubmitText();
        JButton ok = new JButton(submitText != null ? submitText : "OK");
        ok.addActionListener(e -> close(dialog, confirmed, form.save()));
        form.submitButton = ok;
        JButton cancel = new JButton("Abbrechen");
        // Cancel and Escape close the dialog without touching confirmed, so run() then returns
        // false.
        cancel.addActionListener(e -> dialog.dispose());
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        dialog.getContentPane().add(form, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = dialog.getSize();
        // The width is at least 100 pixels per form-type unit, e.g. type 6 gives 600, but never
        // wider than the usable screen.
        size.width = Math.min(Math.max(size.width, form.getFormType() * 100), screen.width);
        size.height = Math.min(size.height, screen.height);
        dialog.setSize(size);
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        form.frame = null;
        return confirmed[0];
    }

    private static void close(JDialog dialog, boolean[] confirmed, boolean saved) {
        // A failed save leaves the dialog open so the input can be corrected.
        if (saved) {
            confirmed[0] = true;
            dialog.dispose();
        }
    }
}
