package Tools.gui.forms;

/**
 * Listen-Seite eines Bearbeitungsdialogs: richtet einmal ihre Tabelle ein und lädt sie zum Datensatz
 * ({@link #getEditedObject()}); eigene Änderungen speichert sie mit dem Dialog ({@link #onOpen()}).
 */
public abstract class TabPanel extends FormPage {

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig: Tabelle und Spalten einrichten. */
    protected abstract void setupTable();

    /** Lädt die Anzeige zum Datensatz. */
    protected abstract void reload();

    /** Übernimmt offene Änderungen der Seite beim Speichern des Dialogs. */
    protected abstract void onOpen();

    @Override
    protected final String getTabTitle() {
        return getTitle();
    }

    @Override
    protected final void initTab() {
        setupTable();
    }

    @Override
    protected final void loadData() {
        reload();
    }

    @Override
    protected final void saveData() {
        onOpen();
    }

    /** Der bearbeitete Datensatz. */
    public final Object getEditedObject() {
        return getModel();
    }
}
