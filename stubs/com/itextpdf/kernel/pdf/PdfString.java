/* Stand-in for iText 7 (AGPL, not used here): a PDF text string, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

/** PDF-Zeichenkette. */
public class PdfString {

    private final String value;

    public PdfString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
