/* Stand-in for iText 7 (AGPL, not used here): the rectangle of a page or form (x, y, width, height in points), doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.geom;

/** Rechteck in PDF-Punkten (Ursprung unten links). */
public class Rectangle {

    protected final float x;
    protected final float y;
    protected final float width;
    protected final float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTop() {
        return y + height;
    }

    /** Das Rechteck als OpenPDF-Rechteck */
    public com.lowagie.text.Rectangle toLowagie() {
        return new com.lowagie.text.Rectangle(x, y, x + width, y + height);
    }
}
