/*
 * Lists the collection items of the chosen type in a searchable, sortable table and shows one item
 * in an edit form with fixed fields and per-type custom fields. loadData builds the type selector
 * and calls typeChanged, which relabels, rebuilds the sort choices, reloads the list and shows an
 * empty item. A table selection is re-fired as a "selectedItem" property change whose handler
 * loads that item into the shared field item. Save, copy, paste and the custom-field menu all work
 * on item. The custom-field menu also acts on menuField, which the last right-click sets. Until
 * loadData has run, getTypeId returns 0, so list filters and field actions see no type.
 */
package app.collector.gui;

import Control.AppConfig;
import Control.Main;
import Layouts.FormularLayout;
import Tools.QueryBuilder;
import Tools.dialogs.ActionRunner;
import Tools.files.NumberFormatter;
import Tools.gui.table.DataTable;
import Tools.printing.Exporter;
import Tools.widgets.DateField;
import app.actions.AppActions;
import app.export.CsvWriter;
import app.importer.TableImportDialog;
import app.model2.CollectionItem;
import app.model2.CustomField;
import app.ui.Launcher;
import app.ui.ModulePanel;
import collector.amazon.AmazonClient;
import collector.amazon.CollectorUtil;
import combo.CollectionSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

/**
 * Sammlungs-Fenster (SammlerScout): die Objekte des gewählten Sammlungs-Typs als Trefferliste, das gewählte Objekt
 * mit seinen festen und frei definierten Feldern zum Bearbeiten. Rechtsklick in die Felder legt Felder an, benennt
 * sie um, entfernt oder verschiebt sie.
 */
public class CollectorFrame extends ModulePanel {

	/**
	 * Trefferliste: die Objekte ({@link CollectionItem}) aus C_ITEMS nach Typ, Suche und Sortierung.
	 */
	static final class ResultList extends DataTable {

		ResultList() {
			super("CollectorItems");
		}

		/** Alle angezeigten Objekte. */
		final ArrayList getAllItems() {
			return load(getAllIds());
		}

		/** Die markierten Objekte. */
		final ArrayList getSelectedItems() {
			return load(getSelectedIds());
		}

		/**
		 * Turns row ids into full items through CollectionItem.searchItems with a null second
		 * argument. A null result becomes an empty list, so callers such as the export only need
		 * to test isEmpty.
		 */
		private static ArrayList load(ArrayList ids) {
			ArrayList items = CollectionItem.searchItems(ids, null);
			return items == null ? new ArrayList() : items;
		}
	}

	/**
	 * Indexed by the sort combo's position, so the order must match the eight entries typeChanged
	 * adds. For example, index 3 (the purchase-date label) gives the order "KAUFDATUM ASC".
	 */
	private static final String[] SORT_COLUMNS = { "BEZEICHNUNG", "HERSTELLER", "ARTIKELNUMMER", "KAUFDATUM",
		"HERSTELLUNGSDATUM", "STUECKZAHL", "KAUFPREIS", "SAMMLERWERT" };

	/**
	 * Supplies the form labels and sort texts; label falls back to keys of the form column + "_1".
	 */
	ResourceBundle strings = ResourceBundle.getBundle("Modules.Collector.GUI.CollectorStrings");

	ResultList resultList = new ResultList();

	private JComboBox typeCombo = new JComboBox();
	/**
	 * Null until loadData runs; getTypeId treats that as type 0.
	 */
	private CollectionSelector typeSelector;
	private JComboBox sortCombo = new JComboBox();
	JTextField searchField = new JTextField(14);
	JXTable table = new JXTable();
	private JScrollPane tableScroll = new JScrollPane(table);

	JTextField nameField = new JTextField();
	JTextField manufacturerField = new JTextField();
	private JTextField articleNumberField = new JTextField();
	private JTextField productionDateField = new JTextField();
	private DateField purchaseDateField = new DateField();
	private JTextField countField = new JTextField();
	private JTextField purchasePriceField = new JTextField();
	JTextField valueField = new JTextField();
	private JTextArea descriptionArea = new JTextArea(3, 20);
	private JTextArea remarksArea = new JTextArea(2, 20);
	private JLabel manufacturerLabel = new JLabel();
	private JLabel articleNumberLabel = new JLabel();
	private JLabel countLabel = new JLabel();
	private JPanel formPanel = new JPanel(new BorderLayout());
	JPanel fieldsPanel = new JPanel();

	JPopupMenu fieldMenu = new JPopupMenu();
	private JMenuItem renameItem = new JMenuItem("Feld umbenennen");
	private JMenuItem removeItem = new JMenuItem("Feld entfernen");
	private JMenuItem moveUpItem = new JMenuItem("Nach vorne");
	private JMenuItem moveDownItem = new JMenuItem("Nach hinten");

	/**
	 * Handed to the print button's listener together with this panel; it uses the templates path
	 * configured under "Collector".
	 */
	private Exporter exporter = new Exporter(new File(AppConfig.getTemplatesPath("Collector")), null, "Liste");

	/** Das angezeigte Objekt; id 0 = noch nicht gespeichert */
	CollectionItem item;
	/** Kopiertes Objekt für "Einfügen" */
	private CollectionItem clipboard;
	/** Feld, auf dem das Feld-Menü geöffnet wurde (oder null) */
	private ItemPanel menuField;


	/**
	 * Only builds the widgets and wires the listeners; the type list and results are filled later
	 * by loadData.
	 */
	public CollectorFrame() {
		setTitle("Sammlung");

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(button("Neu", "/smp1/neu.png", new ClearActionListener(this)));
		toolBar.add(button("Speichern", "/smp1/speichern.png", new SaveActionListener(this)));
		toolBar.add(button("Kopieren", "/smp1/kopieren.png", new CopyActionListener(this)));
		toolBar.add(button("Einfügen", null, new PasteActionListener(this)));
		toolBar.add(button("Löschen", "/smp1/loeschen.png", new DeleteActionListener(this)));
		toolBar.addSeparator();
		toolBar.add(button("Drucken", "/smp1/drucken.png", new PrintListener(this, this, exporter)));
		toolBar.add(button("Export", "/smp1/export.png", new ExportListener(this)));
		toolBar.add(button("Import", "/smp1/import.png", e -> importTable()));
		toolBar.add(button("Amazon-Suche", "/smp1/suchen.png", e -> searchAmazon()));
		toolBar.addSeparator();
		toolBar.add(button("Verleihen", null, e -> lendItems()));
		toolBar.add(button("Verleih", null, e -> Launcher.open(LoanListPanel.class, true)));
		toolBar.add(button("Übersicht", null, e -> Launcher.open(CollectionOverviewFrame.class, true)));

		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterPanel.add(new JLabel(strings.getString("Typ")));
		filterPanel.add(typeCombo);
		// Every type selection rebuilds labels, sort list and results and replaces the form with a
		// new empty item, so unsaved input is dropped.
		typeCombo.addActionListener(e -> typeChanged());
		filterPanel.add(button("Sammlungen bearbeiten", "/smp1/bearbeiten.png", new EditActionListener(this)));
		filterPanel.add(new JLabel("Suche"));
		filterPanel.add(searchField);
		// The search runs on every released key: handleKeyReleased reloads the list when the
		// source is this field.
		searchField.addKeyListener(new FieldKeyListener(this));
		filterPanel.add(new JLabel(strings.getString("Overview.Ordnen")));
		filterPanel.add(sortCombo);
		sortCombo.addActionListener(new SortListener(this));
		filterPanel.add(button("Zurücksetzen", null, new ResetActionListener(this)));
		filterPanel.add(button("Aktualisieren", "/smp1/aktualisieren.png", new RefreshListener(this)));

		JPanel north = new JPanel(new BorderLayout());
		north.add(toolBar, BorderLayout.NORTH);
		north.add(filterPanel, BorderLayout.SOUTH);

		// Formular des Objekts
		JPanel basePanel = new JPanel(new FormularLayout());
		addRow(basePanel, new JLabel(strings.getString("BEZEICHNUNG")), nameField);
		addRow(basePanel, manufacturerLabel, manufacturerField);
		addRow(basePanel, articleNumberLabel, articleNumberField);
		addRow(basePanel, new JLabel(strings.getString("HERSTELLUNGSDATUM")), productionDateField);
		addRow(basePanel, new JLabel(strings.getString("KAUFDATUM")), purchaseDateField);
		addRow(basePanel, countLabel, countField);
		addRow(basePanel, new JLabel(strings.getString("KAUFPREIS")), purchasePriceField);
		addRow(basePanel, new JLabel(strings.getString("SAMMLERWERT")), valueField);
		addRow(basePanel, new JLabel("Beschreibung"), new JScrollPane(descriptionArea));
		addRow(basePanel, new JLabel("Bemerkungen"), new JScrollPane(remarksArea));

		// These listeners cover the panel background; showItem adds the same ones to each field
		// component, so a right-click can tell a field from empty space.
		fieldsPanel.addMouseListener(new FieldMouseListener(this));
		fieldsPanel.addMouseMotionListener(new FieldMouseMotionListener(this));
		fieldsPanel.addComponentListener(new PanelResizeListener(this));

		JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		savePanel.add(button("Übernehmen", "/smp1/ok.png", new AddActionListener(this)));

		formPanel.add(basePanel, BorderLayout.NORTH);
		formPanel.add(fieldsPanel, BorderLayout.CENTER);
		formPanel.add(savePanel, BorderLayout.SOUTH);
		JScrollPane formScroll = new JScrollPane(formPanel);
		formScroll.addComponentListener(new PanelShownListener(this));

		// Feld-Menü
		JMenuItem newItem = new JMenuItem("Neues Feld");
		newItem.addActionListener(e -> addField());
		fieldMenu.add(newItem);
		renameItem.addActionListener(new RenameActionListener(this));
		fieldMenu.add(renameItem);
		removeItem.addActionListener(new RemoveActionListener(this));
		fieldMenu.add(removeItem);
		moveUpItem.addActionListener(new MoveUpActionListener(this));
		fieldMenu.add(moveUpItem);
		moveDownItem.addActionListener(new MoveDownActionListener(this));
		fieldMenu.add(moveDownItem);

		// Trefferliste
		resultList.setTable(table);
		resultList.setSource("C_ITEMS", "C_ITEMS");
		resultList.addColumn("BEZEICHNUNG", "Bezeichnung", true);
		resultList.addColumn("HERSTELLER", "Hersteller", true);
		resultList.addColumn("ARTIKELNUMMER", "Artikelnummer", true);
		resultList.addColumn("SAMMLERWERT", "Sammlerwert", true);
		table.addKeyListener(new ItemKeyListener(this));
		// Fires only once a selection gesture has finished. The old value -1 keeps
		// firePropertyChange from dropping the event as unchanged, because an int change event is
		// suppressed only when old and new values are equal.
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) firePropertyChange("selectedItem", -1, resultList.getSelectedId());
		});
		addPropertyChangeListener("selectedItem", new SelectionListener(this));
		tableScroll.addComponentListener(new TableShownListener(this));
		addComponentListener(new FrameShownListener(this));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScroll, formScroll);
		// Gives the result table an initial width of 380 pixels; the form takes the rest.
		split.setDividerLocation(380);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		pack();
	}


	private static JButton button(String text, String icon, ActionListener listener) {
		JButton button = new JButton(text);
		// The icon is set only when the resource exists, so a missing image yields a text-only
		// button instead of a null URL being passed to ImageIcon.
		if (icon != null && CollectorFrame.class.getResource(icon) != null) {
			button.setIcon(new javax.swing.ImageIcon(CollectorFrame.class.getResource(icon)));
		}
		button.addActionListener(listener);
		return button;
	}


	/**
	 * Adds label and field in that order; FormularLayout arranges the panel's components in
	 * label/field pairs.
	 */
	private static void addRow(JPanel panel, JLabel label, Component field) {
		label.setHorizontalAlignment(JLabel.RIGHT);
		panel.add(label);
		panel.add(field);
	}


	@Override
	protected final String getModuleName() {
		return "Sammlung";
	}


	@Override
	protected final void loadData() {
		// Loads the types from C_TYPEN into typeCombo. If CollectorUtil reports a fixed type id
		// above 0, that type is selected and the combo is locked; otherwise the first entry is
		// chosen when there is one.
		typeSelector = new CollectionSelector(typeCombo, "C_TYPEN", "Modules.Collector.GUI.CollectorStrings", "val", "TYP");
		typeSelector.reload();
		int fixed = CollectorUtil.getFixedTypeId();
		if (fixed > 0) {
			typeSelector.setSelectedId(fixed);
			typeCombo.setEnabled(false);
		} else if (typeCombo.getItemCount() > 0) {
			typeCombo.setSelectedIndex(0);
		}
		// Called explicitly so labels, list and form are set even when the selection above fires
		// no event, for example with an empty type list.
		typeChanged();
	}


	/** ID des gewählten Sammlungs-Typs (0 ohne Auswahl). */
	final int getTypeId() {
		// Clamps a negative selector id, such as one meaning "no selection", to 0.
		return Math.max(0, typeSelector == null ? 0 : typeSelector.getSelectedId());
	}


	/* Neuer Typ: Beschriftungen, Sortierungen, Trefferliste und ein leeres Objekt. */
	private void typeChanged() {
		int type = getTypeId();
		// The labels are set first because the sort list below reuses their texts.
		manufacturerLabel.setText(label("Hersteller", type));
		articleNumberLabel.setText(label("Artikelnummer", type));
		countLabel.setText(label("Anzahl", type));

		Vector sort = new Vector();
		sort.add(strings.getString("BEZEICHNUNG"));
		sort.add(manufacturerLabel.getText());
		sort.add(articleNumberLabel.getText());
		sort.add(strings.getString("KAUFDATUM"));
		sort.add(strings.getString("HERSTELLUNGSDATUM"));
		sort.add(countLabel.getText());
		sort.add(strings.getString("KAUFPREIS"));
		sort.add(strings.getString("SAMMLERWERT"));
		sortCombo.setModel(new javax.swing.DefaultComboBoxModel(sort));

		loadResults();
		showItem(new CollectionItem(type));
	}


	private String label(String column, int type) {
		// Uses the type-specific text when a type is chosen and CollectorUtil has one. Otherwise
		// it falls back to the bundle key column + "_1", e.g. "Hersteller_1".
		String text = type > 0 ? CollectorUtil.getTypeString(strings, column, type) : null;
		return text != null ? text : strings.getString(column + "_1");
	}


	/* Liest die Trefferliste neu: Typ, Suchtext und Sortierung. */
	private void loadResults() {
		QueryBuilder filter = new QueryBuilder();
		// With no type chosen, the list is filtered on ID_TYP = 0.
		filter.addCondition("ID_TYP", "=", getTypeId());
		filter.addSearch("BEZEICHNUNG,HERSTELLER,ARTIKELNUMMER", searchField.getText());
		resultList.setFilter(filter.build());
		// An empty combo reports index -1; Math.max turns that into column 0 (BEZEICHNUNG).
		resultList.setOrder(SORT_COLUMNS[Math.max(0, sortCombo.getSelectedIndex())] + " ASC");
		resultList.reload();
	}


	/* Zeigt das Objekt im Formular. */
	private void showItem(CollectionItem shown) {
		// item is replaced before the widgets are filled; save, copy and the field menu all read
		// this field.
		item = shown;
		nameField.setText(item.name);
		manufacturerField.setText(item.manufacturer);
		articleNumberField.setText(item.articleNumber);
		productionDateField.setText(CollectorUtil.formatDate(item));
		purchaseDateField.setDate(item.purchaseDate);
		countField.setText(String.valueOf(item.count));
		purchasePriceField.setText(NumberFormatter.format(item.purchasePrice, 2, 2));
		valueField.setText(NumberFormatter.format(item.collectorValue, 2, 2));
		descriptionArea.setText(item.description);
		remarksArea.setText(item.remarks);
		// attachPanel fills fieldsPanel with the custom fields; each component then gets the mouse
		// listeners so a right-click on it becomes the menu's target.
		item.attachPanel(fieldsPanel);
		for (Component c : fieldsPanel.getComponents()) {
			c.addMouseListener(new FieldMouseListener(this));
			c.addMouseMotionListener(new FieldMouseMotionListener(this));
		}
	}


	/* Übernimmt die Eingaben in das Objekt (die freien Felder übernimmt CollectionItem beim Speichern). */
	private void readForm() {
		item.name = nameField.getText().trim();
		item.manufacturer = manufacturerField.getText().trim();
		item.articleNumber = articleNumberField.getText().trim();
		String date = productionDateField.getText().trim();
		// An empty production date clears the date; any other text is parsed by
		// CollectorUtil.applyDate straight into item.
		if (date.isEmpty()) {
			item.manufactureDate = null;
		} else {
			CollectorUtil.applyDate(date, item);
		}
		item.purchaseDate = purchaseDateField.getDate();
		item.count = NumberFormatter.toInt(countField.getText().trim());
		// Prices are parsed with two decimal places and stored as float.
		item.purchasePrice = NumberFormatter.parseDecimal(purchasePriceField.getText(), 2, false).floatValue();
		item.collectorValue = NumberFormatter.parseDecimal(valueField.getText(), 2, false).floatValue();
		item.description = descriptionArea.getText();
		item.remarks = remarksArea.getText();
	}


	/** Speichert das angezeigte Objekt; ein Objekt ohne Bezeichnung wird nicht gespeichert. */
	final void save() {
		// readForm runs first so the trimmed name is tested: a name made only of spaces is
		// rejected like an empty one.
		readForm();
		if (item.name.isEmpty()) {
			AppActions.showMessage((String) null, "Bitte geben Sie eine Bezeichnung ein.");
			nameField.requestFocusInWindow();
			return;
		}
		item.saveToDatabase();
		// After storing, the list is reloaded and the saved id selected. selectionChanged skips an
		// id equal to item.id, so the form is not reloaded from the database.
		loadResults();
		resultList.selectId(item.id);
	}


	final void handleClear(ActionEvent ev) {
		table.clearSelection();
		// Clearing the selection fires an event whose id is ignored, because selectionChanged only
		// acts on ids above 0.
		showItem(new CollectionItem(getTypeId()));
	}


	final void handleCopy(ActionEvent ev) {
		readForm();
		for (Component c : fieldsPanel.getComponents()) {
			if (c instanceof ItemPanel) ((ItemPanel) c).getField();
		}
		// The clipboard holds the current item object itself; handlePaste later builds a new item
		// from it.
		clipboard = item;
	}


	/* Neues, noch nicht gespeichertes Objekt mit den Werten des kopierten. */
	final void handlePaste(ActionEvent ev) {
		if (clipboard == null) return;
		CollectionItem copy = new CollectionItem(getTypeId());
		copy.name = clipboard.name;
		copy.manufacturer = clipboard.manufacturer;
		copy.articleNumber = clipboard.articleNumber;
		copy.manufactureDate = clipboard.manufactureDate;
		copy.dateFormat = clipboard.dateFormat;
		copy.purchaseDate = clipboard.purchaseDate;
		copy.purchasePrice = clipboard.purchasePrice;
		copy.collectorValue = clipboard.collectorValue;
		copy.description = clipboard.description;
		copy.remarks = clipboard.remarks;
		for (Object field : clipboard.fields) {
			copy.setFieldValue(((CustomField) field).name, ((CustomField) field).value);
		}
		table.clearSelection();
		showItem(copy);
	}


	final void handleDelete(ActionEvent ev) {
		// The form is emptied only when deleteSelected reports that something was deleted.
		if (resultList.deleteSelected(this)) {
			showItem(new CollectionItem(getTypeId()));
		}
	}


	/* Sammlungs-Typen bearbeiten. */
	final void handleEdit(ActionEvent ev) {
		typeSelector.open();
	}


	/* Suche zurücksetzen. */
	final void handleReset(ActionEvent ev) {
		searchField.setText("");
		sortCombo.setSelectedIndex(0);
		loadResults();
	}


	final void handleKeyReleased(KeyEvent ev) {
		// Keys in the search field refresh the list; in any other source, such as the table, the
		// Delete key deletes the selected rows.
		if (ev.getSource() == searchField) {
			loadResults();
		} else if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
			handleDelete(null);
		}
	}


	final void handleMouseReleased(MouseEvent ev) {
		// Reacts only to a popup trigger or a right-button release.
		if (!ev.isPopupTrigger() && !SwingUtilities.isRightMouseButton(ev)) return;
		// A click on the panel background leaves menuField null, so only "Neues Feld" stays
		// enabled. This keeps the rename, remove and move handlers from running without a field.
		menuField = ev.getComponent() instanceof ItemPanel ? (ItemPanel) ev.getComponent() : null;
		renameItem.setEnabled(menuField != null);
		removeItem.setEnabled(menuField != null);
		moveUpItem.setEnabled(menuField != null);
		moveDownItem.setEnabled(menuField != null);
		fieldMenu.show(ev.getComponent(), ev.getX(), ev.getY());
	}


	final void handleMouseMoved(MouseEvent ev) {
		ev.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}


	final void handleMouseExited(MouseEvent ev) {
		ev.getComponent().setCursor(Cursor.getDefaultCursor());
	}


	final void handleResized(ComponentEvent ev) {
		fieldsPanel.revalidate();
	}


	final void handleShown(ComponentEvent ev) {
		fieldsPanel.revalidate();
	}


	private void addField() {
		String name = AppActions.askInput("Neues Feld", "Name des Felds:", "");
		// A field cannot be added with no type chosen. createField gets id 0 here, while
		// handleRename passes an existing id to the same call.
		if (name == null || name.trim().isEmpty() || getTypeId() <= 0) return;
		CustomField.createField(0, getTypeId(), name.trim());
		reloadFields();
	}


	final void handleRename(ActionEvent ev) {
		CustomField field = menuField.getField();
		String name = AppActions.askInput("Feld umbenennen", "Neuer Name des Felds:", field.name);
		if (name == null || name.trim().isEmpty()) return;
		CustomField.createField(field.id, getTypeId(), name.trim());
		reloadFields();
	}


	final void handleRemove(ActionEvent ev) {
		CustomField field = menuField.getField();
		if (!AppActions.confirm("Feld entfernen", "Das Feld \"" + field.name + "\" mit den Werten aller Objekte entfernen?")) return;
		// Deletes the C_FELDER record; the confirm text says this removes the field's values in
		// every item.
		AppActions.deleteRecord("C_FELDER", field.id);
		reloadFields();
	}


	final void handleMoveUp(ActionEvent ev) {
		moveField(-1);
	}


	final void handleMoveDown(ActionEvent ev) {
		moveField(1);
	}


	/* Verschiebt das Feld des Menüs und speichert die Reihenfolge aller Felder des Typs. */
	private void moveField(int step) {
		// Works on the shown item's field list, which gives the displayed order. indexOf returns
		// -1 if the menu's field is not in it.
		Vector fields = item.fields;
		int index = fields.indexOf(menuField.getField());
		int target = index + step;
		// Moves outside the list do nothing. For example, with three fields, moving index 0 up
		// gives target -1, and moving index 2 down gives target 3.
		if (index < 0 || target < 0 || target >= fields.size()) return;
		fields.add(target, fields.remove(index));
		// Every field of the list gets ORDERNR equal to its new position 0..n-1.
		for (int i = 0; i < fields.size(); i++) {
			Main.getCachedDatabase().runStatement("UPDATE C_FELDER SET ORDERNR=" + i + " WHERE ID=" + ((CustomField) fields.get(i)).id);
		}
		showItem(item);
	}


	/* Lädt die Felder des Typs neu; eingegebene Werte bleiben erhalten. */
	private void reloadFields() {
		// Keeps the values typed into the current fields, keyed by field id, because loadFields
		// reads the stored values.
		HashMap values = new HashMap();
		for (Component c : fieldsPanel.getComponents()) {
			if (c instanceof ItemPanel) {
				CustomField field = ((ItemPanel) c).getField();
				values.put(field.id, field.value);
			}
		}
		// readForm keeps unsaved input in the fixed fields, since showItem below refills them from
		// item.
		readForm();
		item.fields = CustomField.loadFields(getTypeId(), item.id);
		for (Object field : item.fields) {
			CustomField current = (CustomField) field;
			// Only fields that still exist get their typed value back; new fields keep the value
			// loaded from storage.
			if (values.containsKey(current.id)) current.value = (String) values.get(current.id);
		}
		showItem(item);
	}


	/* Verleiht die markierten Objekte (oder das angezeigte). */
	private void lendItems() {
		ArrayList ids = resultList.getSelectedIds();
		// The first selected row is used, or the shown item when nothing is selected. An unsaved
		// shown item (id 0) gives the message instead.
		int first = ids.isEmpty() ? item.id : ((Integer) ids.get(0)).intValue();
		if (first <= 0) {
			AppActions.showMessage((String) null, "Bitte wählen Sie ein gespeichertes Objekt.");
			return;
		}
		// The whole selection list is passed on as well.
		ActionRunner.run(new LoanPanel(null, first, ids));
	}


	/* Tabelle (CSV) in eine Sammlung importieren. */
	private void importTable() {
		if (TableImportDialog.importCollection()) {
			loadResults();
		}
	}


	/* Objekte über die Amazon-Suche anlegen. */
	private void searchAmazon() {
		if (getTypeId() <= 0) return;
		// Needs a chosen type. After the import, the list is reloaded and the id returned by
		// AmazonClient is selected when it is above 0.
		int id = AmazonClient.importItems(getTypeId());
		loadResults();
		if (id > 0) resultList.selectId(id);
	}


	private void refreshActionPerformed(ActionEvent e) {
		loadResults();
	}


	/* Exportiert die angezeigten Objekte mit ihren freien Feldern als CSV. */
	private void exportActionPerformed(ActionEvent e) {
		// Exports every item in the list, not just the selected ones; an empty list shows a
		// message instead.
		ArrayList items = resultList.getAllItems();
		if (items.isEmpty()) {
			AppActions.showMessage((String) null, "Keine Objekte zum Exportieren verfügbar.");
			return;
		}
		CsvWriter csv = new CsvWriter();
		for (Object o : items) {
			CollectionItem current = (CollectionItem) o;
			csv.addField("Bezeichnung", current.name);
			// The column headers use the current type's labels.
			csv.addField(manufacturerLabel.getText(), current.manufacturer);
			csv.addField(articleNumberLabel.getText(), current.articleNumber);
			csv.addField("Herstellungsdatum", CollectorUtil.formatDate(current));
			csv.addField(countLabel.getText(), current.count);
			csv.addField("Kaufpreis", NumberFormatter.format(current.purchasePrice, 2, 2));
			csv.addField("Sammlerwert", NumberFormatter.format(current.collectorValue, 2, 2));
			csv.addField("Beschreibung", current.description);
			csv.addField("Bemerkungen", current.remarks);
			// Custom fields are loaded per item from that item's own type and id, so the custom
			// columns follow each item's field list.
			for (Object field : CustomField.loadFields(current.getTypeId(), current.id)) {
				csv.addField(((CustomField) field).name, ((CustomField) field).value);
			}
			csv.writeRow();
		}
		csv.write();
	}


	private void sortActionPerformed(ActionEvent e) {
		loadResults();
	}


	/* Zeigt das in der Trefferliste gewählte Objekt. */
	private void selectionChanged(PropertyChangeEvent e) {
		int id = ((Integer) e.getNewValue()).intValue();
		// Ignores ids of 0 or below and the id already shown. If loadItem returns null, the form
		// keeps its current item.
		if (id > 0 && id != item.id) {
			CollectionItem selected = CollectionItem.loadItem(id);
			if (selected != null) showItem(selected);
		}
	}


	private void formComponentShown(ComponentEvent e) {
		// Reloads the types only when a selector exists and its combo is still empty.
		if (typeSelector != null && typeCombo.getItemCount() == 0) typeSelector.reload();
	}


	private void tableComponentShown(ComponentEvent e) {
		loadResults();
	}


	private void panelComponentShown(ComponentEvent e) {
		item.refreshPanel();
	}


	/**
	 * These static bridges give the listener classes, which hold the owning frame, access to the
	 * private handlers.
	 */
	static void handleRefresh(CollectorFrame owner, ActionEvent e) {
		owner.refreshActionPerformed(e);
	}

	static void handleExport(CollectorFrame owner, ActionEvent e) {
		owner.exportActionPerformed(e);
	}

	static void handleSort(CollectorFrame owner, ActionEvent e) {
		owner.sortActionPerformed(e);
	}

	static void handleSelectionChanged(CollectorFrame owner, PropertyChangeEvent e) {
		owner.selectionChanged(e);
	}

	static void handleFrameShown(CollectorFrame owner, ComponentEvent e) {
		owner.formComponentShown(e);
	}

	static void handleTableShown(CollectorFrame owner, ComponentEvent e) {
		owner.tableComponentShown(e);
	}

	static void handlePanelShown(CollectorFrame owner, ComponentEvent e) {
		owner.panelComponentShown(e);
	}
}
