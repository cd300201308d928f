/* Stand-in for iText 7 (AGPL, not used here): loaded image data, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.io.image;

import java.net.URL;

/** Bilddaten (Adresse der Bilddatei). */
public class ImageData {

    private final URL url;

    ImageData(URL url) {
        this.url = url;
    }

    /** Das Bild als OpenPDF-Bild */
    public com.lowagie.text.Image toLowagie() {
        try {
            return com.lowagie.text.Image.getInstance(url);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bild kann nicht gelesen werden: " + url, e);
        }
    }
}
