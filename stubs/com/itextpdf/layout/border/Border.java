/* Stand-in for iText 7 (AGPL, not used here): cell borders, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.border;

/** Rahmen einer Zelle; {@link #NO_BORDER}: ohne Rahmen. */
public final class Border {

    public static final Border NO_BORDER = new Border();

    private Border() {
    }
}
