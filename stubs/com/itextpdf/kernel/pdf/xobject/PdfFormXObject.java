/* Stand-in for iText 7 (AGPL, not used here): a form XObject (reusable drawing), doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf.xobject;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.lowagie.text.pdf.PdfTemplate;

/**
 * Wiederverwendbare Zeichnung (OpenPDF-Vorlage); sie darf nach dem Einsetzen noch gefüllt werden,
 * z.B. mit der Gesamtzahl der Seiten.
 */
public class PdfFormXObject {

    private final Rectangle bBox;
    private PdfTemplate template;

    public PdfFormXObject(Rectangle bBox) {
        this.bBox = bBox;
    }

    /** Die Vorlage im Dokument (beim ersten Aufruf angelegt) */
    public PdfTemplate getTemplate(PdfDocument document) {
        if (template == null) {
            template = document.getLowagieWriter().getDirectContent().createTemplate(bBox.getWidth(), bBox.getHeight());
        }
        return template;
    }
}
