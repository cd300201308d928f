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
        DocumentSidePanel.access$500(this.owner, actionEvent);
    }
}
