/* Stand-in for iText 7 (AGPL, not used here): a font program, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

/** Schrift (OpenPDF-BaseFont). */
public class PdfFont {

    private final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }
}
