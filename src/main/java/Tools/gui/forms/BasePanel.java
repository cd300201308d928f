package Tools.gui.forms;

/**
 * Beleg-Seite eines Bearbeitungsdialogs: Felder zum Beleg ({@link #getObject()}), nur gezeigt, wenn
 * {@link #isReminderType()} für den Beleg zutrifft.
 */
public abstract class BasePanel extends FormPage {

    /** Beschriftung des Reiters. */
    protected abstract String getTitle();

    /** Einmalig: Felder und Auswahllisten einrichten. */
    protected abstract void setupComponents();

    /** Beleg in die Felder. */
    protected abstract void loadFromDocument();

    /** Felder in den Beleg. */
    protected abstract void saveToDocument();

    /** Ob die Seite zum Beleg gehört (z.B. Mahnungen nur bei Rechnungen). */
    protected boolean isReminderType() {
        return true;
    }

    @Override
    protected final boolean isApplicable() {
        return isReminderType();
    }

    @Override
    protected final String getTabTitle() {
        return getTitle();
    }

    @Override
    protected final void initTab() {
        setupComponents();
    }

    @Override
    protected final void loadData() {
        loadFromDocument();
    }

    @Override
    protected final void saveData() {
        saveToDocument();
    }

    /** Der Dialog, in dem die Seite steht. */
    public final DialogLauncher getController() {
        return getEditor();
    }

    /** Ein Objekt der Klasse im Umfeld des Dialogs (andere Seite, Zusatz-Anzeige, öffnendes Modul), oder null. */
    public final Object getSibling(Class<?> type) {
        return getEditor() == null ? null : getEditor().find(type);
    }

    /** Der bearbeitete Beleg. */
    public final Object getObject() {
        return getModel();
    }
}
