/*
 * Lays out a container's children as rows by index pairs: the component at each even index is the
 * label, the next one its field. size() and layoutContainer() walk the pairs the same way, both
 * skipping rows through visible() and sizing them through rowHeight(), so the reported size
 * matches the space the layout actually uses. The setters only change fields that are read on the
 * next size query or layout pass.
 */
package Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Formular-Layout: die Komponenten werden paarweise als Zeilen angeordnet, links die Beschriftung in fester
 * Breite, rechts das Feld über die restliche Breite. Zeilen, deren beide Komponenten unsichtbar sind, entfallen.
 */
public class FormularLayout implements LayoutManager {

    private static final int COLUMN_GAP = 6;

    private int labelWidth = 120;
    private int rowHeight = 24;
    private int rowGap = 4;

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    /** Mindesthöhe einer Zeile; höhere Komponenten machen die Zeile höher. */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setRowGap(int rowGap) {
        this.rowGap = rowGap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        Component[] c = parent.getComponents();
        int width = 0;
        int height = 0;
        for (int i = 0; i < c.length; i += 2) {
            // With an odd component count the last component is a label whose row has no field.
            Component field = i + 1 < c.length ? c[i + 1] : null;
            if (!visible(c[i], field)) {
                continue;
            }
            // Only visible fields widen the form; labels never do, because the label column always
            // has the fixed labelWidth.
            if (field != null && field.isVisible()) {
                Dimension d = preferred ? field.getPreferredSize() : field.getMinimumSize();
                width = Math.max(width, d.width);
            }
            // The gap is added only between rows: three rows of 24 with rowGap 4 give 24+4+24+4+24
            // = 80.
            height += (height > 0 ? rowGap : 0) + rowHeight(c[i], field);
        }
        Insets in = parent.getInsets();
        return new Dimension(in.left + labelWidth + COLUMN_GAP + width + in.right, in.top + height + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Component[] c = parent.getComponents();
        Insets in = parent.getInsets();
        int fieldX = in.left + labelWidth + COLUMN_GAP;
        // Fields take all the width to the right of the label column, clamped to 0 when the
        // container is narrower than that column.
        int fieldWidth = Math.max(0, parent.getWidth() - in.right - fieldX);
        int y = in.top;
        for (int i = 0; i < c.length; i += 2) {
            Component field = i + 1 < c.length ? c[i + 1] : null;
            if (!visible(c[i], field)) {
                continue;
            }
            int h = rowHeight(c[i], field);
            c[i].setBounds(in.left, y, labelWidth, h);
            if (field != null) {
                field.setBounds(fieldX, y, fieldWidth, h);
            }
            y += h + rowGap;
        }
    }

    private static boolean visible(Component label, Component field) {
        return label.isVisible() || (field != null && field.isVisible());
    }

    private int rowHeight(Component label, Component field) {
        // A row is as tall as its tallest visible component but never lower than rowHeight:
        // rowHeight 24, label 16 and field 60 give 60.
        int h = Math.max(rowHeight, label.isVisible() ? label.getPreferredSize().height : 0);
        return field != null && field.isVisible() ? Math.max(h, field.getPreferredSize().height) : h;
    }
}
