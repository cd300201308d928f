package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener implements ActionListener {
  private TemplateChoice owner;

  ForwardingActionListener(TemplateChoice panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    this.owner.erstelleVorlage(e);
  }
}
