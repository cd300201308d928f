package app.collector.gui;

import app.model2.CollectionItem;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Zeile eines Sammlungs-Objekts in einer Liste (z.B. der Amazon-Suchergebnisse): Bezeichnung, Hersteller und
 * Artikelnummer, bei auswählbaren Zeilen mit Auswahlkästchen.
 */
public final class ItemRow extends JPanel {

	private JCheckBox selectBox = new JCheckBox();
	private JLabel textLabel = new JLabel();
	private CollectionItem item;

	public ItemRow() {
		super(new BorderLayout(8, 0));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		selectBox.setVisible(false);
		add(selectBox, BorderLayout.WEST);
		add(textLabel, BorderLayout.CENTER);
	}

	public final void setSelectable(boolean selectable) {
		selectBox.setVisible(selectable);
	}

	public final boolean isSelected() {
		return selectBox.isVisible() && selectBox.isSelected();
	}

	public final CollectionItem getItem() {
		return item;
	}

	public final void setItem(CollectionItem item) {
		this.item = item;
		textLabel.setText("<html><b>" + item.name + "</b><br>" + item.manufacturer + "<br>" + item.articleNumber + "</html>");
	}

	/**
	 * Zeigt das gespeicherte Objekt mit der ID.
	 *
	 * @return false, wenn es das Objekt nicht gibt
	 */
	public final boolean loadItem(int id) {
		CollectionItem loaded = CollectionItem.loadItem(id);
		if (loaded == null) return false;
		setItem(loaded);
		return true;
	}
}
