/* Stand-in for iText 7 (AGPL, not used here): the image factory, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.io.image;

import java.net.URL;

/** Erzeugt Bilddaten. */
public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    public static ImageData create(URL url) {
        return new ImageData(url);
    }
}
