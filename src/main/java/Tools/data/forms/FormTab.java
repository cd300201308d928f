package Tools.data.forms;

import Tools.gui.forms.FormPage;

/**
 * Formular-Seite eines Bearbeitungsdialogs: baut ihren Inhalt einmal auf, lädt und speichert ihn zum Datensatz
 * ({@link #getRecord()}).
 */
public abstract class FormTab extends FormPage {

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig: Inhalt aufbauen. */
    protected abstract void createContent();

    /** Datensatz in die Anzeige. */
    protected abstract void loadTab();

    /** Eingaben in den Datensatz. */
    protected abstract void saveTab();

    @Override
    protected final String getTabTitle() {
        return getTitle();
    }

    @Override
    protected final void initTab() {
        createContent();
    }

    @Override
    protected final void loadData() {
        loadTab();
    }

    @Override
    protected final void saveData() {
        saveTab();
    }

    /** Der bearbeitete Datensatz. */
    public final Object getRecord() {
        return getModel();
    }
}
