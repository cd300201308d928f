package Tools.gui.form;

import Tools.gui.forms.FormPage;

/**
 * Eingabe-Seite eines Bearbeitungsdialogs: überträgt die Felder zwischen Datensatz ({@link #getModel()}) und Oberfläche.
 */
public abstract class EditTab extends FormPage {

    /** Einmalig: Felder einrichten (Auswahllisten füllen, Prüfungen setzen). */
    protected abstract void init();

    /** Datensatz in die Felder. */
    protected abstract void readFromModel();

    /** Felder in den Datensatz. */
    protected abstract void writeToModel();

    @Override
    protected final void initTab() {
        init();
    }

    @Override
    protected final void loadData() {
        readFromModel();
    }

    @Override
    protected final void saveData() {
        writeToModel();
    }
}
