/* Stand-in for iText 7 (AGPL, not used here): the font factory, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

/** Erzeugt Schriften aus den Namen der Standardschriften (FontConstants). */
public final class PdfFontFactory {

    private PdfFontFactory() {
    }

    /** Standardschrift in Windows-Kodierung (Umlaute, Euro), nicht eingebettet */
    public static PdfFont createFont(String fontProgram) {
        try {
            return new PdfFont(BaseFont.createFont(fontProgram, BaseFont.CP1252, BaseFont.NOT_EMBEDDED));
        } catch (Exception e) {
            throw new IllegalArgumentException("Schrift " + fontProgram + " nicht verfügbar", e);
        }
    }
}
