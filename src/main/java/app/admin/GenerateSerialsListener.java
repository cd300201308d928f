/*
 * Runs LicenseSerial.generateSerials while the panel shows a busy cursor, then calls refresh so
 * the available counts include the new serials.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.club.LicenseSerial;
import app.ui.WaitCursor;

final class GenerateSerialsListener implements ActionListener {
  private SerialsPanel owner;

  GenerateSerialsListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    WaitCursor.setBusy(this.owner, true);
    LicenseSerial.generateSerials();
    WaitCursor.setBusy(this.owner, false);
    this.owner.refresh();
  }
}
