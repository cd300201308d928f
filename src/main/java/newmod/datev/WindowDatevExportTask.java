/*
 * Runs the cash-transaction export in the background. call runs a DatevLedgerExport over the
 * selected list with the shared Status and returns it. onSuccess then shows the errors or opens a
 * result dialog owned by the caller's window.
 */
package newmod.datev;

import datev.create.EsDatevResult;

import java.util.ArrayList;

import javafx.stage.Window;

import system.status.Status;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

final class WindowDatevExportTask extends WaitTask {

    private Status status;
    private Window owner;
    private boolean testRun;
    private ArrayList list;
    private DatevOwnDataImpl ownData;

    WindowDatevExportTask(DatevExportAction action, Status statusIn, Window owner, boolean testIn, ArrayList list, DatevOwnDataImpl ownData) {
        super();
        this.status = statusIn;
        this.owner = owner;
        this.testRun = testIn;
        this.list = list;
        this.ownData = ownData;
    }

    @Override
    protected final void onSuccess() {
        // Relies on call returning a DatevLedgerExport; errors recorded during the export are
        // checked before the result is used.
        final DatevLedgerExport export = (DatevLedgerExport) getValue();
        if (status.hasErrors()) {
            MsgStatus.msg(owner, "DATEV-Export fehlgeschlagen", status);
            return;
        }

        final EsDatevResult dialog = new EsDatevResult();
        dialog.initOwner(owner);
        // A test run writes nothing, so only a real export shows its output folder.
        if (!testRun) {
            dialog.setOutDir(export.getOutputDir());
        }
        final ArrayList logs = export.getLogs();
        dialog.initOwner(owner);
        dialog.open(logs);
    }

    @Override
    protected final Object call() {
        final DatevLedgerExport export = new DatevLedgerExport(testRun, this);
        export.export(list, ownData, status);
        return export;
    }

}
