package app.invoice.ui;

import java.util.ArrayList;

import app.invoice.ShippingUtils;

/** PDF-Export aus dem Detailbereich: erzeugt die PDFs des gezeigten oder der gewählten Belege mit der gewählten Vorlage. */
final class PdfExportTask implements Runnable {
	private final InvoiceInfoPanel panel;

	PdfExportTask(PdfButtonListener listener) {
		this.panel = listener.panel;
	}

	@Override
	public void run() {
		ArrayList ids = new ArrayList();
		if (panel.invoice != null) {
			ids.add(panel.invoice.id);
		} else if (panel.selectedInvoices != null) {
			ids.addAll(panel.selectedInvoices);
		}
		ShippingUtils.exportShipmentsAsPdf(ids, panel.templateSelector.getSelectedTemplate());
		panel.updateNavigation();
	}
}
