package Tools.gui.forms;

import Tools.files.ButtonFactory;

/** Reiter-Seite, die andere Seiten ihres Dialogs erreicht. */
public abstract class FormTab extends FormPage {

    /** Die Seite (oder Zusatz-Anzeige) der Klasse im selben Dialog, oder null. */
    protected final Object findTab(Class<?> type) {
        return getEditor() == null ? null : getEditor().find(type);
    }

    /** Sperrt die Eingaben der Seite, wenn der Datensatz nicht geändert werden darf. */
    protected final void refreshState() {
        ButtonFactory.setEnabledAll(this, isWritable());
    }
}
