/* Stand-in for iText 7 (AGPL, not used here): the names of the standard PDF fonts, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.io.font;

/** Namen der PDF-Standardschriften. */
public final class FontConstants {

    public static final String HELVETICA = com.lowagie.text.pdf.BaseFont.HELVETICA;
    public static final String HELVETICA_BOLD = com.lowagie.text.pdf.BaseFont.HELVETICA_BOLD;
    public static final String HELVETICA_OBLIQUE = com.lowagie.text.pdf.BaseFont.HELVETICA_OBLIQUE;

    private FontConstants() {
    }
}
