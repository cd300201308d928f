/*
 * Lets the user pick the folder for the SEPA file and writes its absolute path into the panel's
 * folderField. Cancelling the chooser returns null and leaves the field unchanged. Nothing is
 * stored until SepaDebitPanel.save() runs.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import Tools.files.FileTools;

final class ChooseFolderListener
implements ActionListener {
    private SepaDebitPanel panel;

    ChooseFolderListener(SepaDebitPanel sepaDebitPanel) {
        this.panel = sepaDebitPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        File file = FileTools.chooseOpenFile("Ordner zum Speichern der SEPA-Datei", null, true);
        if (file == null) {
            return;
        }
        this.panel.folderField.setText(file.getAbsolutePath());
    }
}
