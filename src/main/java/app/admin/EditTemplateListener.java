/*
 * Opens the license print template that AppConfig.findPrintTemplate finds for "admin" and
 * "Lizenz.odt", handing it to FileTools.open when the action fires.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Control.AppConfig;
import Tools.files.FileTools;

final class EditTemplateListener implements ActionListener {
  private SerialsPanel owner;

  EditTemplateListener(SerialsPanel panel) {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    FileTools.open(AppConfig.findPrintTemplate("admin", "Lizenz.odt"));
  }
}
