/*
 * Handles the PDF button: if export support is available, queues a PdfExportTask on the Swing
 * event thread, passing this listener, which holds the panel.
 */
package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import app.export.support.ExportSupport;

final class PdfButtonListener implements ActionListener {
    final InvoiceInfoPanel panel;

    PdfButtonListener(InvoiceInfoPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        boolean bl;
        if (!(bl = ExportSupport.isAvailable())) {
            return;
        }
        PdfExportTask task;
        SwingUtilities.invokeLater(task = new PdfExportTask(this));
    }
}
