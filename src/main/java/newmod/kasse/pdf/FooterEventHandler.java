/*
 * Writes a "Seite N von" footer on each page and places one shared form XObject beside it, which
 * drawPageCount fills with the total page count. Every page references the same form, so writing
 * the number into it once updates all pages. drawPageCount therefore has to run after the last
 * page exists; otherwise the count shown is too low.
 */
package newmod.kasse.pdf;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;

final class FooterEventHandler
	implements IEventHandler
{
	/**
	 * The one form shared by every page; its content is written only by drawPageCount.
	 */
	private PdfFormXObject formXObject;

	private float formSize = 20f;
	/**
	 * The footer anchor sits in points from the lower-left page corner; the form is placed 4.5
	 * points to the right of it and 3 points lower.
	 */
	private float pageNumberX = 750f;
	private float pageNumberY = 25f;

	private float formOffsetX = 4.5f;
	private float formOffsetY = 3f;

	public FooterEventHandler(CashTransactionPdf consoleListener)
	{	this.formXObject = new PdfFormXObject(new Rectangle(0, 0, formSize, formSize));
	}

	//prints "Seite N von" and places the total-pages form next to it
	public final void handleEvent(Event event)
	{	PdfDocumentEvent docEvent = (PdfDocumentEvent)event;
		PdfDocument pdf = docEvent.getDocument();
		PdfPage page = docEvent.getPage();
		int pageNumber = pdf.getPageNumber(page);
		Rectangle pageSize = page.getPageSize();
		PdfCanvas pdfCanvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdf);
		Canvas canvas = new Canvas(pdfCanvas, pdf, pageSize);

		Paragraph p = new Paragraph().add("Seite ").add(String.valueOf(pageNumber)).add(" von");
		p.setFontSize(8f);
		canvas.showTextAligned(p, pageNumberX, pageNumberY, TextAlignment.RIGHT);
		// With the defaults the form lands at (754.5, 22), just right of the right-aligned "von".
		pdfCanvas.addXObject(formXObject, pageNumberX+formOffsetX, pageNumberY-formOffsetY);
		pdfCanvas.release();
	}

	public final void drawPageCount(PdfDocument pdf)
	{	//draw the total pages into the form
		Canvas canvas = new Canvas(this.formXObject, pdf);
		Paragraph p = new Paragraph(String.valueOf(pdf.getNumberOfPages()));
		p.setTextAlignment(TextAlignment.LEFT);
		p.setFontSize(8f);
		// Drawing at y = 3 inside the form offsets the 3-point drop used when placing it, so the
		// number lines up with the footer text.
		canvas.showTextAligned(p, 0, formOffsetY, TextAlignment.LEFT);
	}
}
