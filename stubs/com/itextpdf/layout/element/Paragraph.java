/* Stand-in for iText 7 (AGPL, not used here): paragraphs of text, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

import com.itextpdf.layout.Style;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Chunk;

/** Absatz aus Textstücken mit Ausrichtung und Textvorgaben. */
public class Paragraph implements IBlockElement {

    private final List<String> texts = new ArrayList<>();
    private final Style style = new Style();
    private TextAlignment alignment;

    public Paragraph() {
    }

    public Paragraph(String text) {
        add(text);
    }

    public Paragraph add(String text) {
        if (text != null) {
            texts.add(text);
        }
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public Paragraph setFontSize(float size) {
        style.setFontSize(size);
        return this;
    }

    public Paragraph addStyle(Style style) {
        this.style.merge(style);
        return this;
    }

    public TextAlignment getTextAlignment() {
        return alignment;
    }

    /** Der Text als OpenPDF-Phrase (für frei gesetzten Text) */
    public com.lowagie.text.Phrase toPhrase(Style inherited) {
        com.lowagie.text.Font font = style.toFont(inherited);
        // Leading is 1.2 times the font size here, while iText 7 paragraphs default to 1.35 times.
        com.lowagie.text.Phrase phrase = new com.lowagie.text.Phrase(font.getCalculatedLeading(1.2f));
        for (String t : texts) {
            phrase.add(new Chunk(t, font));
        }
        return phrase;
    }

    @Override
    public com.lowagie.text.Paragraph toLowagie(Style inherited) {
        com.lowagie.text.Paragraph p = new com.lowagie.text.Paragraph(toPhrase(inherited));
        if (alignment != null) {
            p.setAlignment(alignment.toLowagie());
        }
        // Only 4 pt after is set; iText 7 gives paragraphs a 4 pt margin both above and below.
        p.setSpacingAfter(4f);
        return p;
    }
}
