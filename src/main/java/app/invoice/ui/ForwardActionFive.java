package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionFive
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionFive(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$400(this.owner, actionEvent);
    }
}
