/*
 * Draws one fixed header text, centered horizontally near the top, each time a page event it is
 * registered for fires.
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

final class HeaderHandler implements IEventHandler {
    
    private String text;
    
    public HeaderHandler(SalesReportPdf parent, String text){
        this.text = text;
    }
    
    @Override
    public void handleEvent(Event event) {
        
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
        PdfDocument              pdf = docEvent.getDocument();
        PdfPage                 page = docEvent.getPage();
        Rectangle         pageSize   = page.getPageSize();
        PdfCanvas         canvas     = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdf);
        Canvas canvLayout = new Canvas(canvas, pdf, pageSize);
        
        // The text is centered at half the page width, 30 points below the top edge; on landscape
        // A4 (842 × 595) that is x 421, y 565. It is drawn into a content stream placed before the
        // page content.
        canvLayout.showTextAligned(text, pageSize.getWidth() / 2, pageSize.getTop() - 30, TextAlignment.CENTER);
    }
}
