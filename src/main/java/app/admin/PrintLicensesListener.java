/*
 * Prints licenses for the whole selection, then asks whether to mark the serials as assigned. On
 * yes, it marks them and empties both the selection list and its table.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.tools.TSystem;

import app.actions.AppActions;
import app.club.LicenseSerial;
import app.ui.WaitCursor;

final class PrintLicensesListener implements ActionListener {
  PrintLicensesListener(SerialsPanel panel) {
    this.owner = panel;
  }

  private SerialsPanel owner;

  @Override
  public final void actionPerformed(ActionEvent evt) {
    // The busy cursor is turned off on both paths: on the early return after a failed print and
    // right after the question.
    WaitCursor.setBusy(true);

    boolean result = LicenseSerial.printLicenses(this.owner.selectedSerials, false, true);
    if (!result) {
      WaitCursor.setBusy(false);
      return;
    }
    // When printing succeeds, the code waits 2500 ms with the busy cursor still shown before the
    // confirmation appears.
    TSystem.sleep(2500);
    boolean markAsSold = AppActions.confirm(null, "Serials als 'vergeben' markieren?");
    WaitCursor.setBusy(false);
    if (markAsSold) {
      LicenseSerial.markAssigned(
          this.owner.selectedSerials, "ScoutAdmin");

      this.owner.selectedSerials.clear();
      LicenseSerial.markAssigned(
          this.owner.selectedSerials, "ScoutAdmin");

      // Clearing the data vector sends no event itself, so fireTableDataChanged makes the table
      // show zero rows.
      this.owner.selectionModel.getDataVector().removeAllElements();
      this.owner.selectionModel.fireTableDataChanged();
    }
  }
}
