/* Stand-in for iText 7 (AGPL, not used here): the page formats, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.geom;

/** Seitenformat. */
public class PageSize extends Rectangle {

    public static final PageSize A4 = new PageSize(595, 842);

    public PageSize(float width, float height) {
        super(0, 0, width, height);
    }

    /** Querformat */
    public PageSize rotate() {
        return new PageSize(height, width);
    }
}
