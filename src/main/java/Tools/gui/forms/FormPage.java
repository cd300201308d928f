package Tools.gui.forms;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Reiter-Seite eines {@link DialogLauncher}: wird beim ersten Anzeigen eingerichtet, zeigt den Datensatz
 * des Dialogs und schreibt beim Speichern ihre Eingaben in ihn zurück. Die Seiten-Arten (EditTab, FormTab,
 * ContentPanel, TabPanel, BasePanel, RecordTab, ...) bilden ihre eigenen Hooks auf diese ab.
 */
public abstract class FormPage extends JPanel {

    DialogLauncher form;
    boolean built;
    boolean loaded;

    /** Beschriftung des Reiters ("\n" trennt Zeilen). */
    protected abstract String getTabTitle();

    /** Einmalig vor dem ersten Anzeigen: Felder, Tabellen und Listen einrichten. */
    protected abstract void initTab();

    /** Zeigt den Datensatz ({@link #getModel()}) an; beim ersten Anzeigen und nach jedem Datensatzwechsel. */
    protected abstract void loadData();

    /** Schreibt die Eingaben in den Datensatz (vor dem Speichern des Dialogs; nur geladene Seiten). */
    protected void saveData() {
    }

    /** Leert die Anzeige vor dem Laden eines Datensatzes. */
    protected void clear() {
    }

    /** Beim Wechsel auf einen anderen Reiter. */
    protected void leaveTab() {
    }

    /** Ob die Seite für den Datensatz angezeigt wird (vor dem Einrichten abgefragt). */
    protected boolean isApplicable() {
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

    /** Richtet die Seite beim ersten Mal ein und zeigt den Datensatz, falls noch nicht geschehen. */
    final void activate() {
        if (!built) {
            built = true;
            initTab();
        }
        if (!loaded) {
            loaded = true;
            clear();
            if (getModel() != null) {
                loadData();
            }
        }
    }
}
