package Tools.gui.tabs;

import Tools.gui.forms.FormPage;

/**
 * Seite eines Bearbeitungsdialogs, die ihre Änderungen selbst speichert: zeigt den Datensatz
 * ({@link #getCurrentRecord()}) bei jedem Laden neu an.
 */
public abstract class RecordTab extends FormPage {

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig: Oberfläche verknüpfen. */
    protected abstract void initView();

    /** Zeigt den Datensatz an. */
    protected abstract void refresh();

    /** Beim Verlassen der Seite. */
    protected abstract void onHide();

    @Override
    protected final String getTabTitle() {
        return getTitle();
    }

    @Override
    protected final void initTab() {
        initView();
    }

    @Override
    protected final void loadData() {
        refresh();
    }

    @Override
    protected final void leaveTab() {
        onHide();
    }

    /** Der angezeigte Datensatz. */
    public final Object getCurrentRecord() {
        return getModel();
    }
}
