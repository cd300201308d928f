package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardActionSix
implements ActionListener {
    private ActionButtonsPanel owner;

    ForwardActionSix(ActionButtonsPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        ActionButtonsPanel.access$500(this.owner, actionEvent);
    }
}
