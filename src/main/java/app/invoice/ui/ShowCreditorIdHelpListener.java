/*
 * Shows a help dialog about the creditor identification number needed for SEPA debits, titled like
 * the owning SepaDebitPanel. The dialog offers a Details button with id 1 and a Schließen close
 * button. Only a return of 1 opens the information page in the browser; any other choice just
 * closes the dialog.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Tools.dialogs.OptionDialog;
import Tools.files.FileTools;

final class ShowCreditorIdHelpListener
implements ActionListener {
    private SepaDebitPanel panel;

    ShowCreditorIdHelpListener(SepaDebitPanel sepaDebitPanel) {
        this.panel = sepaDebitPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        OptionDialog infoDialog = new OptionDialog(this.panel.getTitle(), "Wenn Sie SEPA-Lastschriften einziehen möchten, benötigen Sie eine Gläubiger-Identifikationsnummer.\nIn Deutschland kann diese online bei der Bundesbank beantragt werden.", 1);
        infoDialog.addButton(1, null, "Details", "Informations- und Antrags-Webseit der Deutschen Bundesbank öffnen");
        infoDialog.setCloseText("Schließen");
        int choice = infoDialog.showDialog();
        if (choice == 1) {
            FileTools.openInBrowser("http://www.bundesbank.de/Navigation/DE/Aufgaben/Unbarer_Zahlungsverkehr/SEPA/Glaeubiger_Identifikationsnummer/glaeubiger_identifikationsnummer.html");
        }
    }
}
