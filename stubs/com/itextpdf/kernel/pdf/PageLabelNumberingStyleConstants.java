/* Stand-in for iText 7 (AGPL, not used here): the page label numbering styles, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

import com.lowagie.text.pdf.PdfPageLabels;

/** Nummerierungsarten der Seitenbeschriftung. */
public final class PageLabelNumberingStyleConstants {

    public static final int DECIMAL_ARABIC_NUMERALS = PdfPageLabels.DECIMAL_ARABIC_NUMERALS;

    private PageLabelNumberingStyleConstants() {
    }
}
