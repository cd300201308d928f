/*
 * Starts two export paths: invoice documents written to a chosen folder, and cash transactions
 * shown relative to a window. Both first pass checkLicense, reject an empty selection and load the
 * company data into a DatevOwnDataImpl. They then let the user pick a test run or a real export
 * and start a background task that reports into the same Status. The three boolean fields keep
 * license results on the instance, so full access, once granted, holds for later exports through
 * the same action.
 */
package newmod.datev;

import Control.Main;

import Tools.files.MembershipInfo;

import app.actions.AppActions;
import app.modules.ModuleAccess;

import java.io.File;
import java.util.ArrayList;

import javafx.stage.Window;

import system.status.Status;
import system.tools.TList;
import system.tools.TMsg;
import system.ui.dialogs.MsgStatus;
import system.ui.dialogs.XOptions;
import system.ui.wait.WaitTask;

public final class DatevExportAction {

    /**
     * Set by loadModuleAccess; once true it is never reset on this instance.
     */
    private boolean moduleLicensed = false;
    private boolean fullAccess = false;
    private boolean membershipExpired = false;

    /**
     * Returns true to allow the export: always outside embedded mode, and also for an unlicensed
     * database as a demo after an info message. Otherwise it needs a licensed module, and then
     * either a module granting full access or a valid membership. When no module is found, it
     * refreshes module data from the server once.
     */
    private boolean checkLicense() {
        if (!Main.isEmbedded()) {
            return true;
        }

        if (!AppActions.isLicensed(Main.getCachedDatabase())) {
            TMsg.info(null, null, "Sie verwenden die Demo-Version.", "In der Vollversion muss eine Lizenz zum DATEV-Export\ngesondert erworben werden (2 Euro pro Monat)");
            return true;
        }

        loadModuleAccess();

        // Local module data may be stale, so the list is reloaded from the server and read again
        // before the user is offered activation.
        if (!moduleLicensed) {

            boolean reloaded = ModuleAccess.reloadModules();
            if (!reloaded) {
                TMsg.error(null, null, "Die aktivierten Modul-Lizenzen konnten nicht vom Server abgerufen werden.", null);
            }
            final boolean valid = reloaded;

            if (!valid) {
                return false;
            }

            loadModuleAccess();
        }

        if (!moduleLicensed) {

            final XOptions xOptions = new XOptions("DATEV-Export aktivieren");
            final int OPT_ACTIVATE = 1;
            xOptions.addOption(OPT_ACTIVATE, "aktivieren", "Modul zum DATEV-Export aktivieren");
            xOptions.addOptionCancel("Abbrechen");

            final StringBuilder b = new StringBuilder();
            b.append("Mit dieser Funktion können Sie Ihre Rechnungen im DATEV-XML-Format exportieren.");
            b.append("\nVoraussetzung ist eine aktivie Updateclub-Mitgliedschaft.");
            b.append("\nDer Preis für den Updateclub erhöht sich bei DATEV-Aktivierung um 2 Euro pro Monat (inkl. Mwst.)");
            b.append("\n= 24 Euro pro Jahr, beginnend ab der nächsten Updateclub-Abrechnung.");

            final int option = xOptions.getOption(b.toString());
            // Any positive option activates module 13, yet the method still returns false, so the
            // user must start the export again after activation.
            if (option > 0) {
                ModuleAccess.activateModule(13);
            }
            return false;
        }

        // Membership is checked only while full access is not yet granted. An active membership or
        // one expired for at most 14 days grants it, e.g. 10 days expired passes while 15 days
        // sets membershipExpired.
        if (!fullAccess) {
            boolean fullAccess2 = false;
            boolean membershipExpired2 = false;

            final MembershipInfo membershipInfo = MembershipInfo.getInstance();
            if (membershipInfo.isActive()) {
                fullAccess2 = true;
            } else if (membershipInfo.isExpired()) {
                // short grace period after the membership ran out
                if (membershipInfo.getDaysExpired() <= 14) {
                    fullAccess2 = true;
                } else {
                    membershipExpired2 = true;
                }
            }
            // A membership that is neither active nor expired sets neither flag and falls through
            // to the sign-up message below.
            if (fullAccess2) {
                this.fullAccess = true;
            } else {
                if (membershipExpired2) {
                    membershipExpired = true;
                }
            }
        }

        if (fullAccess) {
            return true;
        }

        if (membershipExpired) {
            TMsg.info(null, null, "Das DATEV-Export-Modul ist nur für Updateclub-Mitglieder verfügbar.\nIhre Mitgliedschaft ist abgelaufen.", "Zur erneuten Aktivierung wenden Sie sich bitte an uns: info@fieldsoft.example");
            return false;
        }

        if (!fullAccess && !membershipExpired) {
            TMsg.info(null, null, "Das DATEV-Export-Modul ist nur für Updateclub-Mitglieder verfügbar.", "Sie können sich unter Extras -> Updates anmelden.");
            return false;
        }

        return false;
    }

    /**
     * Module 14 sets both flags, while module 13 or 15 only marks the module licensed and leaves
     * full access to the membership check. Flags are only ever raised here, never cleared.
     */
    private void loadModuleAccess() {
        if (ModuleAccess.hasModule(14)) {
            moduleLicensed = true;
            fullAccess = true;
        } else if (ModuleAccess.hasModule(13)
                || ModuleAccess.hasModule(15)) {
            moduleLicensed = true;
        }
    }

    public final void exportToFile(ArrayList list, File outDir) {
        if (!checkLicense()) {
            return;
        }
        if (TList.isEmpty(list)) {
            TMsg.error(null, "Es sind keine Daten für den DATEV-Export ausgewählt.");
            return;
        }

        // Filled by ownData.init and then handed to the task, so init problems and export problems
        // collect in one object.
        final Status status = new Status();
        final DatevOwnDataImpl ownData = new DatevOwnDataImpl();
        if (!ownData.init(status)) {
            MsgStatus.msg(null, "Eigene Daten sind ungültig\nDie Daten können unter Verwaltung -> Stammdaten angepasst werden.", status);
            return;
        }

        final int OPT_TEST = 1;
        final int OPT_WRITE = 2;
        final XOptions xOptions = new XOptions("DATEV-Export");
        xOptions.addOption(OPT_TEST, "Test-Lauf", "Prüfung, ob alle benötigten Daten vorhanden und gültig sind.\nDie EXport-Daten werden jedoch nicht geschrieben.");
        xOptions.addOption(OPT_WRITE, "Export", "Exportdaten werden geschrieben.");
        xOptions.addOptionCancel(null);

        final int option = xOptions.getOption(list.size() + " Datensätze ausgewählt\n\nBerücksichtigt werden Rechnungen, Gutschriften und Korrekturrechnungen\n\nModus wählen");
        // Zero or a negative value means the dialog was cancelled.
        if (option <= 0) {
            return;
        }

        // The only other positive option is write, which starts a real export.
        final boolean isTestRun = option == OPT_TEST;
        final WaitTask waitTask = new CashDatevExportTask(this, status, isTestRun, list, outDir, ownData);
        waitTask.start();
    }

    /**
     * Same flow as exportToFile but for cash transactions: dialogs are owned by the given window,
     * and the task takes no caller-chosen output folder.
     */
    public final void exportToWindow(Window owner, ArrayList list) {
        if (!checkLicense()) {
            return;
        }
        if (TList.isEmpty(list)) {
            TMsg.error(owner, "Es sind keine Kassen-Daten für den DATEV-Export ausgewählt.");
            return;
        }

        final Status status = new Status();
        final DatevOwnDataImpl ownData = new DatevOwnDataImpl();
        if (!ownData.init(status)) {
            MsgStatus.msg(owner, "Eigene Daten sind ungültig\nDie Daten können unter Verwaltung -> Stammdaten angepasst werden.", status);
            return;
        }

        final int OPT_TEST = 1;
        final int OPT_WRITE = 2;
        final XOptions xOptions = new XOptions("DATEV-Export");
        xOptions.addOption(OPT_TEST, "Test-Lauf", "Prüfung, ob alle benötigten Daten vorhanden und gültig sind.\nDie EXport-Daten werden jedoch nicht geschrieben.");
        xOptions.addOption(OPT_WRITE, "Export", "Exportdaten werden geschrieben.");
        xOptions.setOwner(owner);
        xOptions.addOptionCancel(null);

        final int option = xOptions.getOption(list.size() + " Vorgänge ausgewählt\n\nBerücksichtigt werden Kassiervorgänge und Gutschriften\n\nModus wählen");
        if (option <= 0) {
            return;
        }

        final boolean isTestRun = option == OPT_TEST;
        final WaitTask waitTask = new WindowDatevExportTask(this, status, owner, isTestRun, list, ownData);
        waitTask.start();
    }

}
