/*
 * Prints the selected serial through assignSelectedSerial with isPdf true, the path behind the PDF
 * preview button.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewPdfListener implements ActionListener {
  private SerialsPanel owner;

  PreviewPdfListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    this.owner.assignSelectedSerial(true);
  }
}
