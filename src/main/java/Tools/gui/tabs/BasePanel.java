package Tools.gui.tabs;

import javax.swing.JPanel;

/**
 * Seite eines {@link TabPanel}: wird beim ersten Anzeigen eingerichtet und bei jedem Anzeigen aufgefrischt.
 */
public abstract class BasePanel extends JPanel {

    private boolean setUp;

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig beim ersten Anzeigen: Tabellen, Spalten und Felder einrichten. */
    protected abstract void setUpTables();

    /** Bei jedem Anzeigen: Daten neu laden. */
    protected void refresh() {
    }

    /** Beim Wechsel auf einen anderen Reiter. */
    protected void stop() {
    }

    final void activate() {
        if (!setUp) {
            setUp = true;
            setUpTables();
        }
        refresh();
    }
}
