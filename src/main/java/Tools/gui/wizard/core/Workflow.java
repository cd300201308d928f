/*
 * Runs a modal dialog that walks through steps one at a time. Each step added with addStep becomes
 * a card, keyed by its index, in one CardLayout panel. The start method shows the first card and
 * blocks until the dialog closes. Next runs the current step's onSave and then onSearch listener
 * before moving on. Finish runs only the current step's onCollect listener and closes the dialog.
 * Back and Cancel run no step listener, and steps pass values to each other through the public
 * params map.
 */
package Tools.gui.wizard.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Assistent aus aufeinanderfolgenden {@link WorkflowStep Schritten} in einem modalen Dialog ("Zurück", "Weiter",
 * "Fertig", "Abbrechen"). Die Schritte tauschen Werte über {@link #params} aus.
 */
public final class Workflow {

    /** Werte, die die Schritte einander übergeben */
    public static final class Params extends HashMap<String, Object> {

        /** Der Wert als Text (oder null). */
        @Override
        public String get(Object key) {
            // Values are stored as any Object but read here as text, so a stored Integer 5 comes
            // back as "5"; use getValue to get the stored object itself.
            Object value = super.get(key);
            return value == null ? null : value.toString();
        }

        public Object getValue(String key) {
            return super.get(key);
        }
    }

    public final Params params = new Params();

    private final ArrayList<WorkflowStep> steps = new ArrayList<>();
    private final JDialog dialog;
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JButton backButton = new JButton("Zurück");
    private final JButton nextButton = new JButton("Weiter");
    private final JButton finishButton = new JButton("Fertig");
    private final JButton cancelButton = new JButton("Abbrechen");
    /**
     * Index of the visible step; only show assigns it, always clamped into the step list.
     */
    private int current;

    /**
     * @param owner Fenster, über dem der Assistent erscheint
     * @param title Titel des Dialogs (oder null)
     */
    public Workflow(Window owner, String title) {
        dialog = new JDialog(owner, title == null ? "Assistent" : title);
        // Because the dialog is modal, setVisible in start does not return until Finish or Cancel
        // disposes the dialog.
        dialog.setModal(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(pages, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);

        backButton.addActionListener(e -> show(current - 1));
        // Save runs before search, and both run before moving on; if either listener throws, show
        // is never reached and the step stays visible.
        nextButton.addActionListener(e -> {
            WorkflowStep step = steps.get(current);
            run(step.onSave, e);
            run(step.onSearch, e);
            show(current + 1);
        });
        finishButton.addActionListener(e -> {
            run(steps.get(current).onCollect, e);
            dialog.dispose();
        });
        cancelButton.addActionListener(e -> dialog.dispose());
    }

    private static void run(ActionListener listener, ActionEvent e) {
        if (listener != null) {
            listener.actionPerformed(e);
        }
    }

    public void addStep(WorkflowStep step) {
        // The card name is the step's index as text, the same key that show builds with
        // String.valueOf, so steps are only ever appended.
        pages.add(step.panel, String.valueOf(steps.size()));
        steps.add(step);
    }

    private void show(int index) {
        // Clamps the index to the valid range: with three steps, show(3) stays on 2 and show(-1)
        // stays on 0. With no steps both ends give 0, and Next and Finish are disabled because 0
        // is neither below nor equal to -1.
        current = Math.max(0, Math.min(index, steps.size() - 1));
        cards.show(pages, String.valueOf(current));
        backButton.setEnabled(current > 0);
        nextButton.setEnabled(current < steps.size() - 1);
        finishButton.setEnabled(current == steps.size() - 1);
        pages.revalidate();
        pages.repaint();
    }

    /** Zeigt den ersten Schritt; kehrt zurück, wenn der Assistent beendet oder abgebrochen ist. */
    public void start() {
        // Add all steps before calling this, since the button states are computed here from the
        // current step count.
        show(0);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
