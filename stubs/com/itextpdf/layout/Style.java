/* Stand-in for iText 7 (AGPL, not used here): a reusable set of text properties, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout;

import com.itextpdf.kernel.font.PdfFont;

/** Textvorgaben (Schrift, Größe, fett, kursiv), die Absätzen und Tabellen zugewiesen werden. */
public class Style {

    PdfFont font;
    Float fontSize;
    boolean bold;
    boolean italic;

    public Style setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Style setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Style setBold() {
        this.bold = true;
        return this;
    }

    public Style setItalic() {
        this.italic = true;
        return this;
    }

    /** Übernimmt die gesetzten Vorgaben von <code>other</code> */
    public void merge(Style other) {
        if (other == null) {
            return;
        }
        if (other.font != null) {
            font = other.font;
        }
        if (other.fontSize != null) {
            fontSize = other.fontSize;
        }
        bold |= other.bold;
        italic |= other.italic;
    }

    /** Die OpenPDF-Schrift dieser Vorgaben (Standard: Helvetica 12 pt), ergänzt um <code>fallback</code> */
    public com.lowagie.text.Font toFont(Style fallback) {
        Style s = new Style();
        s.merge(fallback);
        s.merge(this);
        float size = s.fontSize == null ? 12f : s.fontSize;
        int flags = (s.bold ? com.lowagie.text.Font.BOLD : 0) | (s.italic ? com.lowagie.text.Font.ITALIC : 0);
        if (s.font != null) {
            return new com.lowagie.text.Font(s.font.getBaseFont(), size, flags);
        }
        return new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, size, flags);
    }
}
