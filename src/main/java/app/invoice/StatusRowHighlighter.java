/*
 * Colours table rows from the integer in the "STATUS" column of the DataTable passed to the
 * constructor. Selected rows get blue with white text. Other rows get light grey for 1, green for
 * 2, yellow for 3, pale red for 4 and full red for 5. Any other integer keeps the neutral grey,
 * and a value that is not an Integer gives blue.
 */
package app.invoice;

import java.awt.Color;
import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ResetDTCRColorHighlighter;

import Tools.gui.table.DataTable;

public final class StatusRowHighlighter extends ResetDTCRColorHighlighter {
	private DataTable statusSource;
	private static final Color neutralColor = new Color(235, 235, 235);
	private static final Color alertColor = new Color(255, 0, 0);

	public StatusRowHighlighter(boolean decorator, DataTable sStatus) {
		this.statusSource = sStatus;
	}

	@Override
	public final Component highlight(Component baseComponent, ComponentAdapter adapter) {
		Component highlight = super.highlight(baseComponent, adapter);
		if (adapter.isSelected()) {
			highlight.setBackground(Color.BLUE);
			highlight.setForeground(Color.WHITE);
		} else {
			int indexRow = adapter.row;
			StatusRowHighlighter highlighter = this;
			Color color = neutralColor;
			// The adapter's row index is used directly as the row index into the status table.
			Object value = this.statusSource.getValueAt(indexRow, "STATUS");
			int i;
			if ((value instanceof Integer)) {
				i = ((Integer) value).intValue();
				if (i == 2) {
					color = new Color(130, 230, 130);
				} else if (i == 3) {
					color = new Color(230, 230, 130);
				} else if (i == 4) {
					color = new Color(230, 130, 130);
				} else if (i == 5) {
					color = alertColor;
				} else if (i == 1) {
					color = Color.LIGHT_GRAY;
				}
			} else {
				color = Color.BLUE;
			}
			highlight.setBackground(color);
		}
		return highlight;
	}
}
