/* Stand-in for iText 7 (AGPL, not used here): the text alignment, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

/** Ausrichtung von Text. */
public enum TextAlignment {

    LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT), JUSTIFIED(Element.ALIGN_JUSTIFIED);

    private final int lowagie;

    TextAlignment(int lowagie) {
        this.lowagie = lowagie;
    }

    /** Wert von com.lowagie.text.Element.ALIGN_xxx */
    public int toLowagie() {
        return lowagie;
    }
}
