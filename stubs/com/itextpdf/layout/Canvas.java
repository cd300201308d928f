/* Stand-in for iText 7 (AGPL, not used here): text placed at fixed positions, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

/**
 * Setzt Text frei an eine Position einer Zeichenfläche oder Vorlage. Wie bei iText liegt die Unterkante
 * des Textes auf <code>y</code>; mehrzeiliger Text wächst nach oben.
 */
public class Canvas {

    private final PdfContentByte content;

    public Canvas(PdfCanvas canvas, PdfDocument document, Rectangle area) {
        this.content = canvas.getContent();
    }

    public Canvas(PdfFormXObject form, PdfDocument document) {
        this.content = form.getTemplate(document);
    }

    public Canvas showTextAligned(String text, float x, float y, TextAlignment alignment) {
        return showTextAligned(new Paragraph(text), x, y, alignment);
    }

    public Canvas showTextAligned(Paragraph paragraph, float x, float y, TextAlignment alignment) {
        com.lowagie.text.Phrase all = paragraph.toPhrase(null);
        String[] lines = all.getContent().split("\n", -1);
        com.lowagie.text.Font font = all.getFont();
        if (!all.getChunks().isEmpty()) {
            font = ((com.lowagie.text.Chunk) all.getChunks().get(0)).getFont();
        }
        float leading = font.getSize(); // Zeilenabstand = Schriftgröße (wie iText bei frei gesetztem Text)
        for (int i = 0; i < lines.length; i++) {
            float lineY = y + (lines.length - 1 - i) * leading;
            ColumnText.showTextAligned(content, alignment.toLowagie(), new com.lowagie.text.Phrase(lines[i], font), x, lineY, 0);
        }
        return this;
    }
}
