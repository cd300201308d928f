/*
 * Shows one collection item as a bordered tile, with a picture on the left and an HTML text block
 * on the right giving name, manufacturer and formatted collector value. The item is loaded by id
 * in setItem, and getItem returns whatever that load produced, which may be null.
 */
package app.collector.gui;

import app.model2.CollectionItem;

import Tools.files.NumberFormatter;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Kachel eines Sammlungs-Objekts in der {@link CollectionOverviewFrame Übersicht} und der Verleih-Vorschau: Bild,
 * Bezeichnung, Hersteller und Sammlerwert.
 */
public final class ItemTile extends JPanel {

	private JLabel imageLabel = new JLabel();
	private JLabel textLabel = new JLabel();
	private CollectionItem item;

	public ItemTile() {
		// The 6 pixel horizontal gap separates the picture in WEST from the text in CENTER.
		super(new BorderLayout(6, 0));
		setBorder(BorderFactory.createEtchedBorder());
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textLabel.setVerticalAlignment(SwingConstants.TOP);
		add(imageLabel, BorderLayout.WEST);
		add(textLabel, BorderLayout.CENTER);
	}

	public ItemTile(int id) {
		this();
		setItem(id);
	}

	public final CollectionItem getItem() {
		return item;
	}

	/** Zeigt das gespeicherte Objekt mit der ID. */
	public final void setItem(int id) {
		item = CollectionItem.loadItem(id);
		if (item == null) {
			// When no item is found for the id, only a dash is shown and the image label is left
			// untouched.
			textLabel.setText("-");
			return;
		}
		textLabel.setText("<html><b>" + item.name + "</b><br>" + item.manufacturer + "<br>"
			+ NumberFormatter.formatCurrency(item.collectorValue) + "</html>");
		BufferedImage image = item.getImage();
		if (image != null) {
			// A width of -1 keeps the aspect ratio at a fixed height of 80, so a 200x100 image
			// becomes 160x80.
			imageLabel.setIcon(new ImageIcon(image.getScaledInstance(-1, 80, Image.SCALE_SMOOTH)));
		}
	}
}
