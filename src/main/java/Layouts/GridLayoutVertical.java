/*
 * Only the placement of GridLayout is replaced; preferred and minimum sizes stay those inherited
 * from GridLayout, and placement runs under the container's tree lock.
 */
package Layouts;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * Gitter wie {@link GridLayout}, das aber spaltenweise gefüllt wird: erst die erste Spalte von oben nach unten,
 * dann die nächste.
 */
public class GridLayoutVertical extends GridLayout {

    public GridLayoutVertical() {
        super();
    }

    public GridLayoutVertical(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int count = parent.getComponentCount();
            if (count == 0) {
                return;
            }
            int rows = getRows();
            int cols = getColumns();
            // A nonzero row count wins and the columns follow from it: 7 components in 3 rows need
            // 3 columns.
            if (rows > 0) {
                cols = (count + rows - 1) / rows;
            } else {
                rows = (count + cols - 1) / cols;
            }
            Insets insets = parent.getInsets();
            int width = (parent.getWidth() - insets.left - insets.right - (cols - 1) * getHgap()) / cols;
            int height = (parent.getHeight() - insets.top - insets.bottom - (rows - 1) * getVgap()) / rows;
            boolean ltr = parent.getComponentOrientation().isLeftToRight();
            for (int i = 0; i < count; i++) {
                // The index runs down each column first: with 3 rows, component 4 lands in column
                // 1, row 1.
                int col = i / rows;
                int row = i % rows;
                // Right-to-left orientation mirrors the column order.
                int x = insets.left + (ltr ? col : cols - 1 - col) * (width + getHgap());
                int y = insets.top + row * (height + getVgap());
                parent.getComponent(i).setBounds(x, y, width, height);
            }
        }
    }
}
