/*
 * Passes each action event, with the DocumentSidePanel given at construction, to the static
 * DocumentSidePanel.onRecalculate; the listener keeps no other state.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecalculateListener
implements ActionListener {
    private DocumentSidePanel owner;

    RecalculateListener(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.onRecalculate(this.owner, actionEvent);
    }
}
