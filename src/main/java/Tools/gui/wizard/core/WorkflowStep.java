package Tools.gui.wizard.core;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Ein Schritt eines {@link Workflow}: die angezeigte Seite und die Aktionen beim Weitergehen (Speichern, dann Suchen)
 * und beim Abschließen (Übernehmen).
 */
public final class WorkflowStep {

    final JPanel panel;
    ActionListener onSave;
    ActionListener onSearch;
    ActionListener onCollect;

    public WorkflowStep(JPanel panel) {
        this.panel = panel;
    }

    /** Läuft beim Verlassen des Schritts mit "Weiter" zuerst. */
    public void setOnSave(ActionListener listener) {
        this.onSave = listener;
    }

    /** Läuft beim Verlassen des Schritts mit "Weiter" nach {@link #setOnSave}. */
    public void setOnSearch(ActionListener listener) {
        this.onSearch = listener;
    }

    /** Läuft, wenn der Schritt mit "Fertig" abgeschlossen wird. */
    public void setOnCollect(ActionListener listener) {
        this.onCollect = listener;
    }
}
