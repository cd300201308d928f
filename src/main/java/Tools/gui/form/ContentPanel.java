package Tools.gui.form;

import Tools.gui.forms.FormPage;

/**
 * Anzeige-Seite eines Bearbeitungsdialogs: wird mit den Daten ({@link #getData()}) gefüllt, übernimmt selbst nichts.
 */
public abstract class ContentPanel extends FormPage {

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig vor dem ersten Anzeigen: Inhalt und Überschriften einrichten. */
    protected abstract void applyTitle();

    /** Leert die Anzeige vor dem Laden. */
    @Override
    protected abstract void clear();

    @Override
    protected final String getTabTitle() {
        return getTitle();
    }

    @Override
    protected final void initTab() {
        applyTitle();
    }

    /** Der angezeigte Datensatz. */
    public final Object getData() {
        return getModel();
    }
}
