/*
 * Runs the invoice export in the background. call loads the selected documents by id and runs a
 * DatevInvoiceExport, which writes its problems into the Status shared with DatevExportAction.
 * onSuccess then either shows those errors or opens the result dialog with the export's logs.
 */
package newmod.datev;

import app.billing.Document2;
import datev.create.EsDatevResult;

import java.io.File;
import java.util.ArrayList;

import system.status.Status;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

final class CashDatevExportTask extends WaitTask {

    private Status status;
    private boolean testRun;
    private ArrayList list;
    private File outDir;
    private DatevOwnDataImpl ownData;

    CashDatevExportTask(DatevExportAction action, Status statusIn, boolean testIn, ArrayList list, File outDir, DatevOwnDataImpl ownData) {
        super();
        this.status = statusIn;
        this.testRun = testIn;
        this.list = list;
        this.outDir = outDir;
        this.ownData = ownData;
    }

    @Override
    protected final void onSuccess() {
        // getValue is the object returned by call, so this cast holds only while call returns a
        // DatevInvoiceExport.
        final DatevInvoiceExport export = (DatevInvoiceExport) getValue();
        if (status.hasErrors()) {
            MsgStatus.msg(null, "DATEV-Export fehlgeschlagen", status);
            return;
        }

        final EsDatevResult dialog = new EsDatevResult();
        // A test run writes no files, so the output folder is set only for a real export.
        if (!testRun) {
            dialog.setOutDir(export.getOutputDir());
        }
        dialog.open(export.getLogs());
    }

    @Override
    protected final Object call() {

        updateTitle("Rechnungen laden...");
        final ArrayList documents = Document2.findByIds(list);
        final DatevInvoiceExport datevExport = new DatevInvoiceExport(testRun, outDir, this);
        datevExport.export(documents, ownData, status);

        return datevExport;
    }

}
