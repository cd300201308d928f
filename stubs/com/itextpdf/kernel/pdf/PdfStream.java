/* Stand-in for iText 7 (AGPL, not used here): a content stream of a page, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

import com.lowagie.text.pdf.PdfContentByte;

/** Inhalts-Datenstrom einer Seite (OpenPDF-Zeichenfläche). */
public class PdfStream {

    private final PdfContentByte content;

    PdfStream(PdfContentByte content) {
        this.content = content;
    }

    public PdfContentByte getContent() {
        return content;
    }
}
