package Tools.gui.panels;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** Anzeige eines Datensatzes als Eintrag einer {@link Tools.gui.lists.ItemList}. */
public abstract class RecordPanel extends JPanel {

    private Object record;
    /** Aktion nach Änderungen am Eintrag (von der Liste gesetzt, kann null sein) */
    protected ActionListener refreshListener;

    /** Zeigt den Datensatz an; false blendet den Eintrag aus. */
    public abstract boolean updateDisplay();

    public final Object getRecord() {
        return record;
    }

    public final void setRecord(Object record, ActionListener refreshListener) {
        this.record = record;
        this.refreshListener = refreshListener;
    }
}
