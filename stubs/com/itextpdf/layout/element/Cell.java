/* Stand-in for iText 7 (AGPL, not used here): table cells, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

import com.itextpdf.layout.Style;
import com.itextpdf.layout.border.Border;
import com.lowagie.text.pdf.PdfPCell;

/** Tabellenzelle, ggf. über mehrere Zeilen/Spalten. */
public class Cell implements IBlockElement {

    private final int rowspan;
    private final int colspan;
    private final List<IBlockElement> content = new ArrayList<>();
    private boolean noBorder;

    public Cell() {
        this(1, 1);
    }

    public Cell(int rowspan, int colspan) {
        this.rowspan = Math.max(rowspan, 1);
        this.colspan = Math.max(colspan, 1);
    }

    public Cell add(String text) {
        return add(new Paragraph(text));
    }

    public Cell add(IBlockElement element) {
        content.add(element);
        return this;
    }

    public Cell setBorder(Border border) {
        // Only NO_BORDER is recognised, and any other Border keeps OpenPDF's default box. iText
        // draws whichever border is passed in.
        noBorder = border == Border.NO_BORDER;
        return this;
    }

    int getColspan() {
        return colspan;
    }

    @Override
    public PdfPCell toLowagie(Style inherited) {
        PdfPCell cell = new PdfPCell();
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        cell.setPadding(2f);
        cell.setPaddingBottom(4f);
        if (noBorder) {
            cell.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
        }
        for (IBlockElement e : content) {
            com.lowagie.text.Element el = e.toLowagie(inherited);
            if (el instanceof com.lowagie.text.Paragraph) {
                ((com.lowagie.text.Paragraph) el).setSpacingAfter(0f);
            }
            cell.addElement(el);
        }
        return cell;
    }
}
