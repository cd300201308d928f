/*
 * Shows collection items as a scrollable vertical stack of selectable ItemRow panels. addItem
 * wraps each CollectionItem in its own row, and getSelectedItems walks the rows in display order,
 * gathering the items of those the user has selected. clear removes every row so the list can be
 * refilled.
 */
package app.collector.gui;

import org.jdesktop.swingx.VerticalLayout;
import app.model2.CollectionItem;

import java.awt.Component;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public final class ItemListPanel extends JPanel {
	
	private JLabel infoLabel;
	private JPanel itemPanel;
	private JScrollPane scrollPane;

	public ItemListPanel() {
		scrollPane = new JScrollPane();
        itemPanel = new JPanel();
        infoLabel = new JLabel();

		// VerticalLayout stacks the rows top to bottom at their preferred heights, and the scroll
		// pane shows whatever part does not fit.
		itemPanel.setLayout(new VerticalLayout());
		this.scrollPane.setViewportView(this.itemPanel);

		java.util.ResourceBundle labels = java.util.ResourceBundle.getBundle("Modules/Collector/GUI/CollectorStrings"); // NOI18N
		this.infoLabel.setText(labels.getString("AR.Zeile")); // NOI18N

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(this.infoLabel, GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(this.infoLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)));

		// Each arrow click or wheel step scrolls by 20 pixels instead of the small default.
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);

	}

	public final void addItem(CollectionItem item) {
		// Every row is made selectable here; otherwise getSelectedItems would never report it.
		ItemRow panel = new ItemRow();
		panel.setSelectable(true);
		panel.setItem(item);
		this.itemPanel.add(panel);
	}

	/**
	 * The result is empty, never null, when no row is selected; it holds the rows' CollectionItem
	 * objects in top-to-bottom order.
	 */
	public final Vector getSelectedItems() {
		Vector selected = new Vector();
		Component[] components = this.itemPanel.getComponents();

		for (int c = 0; c < components.length; c++) {
			Component component = components[c];
			// The type check skips any component that is not an ItemRow, so only rows added
			// through addItem can contribute items.
			if (component instanceof ItemRow) {
				ItemRow panel = (ItemRow) component;
				if (panel.isSelected()) selected.add(panel.getItem());
			}
		}

		return selected;
	}

	public final void clear() {
		this.itemPanel.removeAll();
	}
}
