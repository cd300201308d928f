/*
 * Shows a message, titled like the owning SepaDebitPanel, explaining that the reference field is
 * free text used to identify the debit run.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;

final class ShowReferenceHelpListener
implements ActionListener {
    private SepaDebitPanel panel;

    ShowReferenceHelpListener(SepaDebitPanel sepaDebitPanel) {
        this.panel = sepaDebitPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        AppActions.showMessage(this.panel.getTitle(), "Dieses Feld können Sie beliebig ausfüllen.\nEs soll dazu dienen, dass Sie den Lastschriftvorgang eindeutig zuordnen können.");
    }
}
