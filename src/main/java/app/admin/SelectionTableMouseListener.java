/*
 * Copies the serial of a double-clicked selection row to the clipboard, in the form
 * LicenseSerial.formatSerial produces.
 */
package app.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.club.LicenseSerial;
import Tools.Strings;

final class SelectionTableMouseListener extends MouseAdapter {
  private SerialsPanel owner;

  SelectionTableMouseListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    if (e.getClickCount() != 2) return;
    int row = this.owner.selectionTable.getSelectedRow();
    if (row < 0) return;
    // The view row is used directly as an index into selectedSerials. This holds only while rows
    // and list entries are added and removed together.
    LicenseSerial serial = (LicenseSerial) this.owner.selectedSerials.get(row);
    if (serial == null) return;
    Strings.copyToClipboard(LicenseSerial.formatSerial(serial.serial));
  }
}
