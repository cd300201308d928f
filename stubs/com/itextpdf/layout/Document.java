/* Stand-in for iText 7 (AGPL, not used here): the layout document (page flow), doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.IBlockElement;

/** Seitenfluss eines {@link PdfDocument}: Blöcke werden nacheinander gesetzt, neue Seiten entstehen von selbst. */
public class Document {

    private final PdfDocument pdfDocument;
    private final PageSize pageSize;
    private float top = 36;
    private float right = 36;
    private float bottom = 36;
    private float left = 36;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        this.pdfDocument = pdfDocument;
        this.pageSize = pageSize;
    }

    /** Seitenränder in Punkten (vor dem ersten Inhalt zu setzen) */
    public void setMargins(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public Document add(IBlockElement element) {
        com.lowagie.text.Document doc = pdfDocument.openLowagie(pageSize, top, right, bottom, left);
        doc.add(element.toLowagie(null));
        return this;
    }

    /** Schließt das Dokument (und damit die Ausgabe) */
    public void close() {
        pdfDocument.close();
    }
}
