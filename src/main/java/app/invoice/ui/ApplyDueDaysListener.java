/*
 * Passes each action event, with the DocumentSidePanel given at construction, to the static
 * DocumentSidePanel.onApplyDueDays; the listener keeps no other state.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyDueDaysListener
implements ActionListener {
    private DocumentSidePanel owner;

    ApplyDueDaysListener(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.onApplyDueDays(this.owner, actionEvent);
    }
}
