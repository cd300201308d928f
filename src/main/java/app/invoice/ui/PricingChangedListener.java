/*
 * Passes each action event, with the DocumentSidePanel given at construction, to the static
 * DocumentSidePanel.onPricingChanged; the listener keeps no other state.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PricingChangedListener
implements ActionListener {
    private DocumentSidePanel owner;

    PricingChangedListener(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.onPricingChanged(this.owner, actionEvent);
    }
}
