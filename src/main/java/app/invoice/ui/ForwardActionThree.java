package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionThree
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionThree(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$200(this.owner, actionEvent);
    }
}
