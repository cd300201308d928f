package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionFive
implements ActionListener {
    private DocumentSidePanel owner;

    ForwardActionFive(DocumentSidePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        DocumentSidePanel.access$400(this.owner, actionEvent);
    }
}
