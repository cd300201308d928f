/*
 * Prints the selected serial through assignSelectedSerial with isPdf false, the path behind the
 * OpenOffice preview button.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewOpenOfficeListener implements ActionListener {
  private SerialsPanel owner;

  PreviewOpenOfficeListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    this.owner.assignSelectedSerial(false);
  }
}
