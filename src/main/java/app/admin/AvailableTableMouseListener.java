/*
 * Turns a mouse release on a row of the available-serials table into serials added to the
 * selection. The row's edition label is mapped back to a version through
 * SerialsPanel.versionByLabel, which refresh fills. LicenseSerial.fetchAvailable then supplies the
 * serials, and each one is appended to the panel's selection model and to selectedSerials.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import app.actions.AppActions;
import app.club.LicenseSerial;
import Control.Edition;
import Tools.files.NumberFormatter;

final class AvailableTableMouseListener extends MouseAdapter {
  private SerialsPanel owner;

  AvailableTableMouseListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    int row = this.owner.availableTable.getSelectedRow();
    if (row < 0) return;
    Object programmObj = this.owner.availableTable.getValueAt(row, 0);
    if (!(programmObj instanceof String))
      return;
    String program = (String) programmObj;

    int version = 0;
    String label = null;
    // Column 1 holds the label built by Edition.getEditionName. If the cell is not a String, label
    // stays null and version stays 0.
    Object aversionen = this.owner.availableTable.getValueAt(row, 1);
    if (aversionen instanceof String) {
      label = (String) aversionen;
      version = ((Integer) SerialsPanel.versionByLabel.get(label));
    }
    int anzahl = 1;
    // With Ctrl held the user is asked for a count, which NumberFormatter.toInt parses; otherwise
    // exactly one serial is fetched.
    if (e.isControlDown()) {
      String anzTxt = AppActions.askInput(null, "Anzahl Serials\n" + program + " " + label, "1");
      anzahl = NumberFormatter.toInt(anzTxt);
    }
    ArrayList iDs = new ArrayList();
    for (LicenseSerial serial : (ArrayList<LicenseSerial>) this.owner.selectedSerials) {
      iDs.add(Integer.valueOf(serial.id));
    }
    ArrayList ausgabeListe = LicenseSerial.fetchAvailable(anzahl, program, version, iDs);
    if (ausgabeListe != null) {
      for (LicenseSerial fetched : (ArrayList<LicenseSerial>) ausgabeListe) {
        Vector rowVector = new Vector();
        rowVector.add(fetched.program);
        rowVector.add(Edition.getEditionName(fetched.program, fetched.version));
        rowVector.add(fetched.getSerialText());

        // Each row is appended together with its list entry, so row n of the selection table stays
        // the serial at index n of selectedSerials.
        this.owner.selectionModel.addRow(rowVector);
        this.owner.selectedSerials.add(fetched);
      }
    }
  }
}
