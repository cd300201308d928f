/*
 * Shows a fixed notice before printing from ODT templates, with a checkbox to suppress it later.
 * The BaseForm hooks work together: load() unticks the box whenever the form loads. save() stores
 * NO_PRINT_INFO_DIALOG as true only when the box is ticked, and it returns true in both cases.
 */
package app.printing.dialogs;

import Control.database.Settings;

import Tools.dialogs.BaseForm;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;

/** Hinweis vor dem Drucken mit ODT-Vorlagen (Bearbeitung in LibreOffice/OpenOffice); lässt sich abschalten. */
public final class PrintNoticeDialog extends BaseForm {

    private final JCheckBox hideBox = new JCheckBox("Diesen Hinweis nicht mehr anzeigen");

    public PrintNoticeDialog() {
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JTextArea text = new JTextArea("Das Dokument wird aus der Druckvorlage erstellt und in LibreOffice bzw. OpenOffice "
            + "geöffnet.\nDort können Sie es prüfen, ändern, drucken oder als PDF-Datei speichern.\n\n"
            + "Die Druckvorlagen (*.odt) lassen sich mit LibreOffice/OpenOffice an Ihre Wünsche anpassen.");
        text.setEditable(false);
        text.setOpaque(false);
        add(text, BorderLayout.CENTER);
        add(hideBox, BorderLayout.SOUTH);
    }

    @Override
    protected String getTitle() {
        return "Hinweis zum Drucken";
    }

    @Override
    protected void load() {
        // The box starts unticked on every load, so hiding the notice always needs an explicit
        // tick.
        hideBox.setSelected(false);
    }

    /** Vermerkt auf Wunsch, dass der Hinweis nicht mehr erscheint (NO_PRINT_INFO_DIALOG). */
    @Override
    protected boolean save() {
        // Nothing is written when the box is unticked, so a stored true is never reset from this
        // dialog.
        if (hideBox.isSelected()) Settings.put("NO_PRINT_INFO_DIALOG", true);
        return true;
    }

    @Override
    protected int getFormType() {
        return 5;
    }

    @Override
    protected String getSubmitText() {
        return "Weiter";
    }
}
