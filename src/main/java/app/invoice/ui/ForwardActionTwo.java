package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionTwo
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionTwo(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$100(this.owner, actionEvent);
    }
}
