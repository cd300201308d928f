/* Stand-in for iText 7 (AGPL, not used here): tables, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

import com.itextpdf.layout.Style;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Tabelle über die volle Breite mit relativen Spaltenbreiten; Kopfzellen werden auf jeder Seite wiederholt.
 */
public class Table implements IBlockElement {

    private final float[] widths;
    private final List<Cell> headerCells = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    private final Style style = new Style();
    private HorizontalAlignment alignment;

    /** @param columnWidths relative Spaltenbreiten */
    public Table(float[] columnWidths) {
        // iText 7 reads these as point widths; this stub uses them only as relative shares of a
        // table that is always stretched to full width.
        this.widths = columnWidths.clone();
    }

    /** @param columnWidths Spaltenbreiten (Prozent oder Punkte, jeweils relativ zueinander) */
    public Table(UnitValue[] columnWidths) {
        // The unit is dropped, so percent and point values are mixed as plain shares, whereas
        // iText 7 honours each unit.
        widths = new float[columnWidths.length];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = columnWidths[i].getValue();
        }
    }

    public Table addHeaderCell(Cell cell) {
        headerCells.add(cell);
        return this;
    }

    public Table addHeaderCell(IBlockElement element) {
        return addHeaderCell(new Cell().add(element));
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    public Table addCell(IBlockElement element) {
        return addCell(new Cell().add(element));
    }

    public Table addCell(String text) {
        return addCell(new Cell().add(text));
    }

    public Table setHorizontalAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Textvorgaben für alle Zellen (deren eigene Vorgaben gehen vor) */
    public Table addStyle(Style style) {
        this.style.merge(style);
        return this;
    }

    @Override
    public PdfPTable toLowagie(Style inherited) {
        Style cellStyle = new Style();
        cellStyle.merge(inherited);
        cellStyle.merge(style);
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(100f);
        if (alignment != null) {
            table.setHorizontalAlignment(alignment.toLowagie());
        }
        int headerColumns = 0;
        for (Cell c : headerCells) {
            table.addCell(c.toLowagie(cellStyle));
            headerColumns += c.getColspan();
        }
        table.setHeaderRows((headerColumns + widths.length - 1) / widths.length);
        for (Cell c : cells) {
            table.addCell(c.toLowagie(cellStyle));
        }
        table.completeRow();
        return table;
    }
}
