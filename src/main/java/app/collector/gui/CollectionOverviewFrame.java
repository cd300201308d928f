/*
 * Shows the items of one collection type as a grid of tiles in a scroll pane, with a filter bar
 * for type, sort order, tile size and search text. Choosing a type rebuilds the sort combo and
 * calls refreshItems. refreshItems queries item ids in the chosen order and hands each one to
 * addItemTile with a running cell index. addItemTile reuses tiles from tileCache, drops those
 * failing the search filter and places the rest with cellBounds, which turns an index into a
 * position from the slider value and the scroll pane width. Resizing the pane or releasing the
 * slider calls relayoutTiles, which repositions the existing tiles by their panel order.
 */
package app.collector.gui;

import Control.Main;
import Control.database.QueryResult;
import app.model2.CollectionItem;
import app.model2.CustomField;
import collector.amazon.CollectorUtil;
import combo.CollectionSelector;
import app.ui.ModulePanel;
import app.ui.WaitCursor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Main collection overview window. Shows all items of the selected type as
 * tiles.<br/>
 * <br/>
 * The overview offers options to sort the displayed items, to filter them by
 * a search text and to change the tile size.
 */
public class CollectionOverviewFrame extends ModulePanel {

	/**
	 * Package-private so the listeners can reach it. TypeComboListener fills it with eight fixed
	 * sort labels at indexes 0 to 7, followed by CustomField objects, and refreshItems depends on
	 * that order.
	 */
	JComboBox sortCombo;
	private JComboBox typeCombo;
	private JTextField searchField;
	private JLabel searchLabel;
	private JLabel sizeLabel;
	private JLabel sortLabel;
	private JLabel typeLabel;
	private JPanel filterPanel;
	/**
	 * Holds the tiles at explicit bounds. Its component order is kept equal to the cell index,
	 * which relayoutTiles and updatePanelSize rely on.
	 */
	JPanel itemsPanel;
	private JScrollPane scrollPane;
	/**
	 * Its value is the tile height in pixels, and cellBounds makes the tile width twice that.
	 */
	JSlider sizeSlider;

	/**
	 * The currently active item type.
	 */
	CollectionSelector typeLoader;

	/**
	 * Read by TypeComboListener to label the generic sort entries.
	 */
	ResourceBundle strings = ResourceBundle
			.getBundle("Modules.Collector.GUI.CollectorStrings");


	/**
	 * Creates the form.
	 */
	public CollectionOverviewFrame() {
		filterPanel = new JPanel();
		sizeSlider = new JSlider();
		typeCombo = new JComboBox();
		typeLabel = new JLabel();
		sortCombo = new JComboBox();
		sortLabel = new JLabel();
		sizeLabel = new JLabel();
		searchField = new JTextField();
		searchLabel = new JLabel();
		scrollPane = new JScrollPane();
		itemsPanel = new JPanel();

		// Load strings
		ResourceBundle bundle =  ResourceBundle
		 .getBundle("Modules/Collector/GUI/CollectorStrings");
		setTitle(bundle.getString("Title.Ueberblick")); // NOI18N

		filterPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		filterPanel.setName(bundle.getString("Hilfe.Overview")); // NOI18N

		// With this range, tiles run from 160x80 up to 700x350 pixels, starting at 400x200.
		sizeSlider.setMaximum(350);
		sizeSlider.setMinimum(80);
		sizeSlider.setValue(200);
		// The listener acts only when a drag ends, not on every intermediate value.
		sizeSlider.addChangeListener(new SizeSliderListener(this));

		typeCombo.setFont(new Font("Tahoma", 1, 12)); // NOI18N
		typeCombo.setMaximumRowCount(20);
		typeCombo.setAutoscrolls(true);
		typeCombo.setBorder(BorderFactory.createEtchedBorder());
		typeCombo.setMinimumSize(new Dimension(87, 10));
		typeCombo.setOpaque(false);
		typeCombo.setPreferredSize(new Dimension(91, 10));
		// Choosing a type replaces the sort entries and loads that type's tiles.
		typeCombo.addActionListener(new TypeComboListener(this));

		typeLabel.setFont(new Font("Tahoma", 1, 11)); // NOI18N
		typeLabel.setText(bundle.getString("Typ")); // NOI18N

		sortCombo.setMaximumRowCount(30);
		sortCombo.setBorder(BorderFactory.createEtchedBorder());
		sortCombo.addActionListener(new SortComboListener(this));

		sortLabel.setText(bundle.getString("Overview.Ordnen")); // NOI18N

		sizeLabel.setText("Größe"); // NOI18N

		// A text field fires its action on Enter, so the filter applies only then, not while
		// typing.
		searchField.addActionListener(new SearchFieldListener(this));

		searchLabel.setText("Suche"); // NOI18N

		GroupLayout filterPanelLayout = new GroupLayout(filterPanel);
		filterPanel.setLayout(filterPanelLayout);
		filterPanelLayout.setHorizontalGroup(
			filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(filterPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(sizeLabel)
					.addComponent(typeLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addGroup(filterPanelLayout.createSequentialGroup()
						.addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
						.addGap(35, 35, 35)
						.addComponent(sortLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(sortCombo, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE))
					.addComponent(sizeSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(29, 29, 29)
				.addComponent(searchLabel)
				.addGap(18, 18, 18)
				.addComponent(searchField, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		filterPanelLayout.setVerticalGroup(
			filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(filterPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(sortCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(sortLabel)
					.addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.addComponent(typeLabel)
					.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(searchLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(sizeSlider, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addComponent(sizeLabel))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Tiles wrap into as many columns as the pane width allows, so no horizontal scrolling is
		// needed.
		scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The number of columns depends on the pane width, so every resize re-places the tiles.
		scrollPane.addComponentListener(new ScrollPaneResizeListener(this));

		GroupLayout itemsPanelLayout = new GroupLayout(itemsPanel);
		itemsPanel.setLayout(itemsPanelLayout);
		itemsPanelLayout.setHorizontalGroup(
			itemsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 796, Short.MAX_VALUE)
		);
		itemsPanelLayout.setVerticalGroup(
			itemsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 502, Short.MAX_VALUE)
		);

		scrollPane.setViewportView(itemsPanel);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 815, Short.MAX_VALUE)
					.addComponent(filterPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
				.addContainerGap())
		);

		pack();
	}


	@Override
	protected final String getModuleName() {
		return "Übersicht";
	}


	/**
	 * Reloads all value lists, etc.
	 */
	@Override
	protected final void loadData() {
		// Rebuilds the type selector on each load so the combo is refilled with the current types.
		typeLoader = new CollectionSelector(this.typeCombo, "c_typen", "Modules.Collector.GUI.CollectorStrings", "val", "TYP");
		typeLoader.reload();
		// Leaves no type chosen, and together with the emptied sort combo this makes refreshItems
		// return early until a type is picked.
		typeCombo.setSelectedIndex(-1);
		sortCombo.removeAllItems();
		// Scrolls 25 pixels per wheel or arrow step instead of the default step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(25);

		int id;
		// A positive fixed type id selects that type through the loader and hides the type
		// chooser, so the overview stays on that one type.
		if ((id = CollectorUtil.getFixedTypeId()) > 0) {
			this.typeLoader.setSelectedId(id);

			typeCombo.setVisible(false);
			typeLabel.setVisible(false);
		}
	}


	@Override
	protected final void onHide() {
	}


	public final void setBusy(final boolean busy) {
	}


	/**
	 * Check which tiles should be added, removed or changed.
	 */
	final void refreshItems() {
		// An empty sort combo, for example right after loadData, loads nothing.
		if (sortCombo.getSelectedIndex() == -1) {
			return;
		}

		WaitCursor.setBusy(this, true);
		Object sortFeld = sortCombo.getSelectedItem();
		// The selected type id, used to restrict both queries to items of that type.
		int kat = typeLoader.getSelectedId();

		// CUSTOM FELD Sortierung
		if (sortFeld instanceof CustomField) {
			// Sorts by the values stored for the chosen custom field. Single quotes in the name
			// are doubled so the SQL literal stays intact (O'Brien becomes O''Brien). The join
			// only returns items that have a row for this field name.
			CustomField cf = (CustomField) sortFeld;

			QueryResult rs = Main.getDatabase();
			rs.runStatement("SELECT id_item FROM C_DATEN_VIEW dat, C_ITEMS it WHERE it.id=dat.id_item AND it.id_typ="+kat+" AND dat.feldname='"+String.valueOf(cf.name).replace("'", "''")+"' ORDER BY dat.daten ASC");

			System.out.println("SELECT id_item FROM C_DATEN_VIEW dat, C_ITEMS it WHERE it.id=dat.id_item AND it.id_typ="+kat+" AND dat.feldname='"+String.valueOf(cf.name).replace("'", "''")+"' ORDER BY dat.daten ASC");
			// n counts only the tiles that were actually placed, so filtered items leave no gaps.
			// For ids A, B and C with B filtered out, A goes to cell 0 and C to cell 1.
			int n = 0;
			while (rs.next2()) {
				if (addItemTile(rs.getIntValue("id_item"), n)) {
					n++;
				}
			}

		// GENERIC Sortierung
		} else {
			// BEZEICHNUNG
			if (sortCombo.getSelectedIndex() == 0) {
				// Indexes 0 to 7 match the insertion order in TypeComboListener, so reordering
				// either one means changing both. Any other non-CustomField index loads nothing.
				loadItemsOrdered(kat, "bezeichnung");

			// HERSTELLER
			} else if (sortCombo.getSelectedIndex() == 1) {
				loadItemsOrdered(kat, "hersteller");

			// ARTIKELNUMMER
			} else if (sortCombo.getSelectedIndex() == 2) {
				loadItemsOrdered(kat, "artikelnummer");

			// KAUFDATUM
			} else if (sortCombo.getSelectedIndex() == 3) {
				loadItemsOrdered(kat, "kaufdatum");

			// HERSTELLUNGSDATUM
			} else if (sortCombo.getSelectedIndex() == 4) {
				loadItemsOrdered(kat, "herstellungsdatum");

			// STUECKZAHL
			} else if (sortCombo.getSelectedIndex() == 5) {
				loadItemsOrdered(kat, "stueckzahl");

			// KAUFPREIS
			} else if (sortCombo.getSelectedIndex() == 6) {
				loadItemsOrdered(kat, "kaufpreis");

			// SAMMLERWERT
			} else if (sortCombo.getSelectedIndex() == 7) {
				loadItemsOrdered(kat, "sammlerwert");
			}
		}

		// Grows the panel to the last tile so the scroll pane can reach it, then repaints.
		updatePanelSize();
		itemsPanel.updateUI();
		WaitCursor.setBusy(this, false);
	}


	/**
	 * The field is appended as a bare ORDER BY column, and the callers pass only fixed column
	 * names. Cell counting works the same as in the custom field branch.
	 */
	private void loadItemsOrdered(int kat, String field) {
		QueryResult rs = Main.getDatabase();
		rs.runStatement("SELECT id FROM C_ITEMS WHERE id_typ="+kat+" ORDER BY "+field+" ASC");

		int n = 0;
		while (rs.next2()) {
			if (addItemTile(rs.getIntValue("id"), n)) {
				n++;
			}
		}
	}


	/**
	 * Adjust the size of the tile container panel to fit the last tile.
	 */
	private void updatePanelSize() {
		// The current width is kept so that only the height adapts.
		int width = itemsPanel.getWidth();
		int height = 0;

		Component[] comps;
		// Because the panel order equals the cell order, the last component is the bottom-most
		// cell. An empty panel gets height 0. For example, tiles 200 high with the last one at
		// y=400 give height 600.
		if ((comps = itemsPanel.getComponents()).length > 0) {
			Component c = comps[comps.length - 1];
			height = c.getY() + c.getHeight();
		}

		itemsPanel.setPreferredSize(new Dimension(width, height));
	}



	/**
	 * Distribute all visible tiles according to the current size parameters.
	 */
	final void relayoutTiles() {
		// Takes a snapshot of the tiles, then removes them and re-adds each one with the bounds of
		// its index, keeping the order. Unlike addItemTile, nothing is animated here.
		Component[] tiles = itemsPanel.getComponents();
		itemsPanel.removeAll();

		for (int i = 0; i < tiles.length; i++) {
			Component c;
			(c = tiles[i]).setBounds(cellBounds(i));

			itemsPanel.add(c);
		}

		updatePanelSize();
		// Refreshes the whole window so the new bounds and panel size are painted.
		itemsPanel.getRootPane().updateUI();
	}


	/**
	 * Maps item id (boxed Integer) to its ItemTile, so tiles survive re-sorting and searching.
	 * TypeComboListener sets it to null on a type change, and it is recreated lazily.
	 */
	HashMap tileCache;

	/**
	 * Instantiate a new tile in the main layout.
	 *
	 * @param id	   The {@link CollectionItem}'s id.
	 * @param n	    The cell index of the tile.
	 * @return	 If a tile was added.
	 */
	private boolean addItemTile(int id, int n) {
		if (tileCache == null) {
			tileCache = new HashMap();
		}

		ItemTile tile;
		// The int id autoboxes to the same Integer key used in put.
		if ((tile = (ItemTile) tileCache.get(id)) == null) {
			tile = new ItemTile(id);
			tileCache.put(id, tile);
		}

		// Check search filter
		searchField.getText();
		// A tile that fails the filter leaves the panel but stays cached, so clearing the search
		// later shows it again without reloading. Returning false keeps the caller from advancing
		// n.
		if (!matchesSearch(tile.getItem())) {
			itemsPanel.remove(tile);
			return false;
		}

		// A new or previously removed tile is placed directly at its cell. A tile already shown
		// keeps its current spot and slides from there.
		if (tile.getParent() == null) {
			tile.setBounds(cellBounds(n));
			itemsPanel.add(tile);
		}
		// Keep the panel order in line with the cell index
		itemsPanel.setComponentZOrder(tile, n);

		// Animate position-change
		Point oldPosition = tile.getLocation();
		// For a newly placed tile the start and target are the same, so it does not move.
		Point newPosition = cellBounds(n).getLocation();
		MoveAnimation m = new MoveAnimation(this, newPosition, oldPosition, tile);

		// The slide runs on its own thread, so refreshing does not wait for its eleven 50 ms
		// steps.
		Thread t = new Thread(m);
		t.start();

		return true;
	}


	private boolean matchesSearch(CollectionItem item) {
		// The search is trimmed, lowercased and split on single spaces. Every word must occur in
		// the name, manufacturer or article number. For "red car", "red" in the name and "car" in
		// the manufacturer is a match. Two spaces in a row give an empty word, which every string
		// contains.
		String search = searchField.getText().trim().toLowerCase();
		if (search.isEmpty()) {
			return true;
		}

		// Split into words
		for (String s : search.split(" ")) {
			if (!item.name.toLowerCase().contains(s)
				&& !item.manufacturer.toLowerCase().contains(s)
				&& !item.articleNumber.toLowerCase().contains(s)) {

				return false;
			}
		}

		return true;
	}


	private Rectangle cellBounds(int n) {
		// The width is the height doubled by the shift: a value of 200 gives a 400x200 tile.
		int tileHeight = sizeSlider.getValue();
		int tileWidth = tileHeight << 1;

		if (tileWidth == 0) {
			tileWidth = 1;
		}

		// Determine number of cells per row
		int cols = scrollPane.getWidth()/tileWidth;

		// A pane narrower than one tile, or not yet sized, still gets one column. For example, a
		// pane 850 wide with 400-wide tiles gives 2 columns, so n=5 lands at column 1, row 2,
		// which is (400, 400).
		if (cols == 0) {
			cols = 1;
		}

		// Calculate bounds
		int x = n % cols;
		int y = n / cols;

		return new Rectangle(x*tileWidth, y*tileHeight, tileWidth, tileHeight);
	}
}
