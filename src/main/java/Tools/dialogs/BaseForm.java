package Tools.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Eingabeformular, das {@link ActionRunner#run} in einem modalen Dialog mit Bestätigen/Abbrechen anzeigt.
 * Unterklassen liefern Titel, Größenklasse, Laden und Speichern der Felder.
 */
public abstract class BaseForm extends JPanel {

    /** Der Dialog, in dem das Formular gerade angezeigt wird (null, solange es nicht angezeigt wird). */
    protected JDialog frame;

    final List<JButton> extraButtons = new ArrayList<>();

    /** Der Bestätigen-Knopf des Dialogs (von {@link ActionRunner} gesetzt). */
    JButton submitButton;

    /** Titel des Dialogs. */
    protected abstract String getTitle();

    /** Füllt die Felder; wird vor dem Anzeigen aufgerufen. */
    protected abstract void load();

    /** Übernimmt die Eingaben; true schließt den Dialog als bestätigt, false lässt ihn offen. */
    protected abstract boolean save();

    /** Größenklasse des Formulars: Mindestbreite des Dialogs in 100 Pixeln (0 = nur Inhaltsgröße). */
    protected abstract int getFormType();

    /** Beschriftung des Bestätigungsknopfs; null = "OK". */
    protected String getSubmitText() {
        return null;
    }

    /** Aktion der mit {@link #addButton} hinzugefügten Knöpfe; true schließt den Dialog als bestätigt. */
    protected boolean saveAndStay() {
        return false;
    }

    /** Löst den Bestätigen-Knopf aus (z.B. beim Doppelklick auf einen Listeneintrag). */
    protected final void submit() {
        if (submitButton != null) {
            submitButton.doClick();
        }
    }

    /** Fügt vor Bestätigen/Abbrechen einen weiteren Knopf ein, der {@link #saveAndStay} auslöst (in load aufrufen). */
    protected final void addButton(String text, String iconPath) {
        JButton button = new JButton(text);
        if (iconPath != null && getClass().getResource(iconPath) != null) {
            button.setIcon(new ImageIcon(getClass().getResource(iconPath)));
        }
        extraButtons.add(button);
    }
}
