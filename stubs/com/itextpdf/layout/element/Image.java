/* Stand-in for iText 7 (AGPL, not used here): images in the layout, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.layout.Style;
import com.itextpdf.layout.property.HorizontalAlignment;

/** Bild im Seitenfluss; bei gesetzter Höhe wird die Breite im Seitenverhältnis mitskaliert. */
public class Image implements IBlockElement {

    private final ImageData data;
    private Float height;
    private HorizontalAlignment alignment;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image setHeight(float height) {
        this.height = height;
        return this;
    }

    public Image setHorizontalAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    @Override
    public com.lowagie.text.Image toLowagie(Style inherited) {
        com.lowagie.text.Image img = data.toLowagie();
        if (height != null && img.getHeight() > 0) {
            img.scaleAbsolute(img.getWidth() * height / img.getHeight(), height);
        }
        if (alignment != null) {
            img.setAlignment(alignment == HorizontalAlignment.CENTER ? com.lowagie.text.Image.MIDDLE
                    : alignment == HorizontalAlignment.RIGHT ? com.lowagie.text.Image.RIGHT : com.lowagie.text.Image.LEFT);
        }
        return img;
    }
}
