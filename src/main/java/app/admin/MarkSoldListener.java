/*
 * After a yes to a confirmation, marks every serial in the panel's selection as assigned under a
 * fixed user name, then empties both the list and the table.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;
import app.club.LicenseSerial;

final class MarkSoldListener implements ActionListener {
  private SerialsPanel owner;

  MarkSoldListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    // An empty selection returns before the question is shown.
    if (this.owner.selectedSerials.isEmpty()) return;
    boolean markAsSold = AppActions.confirm(null, "Die Liste der Serials als vergeben markieren?");
    if (markAsSold) {
      LicenseSerial.markAssigned(
          this.owner.selectedSerials, "ScoutAdmin");

      this.owner.selectedSerials.clear();
      // Removing from the data vector directly sends no table event, so fireTableDataChanged is
      // needed to repaint the emptied table.
      this.owner.selectionModel.getDataVector().removeAllElements();
      this.owner.selectionModel.fireTableDataChanged();
    }
  }
}
