/*
 * Passes each action event, with the DocumentSidePanel given at construction, to the static
 * DocumentSidePanel.onTopTextModules; the listener keeps no other state.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TopTextModulesListener
implements ActionListener {
    private DocumentSidePanel owner;

    TopTextModulesListener(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.onTopTextModules(this.owner, actionEvent);
    }
}
