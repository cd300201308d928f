/*
 * Turns the payments entered on a SepaPanel into a SEPA XML file on the desktop. It fills one
 * TSepa with fixed creditor data and the IBAN from the settings, then lets every payment row add
 * itself, collecting problems in one shared Status. If any row reported an error, it shows an
 * error dialog and stops. Otherwise it writes the file with the XSD path from the user directory
 * and reports the payment count, the sum and the status details.
 */
package app.admin;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import Control.AppConfig;
import app.actions.AppActions;
import system.sepa.TSepa;
import system.status.Status;

final class CreateSepaListener implements java.awt.event.ActionListener
{
   private SepaPanel owner;

   CreateSepaListener(SepaPanel panel)
   {
	  owner = panel;
   }

   @Override
   public final void actionPerformed(java.awt.event.ActionEvent evt)
   {
	  SepaPanel panel = owner;
	  TSepa sepa = new TSepa();
	  Status status = new Status();
	  sepa.AUFTRAGGEBER = "Beispielfirma GmbH";
	  sepa.AUFTRAGGEBER_IDENTIFIER = "DE00ZZZ00000000000";
	  sepa.AUFTRAGGEBER_IBAN = Control.database.Settings.getString("SEPA IBAN");   // Gläubigerkonto wie beim SEPA-Export der Rechnungen
	  sepa.AUFTRAGGEBER_REFERENZ = "Lastschrift";
	  for (SepaPaymentPanel payment : panel.payments)
		 payment.fillPayment(sepa, status);

	  if (status.hasErrors())
	  {
		 AppActions.showError((String) null, "Fehler:\n\n" + status.getErrorString());
		 return;
	  }
	  Calendar now = Calendar.getInstance();
	  String fileName = "SEPA " + AppActions.formatIsoDate(now) + " - " + AppActions.formatTime(now) + ".xml";

	  // Colons from the time part become dashes, so a time such as 12:30 appears as 12-30 in the
	  // file name.
	  fileName = fileName.replace(":", "-");
	  String ctrlSum = sepa.getCtrlSum();
	  int anzahl = sepa.getAnzahl();
	  File file = AppConfig.getDesktopFile(fileName);
	  Path xsdPath = Paths.get(AppConfig.getUserDirPath(), "pain.008.001.02_GBIC_2.xsd");
	  boolean ok;
	  // On failure the status text explains why, and no success message is shown.
	  if (!(ok = sepa.createSepaXml(file.toPath(), null, xsdPath, status)))
	  {
		 AppActions.showError((String) null, "SEPA-Datei konnte nicht erstellt werden.\n\n" + status.getString());
		 return;
	  }
	  AppActions
		 .showMessage(null, "SEPA-Datei wurde auf dem Desktop erstellt.\nDateiname: " + fileName + "\nAnzahl Zahlungen: " + anzahl + "\nSumme: " + ctrlSum + "\n\nDetails:\n" + status.getString());
   }
}
