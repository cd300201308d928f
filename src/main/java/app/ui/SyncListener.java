/*
 * Handles the extension-list update button: reloads module data from the server, then either warns
 * or refreshes the dialog's extension rows and confirms success.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;
import app.modules.ModuleAccess;

final class SyncListener implements ActionListener {

    private InfoDialog dialog;

    SyncListener(InfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        boolean c;
        
        if (!( c = ModuleAccess.reloadModules())) {
            AppActions.showWarning((String) null, "Die Liste der Erweiterungen konnte nicht mit dem Server synchronisiert werden.");
        } else {
            // reload
            dialog.fillExtensions();
            AppActions.showMessage(null, "Die Erweiterungsliste wurde erfolgreich mit dem Server synchronisiert.");
        }
        // Disabled after every click, whether or not the reload succeeded, so each dialog allows
        // only one sync attempt.
        dialog.updateButton.setEnabled(false);
    }
}
