/* Stand-in for iText 7 (AGPL, not used here): text ("sticky note") annotations, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;

/** Notiz-Anmerkung. */
public class PdfTextAnnotation extends PdfAnnotation {

    public PdfTextAnnotation(Rectangle rect) {
        super(rect);
    }

    @Override
    public com.lowagie.text.pdf.PdfAnnotation toLowagie(com.lowagie.text.pdf.PdfWriter writer) {
        return com.lowagie.text.pdf.PdfAnnotation.createText(writer, rect.toLowagie(), title, contents, false, "Comment");
    }
}
