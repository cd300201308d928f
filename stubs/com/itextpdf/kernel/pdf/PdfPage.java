/* Stand-in for iText 7 (AGPL, not used here): a page of the document, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.annot.PdfAnnotation;

/**
 * Seite eines {@link PdfDocument}. OpenPDF schreibt Seiten fortlaufend: Inhalt, Anmerkungen und
 * Zeichenflächen betreffen daher immer die gerade bearbeitete Seite.
 */
public class PdfPage {

    private final PdfDocument document;
    private final int number;

    PdfPage(PdfDocument document, int number) {
        this.document = document;
        this.number = number;
    }

    int getNumber() {
        return number;
    }

    public Rectangle getPageSize() {
        return document.getPageSize();
    }

    /** Zeichenfläche unter dem Seiteninhalt */
    public PdfStream newContentStreamBefore() {
        return new PdfStream(document.getLowagieWriter().getDirectContentUnder());
    }

    public PdfResources getResources() {
        return new PdfResources();
    }

    /** Seitenbeschriftung ab dieser Seite (Nummerierung beginnt bei 1) */
    public void setPageLabel(int numberingStyle, String labelPrefix) {
        document.addPageLabel(number, numberingStyle, labelPrefix);
    }

    public PdfPage addAnnotation(PdfAnnotation annotation) {
        com.lowagie.text.pdf.PdfWriter w = document.getLowagieWriter();
        w.addAnnotation(annotation.toLowagie(w));
        return this;
    }
}
