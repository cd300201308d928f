/*
 * Draws a "Seite N von" footer on each page it is registered for and fills in the total page count
 * afterwards. handleEvent places one shared form object next to the label on every page.
 * drawPageCount later writes the total into that single form, so all pages show the same final
 * count even though it was unknown while they were laid out. drawPageCount therefore has to run
 * after the last page exists and before the document is closed.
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

final class FooterHandler implements IEventHandler {
    
    /**
     * Shared by every page: each page only references it, and its content is written solely by
     * drawPageCount.
     */
    private PdfFormXObject  pageCountForm;
    private float           boxSize = 20;
    /**
     * Label position in points: right edge at x 750, baseline at y 25 from the page bottom.
     */
    private float             labelX = 750;
    private float             labelY = 25;
    /**
     * The form is placed at 754.5, 22, and drawPageCount draws at y 3 inside it, which brings the
     * number back to the label baseline of 25.
     */
    private float            offsetX = 4.5f;
    private float            offsetY = 3;
    
    public FooterHandler(SalesReportPdf parent){
        pageCountForm = new PdfFormXObject(new Rectangle(0, 0, boxSize, boxSize));
    }
    
    @Override
    public void handleEvent(Event event) {
        
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
        PdfDocument              pdf = docEvent.getDocument();
        PdfPage                 page = docEvent.getPage();
        int                pageNumber = pdf.getPageNumber(page);
        Rectangle            pageSize = page.getPageSize();
        // newContentStreamBefore puts the footer before the page's own content in drawing order.
        PdfCanvas               canvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdf);
        Canvas canvLayout = new Canvas(canvas, pdf, pageSize);
        
        Paragraph p = new Paragraph();
        p.add("Seite ");
        p.add(String.valueOf(pageNumber));
        p.add(" von");
        
        p.setFontSize(8);
        
        // Footer text
        canvLayout.showTextAligned(p, labelX, labelY, TextAlignment.RIGHT);
        
        // Placeholder for the total page count, filled in by drawPageCount
        canvas.addXObject(pageCountForm, labelX + offsetX, labelY - offsetY);
        
        canvas.release();
    }
    
    public void drawPageCount(PdfDocument pdf) {
                
        Paragraph p = new Paragraph();
        p.add(String.valueOf(pdf.getNumberOfPages()));
        p.setTextAlignment(TextAlignment.LEFT);
        p.setFontSize(8);
        
        Canvas canvLayout = new Canvas(pageCountForm, pdf);
        
        canvLayout.showTextAligned(p, 0, offsetY, TextAlignment.LEFT);
    }
}
