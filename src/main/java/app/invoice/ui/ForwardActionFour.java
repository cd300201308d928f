package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionFour
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionFour(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$300(this.owner, actionEvent);
    }
}
