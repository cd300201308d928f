package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionOne
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionOne(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$000(this.owner, actionEvent);
    }
}
