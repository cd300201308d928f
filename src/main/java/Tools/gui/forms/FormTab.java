package Tools.gui.forms;

import Tools.files.ButtonFactory;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Reiter-Seite eines {@link DialogLauncher}: wird beim ersten Anzeigen eingerichtet, zeigt den Datensatz
 * des Dialogs ({@link #getModel()}) und schreibt beim Speichern ihre Eingaben in ihn zurück.
 */
public abstract class FormTab extends JPanel {

    DialogLauncher form;
    boolean built;
    boolean loaded;

    /** Beschriftung des Reiters ("\n" trennt Zeilen). */
    protected abstract String getTitle();

    /** Einmalig vor dem ersten Anzeigen: Felder, Tabellen und Listen einrichten. */
    protected abstract void initView();

    /** Zeigt den Datensatz an; beim ersten Anzeigen und nach jedem Datensatzwechsel. */
    protected abstract void reload();

    /** Schreibt die Eingaben in den Datensatz (vor dem Speichern des Dialogs; nur geladene Seiten). */
    protected void saveData() {
    }

    /** Leert die Anzeige vor dem Laden eines Datensatzes. */
    protected void clear() {
    }

    /** Beim Wechsel auf einen anderen Reiter und beim Schließen des Dialogs. */
    protected void onHide() {
    }

    /** Ob die Seite zum Datensatz gehört (vor dem Einrichten abgefragt; z.B. Mahnungen nur bei Rechnungen). */
    protected boolean isReminderType() {
        return true;
    }

    /** Der Dialog, in dem die Seite angezeigt wird (null, solange sie in keinem steckt). */
    public DialogLauncher getEditor() {
        return form;
    }

    /** Der bearbeitete Datensatz. */
    public Object getModel() {
        return form == null ? null : form.getModel();
    }

    /** Kontext, mit dem der Dialog geöffnet wurde; für weitere Dialoge aus der Seite heraus. */
    public Object getContext() {
        return form == null ? null : form.getContext();
    }

    /** Ob der Datensatz geändert werden darf. */
    public boolean isWritable() {
        return form == null || !form.isReadOnly();
    }

    /** Die Zusatz-Anzeige des Dialogs mit der Klasse, oder null. */
    public Component getAccessory(Class<?> type) {
        return form == null ? null : form.getAccessory(type);
    }

    /** Ein Objekt der Klasse im Umfeld des Dialogs (andere Seite, Zusatz-Anzeige, öffnendes Modul), oder null. */
    public final Object getSibling(Class<?> type) {
        return form == null ? null : form.find(type);
    }

    /** Sperrt die Eingaben der Seite, wenn der Datensatz nicht geändert werden darf. */
    protected final void refreshState() {
        ButtonFactory.setEnabledAll(this, isWritable());
    }

    /** Richtet die Seite beim ersten Mal ein und zeigt den Datensatz, falls noch nicht geschehen. */
    final void activate() {
        if (!built) {
            built = true;
            initView();
        }
        if (!loaded) {
            loaded = true;
            clear();
            if (getModel() != null) {
                reload();
            }
        }
    }
}
