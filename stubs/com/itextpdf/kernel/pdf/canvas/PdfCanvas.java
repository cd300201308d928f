/* Stand-in for iText 7 (AGPL, not used here): drawing on a page, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfResources;
import com.itextpdf.kernel.pdf.PdfStream;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.lowagie.text.pdf.PdfContentByte;

/** Zeichenfläche auf einem Inhalts-Datenstrom. */
public class PdfCanvas {

    private final PdfContentByte content;
    private final PdfDocument document;

    public PdfCanvas(PdfStream stream, PdfResources resources, PdfDocument document) {
        this.content = stream.getContent();
        this.document = document;
    }

    public PdfContentByte getContent() {
        return content;
    }

    /** Setzt die Vorlage (Form-XObject) mit ihrer linken unteren Ecke an x/y */
    public PdfCanvas addXObject(PdfFormXObject form, float x, float y) {
        content.addTemplate(form.getTemplate(document), x, y);
        return this;
    }

    /** Gibt die Zeichenfläche frei; OpenPDF schreibt sie mit der Seite, daher nichts zu tun */
    public void release() {
    }
}
