/* Stand-in for iText 7 (AGPL, not used here): the horizontal alignment of blocks, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

/** Waagerechte Lage eines Blocks (Tabelle, Bild). */
public enum HorizontalAlignment {

    LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT);

    private final int lowagie;

    HorizontalAlignment(int lowagie) {
        this.lowagie = lowagie;
    }

    /** Wert von com.lowagie.text.Element.ALIGN_xxx */
    public int toLowagie() {
        return lowagie;
    }
}
