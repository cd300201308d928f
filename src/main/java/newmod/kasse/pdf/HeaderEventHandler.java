/*
 * Draws one fixed text line centered near the top of each page the handler is called for, at half
 * the page width and 30 points below the page top. The text is set once in the constructor. It
 * goes into a new content stream placed before the page's existing content, so the body is drawn
 * over it.
 */
package newmod.kasse.pdf;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.property.TextAlignment;

final class HeaderEventHandler
	implements IEventHandler
{
	private String text;

	public HeaderEventHandler(CashTransactionPdf consoleListener, String text)
	{	this.text = text;
	}

	public final void handleEvent(Event event)
	{	PdfDocumentEvent docEvent = (PdfDocumentEvent)event;
		PdfDocument pdf = docEvent.getDocument();
		PdfPage page = docEvent.getPage();
		Rectangle pageSize = page.getPageSize();
		PdfCanvas pdfCanvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdf);
		Canvas docCanvas = new Canvas(pdfCanvas, pdf, pageSize);
		docCanvas
		.showTextAligned(
			this.text,
			pageSize.getWidth() / 2,
			pageSize.getTop() - 30,
			TextAlignment.CENTER);
	}
}
