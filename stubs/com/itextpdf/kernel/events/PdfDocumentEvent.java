/* Stand-in for iText 7 (AGPL, not used here): page events of a document, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;

/** Seiten-Ereignis: eine Seite beginnt oder ist fertig. */
public class PdfDocumentEvent extends Event {

    public static final String START_PAGE = "StartPdfPage";
    public static final String END_PAGE = "EndPdfPage";

    private final PdfDocument document;
    private final PdfPage page;

    public PdfDocumentEvent(String type, PdfDocument document, PdfPage page) {
        super(type);
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PdfPage getPage() {
        return page;
    }
}
