/* Stand-in for iText 7 (AGPL, not used here): page annotations, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfString;

/** Anmerkung auf einer Seite. */
public abstract class PdfAnnotation {

    protected final Rectangle rect;
    protected String title;
    protected String contents;

    protected PdfAnnotation(Rectangle rect) {
        this.rect = rect;
    }

    public PdfAnnotation setTitle(PdfString title) {
        this.title = title == null ? null : title.toString();
        return this;
    }

    public PdfAnnotation setContents(String contents) {
        this.contents = contents;
        return this;
    }

    /** Die Anmerkung als OpenPDF-Anmerkung */
    public abstract com.lowagie.text.pdf.PdfAnnotation toLowagie(com.lowagie.text.pdf.PdfWriter writer);
}
