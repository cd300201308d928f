/*
 * Passes each action event, with the DocumentSidePanel given at construction, to the static
 * DocumentSidePanel.onBottomTextModules; the listener keeps no other state.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BottomTextModulesListener
implements ActionListener {
    private DocumentSidePanel owner;

    BottomTextModulesListener(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.onBottomTextModules(this.owner, actionEvent);
    }
}
