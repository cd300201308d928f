/*
 * Provides the invoicing screen: a Swing module window with a search tab, a date-filter tab, a
 * detail panel for the selected record and a table of documents with a toolbar and menus for
 * creating, deleting, status changes, imports, print templates and CSV exports. The constructor
 * only builds and wires the widgets. loadData fills the combo boxes, configures the DataTable
 * columns, sets the initialized flag and runs the first reload. After that, every filter change
 * goes through reload and applyFilters, which turn the filter widgets into one QueryBuilder
 * condition, reload the table and recompute the summary line. The static dirty, initialized and
 * instance fields are shared by all code that reaches the module through getInstance.
 */
package app.invoice.ui;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

import Layouts.FormularLayout;
import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import system.status.Status;
import system.tools.TList;
import system.tools.TString;

import model.company.CompanyField;
import ui.company.CompanyDataFrame;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Contact;
import app.contacts.Person;
import app.actions.AppActions;
import app.export.CsvWriter;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.billing.ShippingCost;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.invoice.StatusRowHighlighter;
import app.invoice.InvoiceDocuments;
import app.modules.ComboBoxUtil;
import app.modules.ModuleAccess;
import app.ui.Launcher;
import app.ui.WaitCursor;
import app.ui.ModulePanel;
import Tools.QueryBuilder;
import Tools.dialogs.ActionRunner;
import Tools.fields.CustomFieldValue;
import Tools.fields.CustomFieldValues;
import Tools.fields.ExtraField;
import Tools.filter.DateRangeField;
import Tools.files.ButtonFactory;
import Tools.files.FileDialogs;
import Tools.files.NumberFormatter;
import Tools.files.Amounts;
import Tools.gui.forms.DialogLauncher;
import Tools.gui.table.DataTable;
import Tools.codes.CodeLookup;
import Tools.printing.Exporter;
import Tools.table.AlignedRenderer;
import Tools.table.NaturalComparator;
import Tools.dates.DateShifter;

public class InvoiceModule extends ModulePanel {

	/**
	 * Wraps the JXTable. After loadData it knows the source view and table, the column set and the
	 * current filter, and it gives the selected and visible document ids to the handlers and
	 * exports below.
	 */
	DataTable invoiceTableModel = new DataTable("Rechnungswesen");

	/**
	 * Public and static so other code can flag the list as stale. refreshIfDirty reloads only
	 * while it is true, and reload sets it back to false.
	 */
	public static boolean dirty = false;
	/**
	 * Gate checked by reload. It stays false until loadData has configured the table model.
	 * clearSearchButtonActionPerformed also sets it false for a moment, so that resetting widgets
	 * does not start one query per widget.
	 */
	static boolean initialized = false;

	/**
	 * Set at the end of the setup part of loadData, not in the constructor, so getInstance returns
	 * null until the module has loaded its data once.
	 */
	private static InvoiceModule instance;

	private JButton statusButton;
	private JButton customFieldsButton;

	private JButton optionsButton;

	private JButton deleteButton;

	private JButton createButton;

	private JButton refreshButton;

	private JButton clearSearchButton;

	JComboBox editorComboBox;

	private JCheckBox hideCancelledCheckBox;

	JComboBox statusComboBox;

	JComboBox typeComboBox;

	private JComboBox stateComboBox;

	JComboBox listComboBox;

	JCheckBox baseAboCheckBox;

	JCheckBox aboCreatedCheckBox;

	private JComboBox shippingComboBox;

	JComboBox paymentComboBox;

	DateRangeField dateFilter;

	private DateRangeField serviceDateFilter;

	private DateRangeField paymentDateFilter;

	JTextField freeTextField;

	JTextField searchField;

	JTextField initialsField;

	InvoiceInfoPanel detailPanel;

	private JButton cashButton;

	private JLabel moreLabel;

	private JLabel editorLabel;

	private JLabel freeTextLabel;

	private JLabel summaryLabel;

	private JLabel paymentLabel;

	private JLabel initialsLabel;

	private JLabel searchLabel;

	private JLabel statusLabel;

	private JLabel typeLabel;

	private JLabel stateLabel;

	private JLabel shippingLabel;

	private JMenu printSettingsMenu;
	private JMenuItem startExportItem;
	private JMenuItem dhlExportItem;

	JCheckBoxMenuItem vatCheckBoxItem;

	JCheckBoxMenuItem positionsCheckBoxItem;

	private JMenu advancedMenu;
	private JMenuItem matrixImportItem;
	private JMenuItem sepaItem;
	private JMenuItem exportAllItem;
	private JMenuItem exportShippingItem;
	private JMenuItem csvFormatItem;
	private JMenuItem postInternetItem;
	private JMenuItem aboItem;
	private JMenuItem importEbayItem;
	private JMenuItem placeholdersItem;
	private JMenuItem positionTextsItem;
	private JMenuItem defaultTemplateItem;
	private JMenuItem templateFolderItem;

	private JMenuBar menuBar;
	private JMenu exportMenu;
	private JPanel filterPanel;

	private JPanel searchPanel;

	private JPanel tablePanel;

	private JXTitledPanel detailTitledPanel;

	private JXTable invoiceTable;

	private JPopupMenu.Separator exportSeparator1;

	private JPopupMenu.Separator exportSeparator2;

	private JScrollPane tableScrollPane;
	private JPanel mainPanel;
	private JTabbedPane tabbedPane;
	private JToolBar toolBar;

	/**
	 * Created lazily by customFieldsButtonActionPerformed and kept afterwards. While it is null,
	 * applyFilters and the reset handlers skip every custom-field step.
	 */
	SearchOwnFieldsPanel customFieldSearch;

	/**
	 * Builds the whole widget tree in a fixed order: search tab, filter tab, detail panel, table
	 * with toolbar, then the three menus. Each interactive widget gets a small listener object
	 * holding this module. No database access happens here; the combo contents and the table
	 * columns are filled later by loadData, so the combos are empty right after construction.
	 */
	public InvoiceModule() {
		mainPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		searchPanel = new JPanel();
		searchLabel = new JLabel();
		searchField = new JTextField();
		initialsLabel = new JLabel();
		initialsField = new JTextField();
		freeTextLabel = new JLabel();
		freeTextField = new JTextField();
		typeLabel = new JLabel();
		typeComboBox = new JComboBox<>();
		statusLabel = new JLabel();
		statusComboBox = new JComboBox<>();
		stateLabel = new JLabel();
		stateComboBox = new JComboBox<>();
		shippingLabel = new JLabel();
		shippingComboBox = new JComboBox<>();
		paymentLabel = new JLabel();
		paymentComboBox = new JComboBox<>();
		editorLabel = new JLabel();
		editorComboBox = new JComboBox<>();
		moreLabel = new JLabel();
		customFieldsButton = new JButton();
		filterPanel = new JPanel();
		dateFilter = new DateRangeField();
		serviceDateFilter = new DateRangeField();
		paymentDateFilter = new DateRangeField();
		hideCancelledCheckBox = new JCheckBox();
		baseAboCheckBox = new JCheckBox();
		aboCreatedCheckBox = new JCheckBox();
		detailTitledPanel = new JXTitledPanel();
		detailPanel = new InvoiceInfoPanel();
		tablePanel = new JPanel();
		tableScrollPane = new JScrollPane();
		invoiceTable = new JXTable();
		toolBar = new JToolBar();
		listComboBox = new JComboBox<>();
		createButton = new JButton();
		deleteButton = new JButton();
		refreshButton = new JButton();
		clearSearchButton = new JButton();
		optionsButton = new JButton();
		statusButton = new JButton();
		cashButton = new JButton();
		summaryLabel = new JLabel();
		menuBar = new JMenuBar();
		advancedMenu = new JMenu();
		importEbayItem = new JMenuItem();
		aboItem = new JMenuItem();
		sepaItem = new JMenuItem();
		matrixImportItem = new JMenuItem();
		printSettingsMenu = new JMenu();
		positionTextsItem = new JMenuItem();
		templateFolderItem = new JMenuItem();
		defaultTemplateItem = new JMenuItem();
		placeholdersItem = new JMenuItem();
		exportMenu = new JMenu();
		exportAllItem = new JMenuItem();
		positionsCheckBoxItem = new JCheckBoxMenuItem();
		vatCheckBoxItem = new JCheckBoxMenuItem();
		startExportItem = new JMenuItem();
		exportSeparator1 = new JPopupMenu.Separator();
		exportSeparator2 = new JPopupMenu.Separator();
		exportShippingItem = new JMenuItem();
		csvFormatItem = new JMenuItem();
		dhlExportItem = new JMenuItem();
		postInternetItem = new JMenuItem();

		setTitle("Rechnungswesen");

		mainPanel.setPreferredSize(new Dimension(180, 308));
		mainPanel.setLayout(new HorizontalLayout());

		tabbedPane.setPreferredSize(new Dimension(230, 100));

		searchPanel.setPreferredSize(new Dimension(200, 150));

		// FormularLayout with 65-pixel labels and 25-pixel rows spaced 2 pixels apart. Each label
		// is added directly before its field, so labels and fields alternate in the search tab.
		FormularLayout layout = new FormularLayout();
		layout.setLabelWidth(65);
		layout.setRowGap(2);
		layout.setRowHeight(25);
		searchPanel.setLayout(layout);

		searchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		searchLabel.setText("Suche");
		searchPanel.add(searchLabel);

		searchField
				.setToolTipText("Suche nach Name / Vorname, Nickname, Nr., Kunden-Nr. und Sendungs-Nr.");
		// The search and initials fields share the same key-release forwarder. The free-text field
		// below gets a separate forwarder class.
		searchField.addKeyListener(new KeyReleaseForwarder(this));
		searchPanel.add(searchField);

		initialsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		initialsLabel.setText("Zeichen");
		searchPanel.add(initialsLabel);

		initialsField
				.setToolTipText("Suche nach Name / Vorname, Nickname, Nr., Kunden-Nr. und Sendungs-Nr.");
		initialsField.addKeyListener(new KeyReleaseForwarder(this));
		searchPanel.add(initialsField);

		freeTextLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		freeTextLabel.setText("Frei-Text");
		searchPanel.add(freeTextLabel);

		freeTextField
				.setToolTipText("Suche nach Name / Vorname, Nickname, Nr., Kunden-Nr. und Sendungs-Nr.");
		freeTextField.addKeyListener(new FreeTextKeyReleaseForwarder(this));
		searchPanel.add(freeTextField);

		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setText("Typ");
		searchPanel.add(typeLabel);

		typeComboBox.addActionListener(new ActionForwarder(this));
		searchPanel.add(typeComboBox);

		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		statusLabel.setText("Status");
		searchPanel.add(statusLabel);

		statusComboBox.setMaximumRowCount(12);
		statusComboBox.addActionListener(new FilterReloadForwarder(this));
		searchPanel.add(statusComboBox);

		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("Zustand");
		searchPanel.add(stateLabel);

		// The order of these seven entries matters: applyFilters reads stateComboBox by index, not
		// by text. For example, index 3, "gemailt", becomes the condition MAILVERSAND IS NOT NULL.
		stateComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "alle",
				"gedruckt", "nicht gedruckt", "gemailt",
				"nicht gemailt", "Ware versendet", "Ware nicht versendet" }));
		stateComboBox.addActionListener(new StateFilterForwarder(this));
		searchPanel.add(stateComboBox);

		shippingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		shippingLabel.setText("Versand");
		searchPanel.add(shippingLabel);

		shippingComboBox.setMaximumRowCount(15);
		shippingComboBox.addActionListener(new ShippingFilterForwarder(this));
		searchPanel.add(shippingComboBox);

		paymentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		paymentLabel.setText("Zahlungsart");
		searchPanel.add(paymentLabel);

		paymentComboBox.setMaximumRowCount(15);
		paymentComboBox.addActionListener(new FilterReloadForwarder(this));
		searchPanel.add(paymentComboBox);

		editorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		editorLabel.setText("Bearbeiter");
		searchPanel.add(editorLabel);

		editorComboBox.addActionListener(new FilterReloadForwarder(this));
		searchPanel.add(editorComboBox);

		moreLabel.setText("weitere");
		searchPanel.add(moreLabel);

		customFieldsButton.setIcon(
				new ImageIcon(getClass().getResource("/smpk/suchen.png")));
		customFieldsButton.setText("eigene Felder");
		customFieldsButton.setToolTipText("in eigenen Feldern suchen");
		customFieldsButton
				.addActionListener(new CustomFieldsListener(this));
		searchPanel.add(customFieldsButton);

		tabbedPane.addTab("Suche", searchPanel);

		filterPanel.setPreferredSize(new Dimension(220, 335));

		VerticalLayout vLayout = new VerticalLayout();
		vLayout.setGap(10);
		filterPanel.setLayout(vLayout);

		dateFilter.setLabel("Datum eingrenzen");
		filterPanel.add(dateFilter);

		serviceDateFilter.setLabel("Leistungs-Datum eingrenzen");
		filterPanel.add(serviceDateFilter);

		paymentDateFilter.setLabel("Bezahl-Datum");
		filterPanel.add(paymentDateFilter);

		// Selected from the start, so a fresh module adds the condition storniert != 1 and hides
		// cancelled documents until the user unticks it.
		hideCancelledCheckBox.setSelected(true);
		hideCancelledCheckBox.setText("Stornierte ausblenden");
		hideCancelledCheckBox.setFocusable(false);
		hideCancelledCheckBox.addActionListener(new FilterReloadForwarder(this));
		filterPanel.add(hideCancelledCheckBox);

		baseAboCheckBox.setText("Basis-Rechnungen für Abos");
		baseAboCheckBox.setFocusable(false);
		baseAboCheckBox.addActionListener(new FilterReloadForwarder(this));
		filterPanel.add(baseAboCheckBox);

		aboCreatedCheckBox.setText("aus Abo-Rechnungen erstellt");
		aboCreatedCheckBox.setFocusable(false);
		aboCreatedCheckBox.addActionListener(new FilterReloadForwarder(this));
		filterPanel.add(aboCreatedCheckBox);

		tabbedPane.addTab("Datums-Filter u.a.", filterPanel);

		mainPanel.add(tabbedPane);

		detailTitledPanel.setTitle("Ausgewählter Datensatz");
		detailTitledPanel.setPreferredSize(new Dimension(650, 255));
		detailTitledPanel.getContentContainer()
				.setLayout(new BorderLayout());
		detailTitledPanel.getContentContainer()
				.add(detailPanel, "Center");

		mainPanel.add(detailTitledPanel);

		getContentPane().add(mainPanel, "First");

		tablePanel.setLayout(new BorderLayout());

		// Starts with an empty model. The real columns appear only after loadData has bound
		// invoiceTableModel to this table.
		invoiceTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		invoiceTable.setEditable(false);
		invoiceTable.addMouseListener(new InvoiceTableMouseListener(this));
		tableScrollPane.setViewportView(invoiceTable);

		tablePanel.add(tableScrollPane, "Center");

		toolBar.setFloatable(false);
		toolBar.setPreferredSize(new Dimension(530, 60));
		listComboBox.setMaximumSize(new Dimension(130, 30));
		toolBar.add(listComboBox);

		createButton.setIcon(
				new ImageIcon(getClass().getResource("/smp1/neu.png")));
		createButton.setText("Erstellen");
		createButton.setFocusable(false);
		createButton.setHorizontalTextPosition(SwingConstants.CENTER);
		createButton.setMaximumSize(new Dimension(100, 50));
		createButton.setMinimumSize(new Dimension(100, 50));
		createButton.setPreferredSize(new Dimension(100, 50));
		createButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		createButton.addActionListener(new CreateListener(this));
		toolBar.add(createButton);

		deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
		deleteButton.setText("Löschen");
		deleteButton.setFocusable(false);
		deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteButton.setMaximumSize(new Dimension(100, 50));
		deleteButton.setMinimumSize(new Dimension(100, 50));
		deleteButton.setPreferredSize(new Dimension(100, 50));
		deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteButton.addActionListener(new DeleteListener(this));
		toolBar.add(deleteButton);

		refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
		refreshButton.setText("Aktualisieren");
		refreshButton.setFocusable(false);
		refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
		refreshButton.setMaximumSize(new Dimension(100, 50));
		refreshButton.setMinimumSize(new Dimension(100, 50));
		refreshButton.setPreferredSize(new Dimension(100, 50));
		refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// The date-range fields copy this button's action listeners in loadData, so changing a
		// date range fires the same listener as pressing this button.
		refreshButton.addActionListener(new ReminderActionListener(this));
		toolBar.add(refreshButton);

		clearSearchButton.setIcon(new ImageIcon(getClass().getResource("/smp1/leeren.png")));
		clearSearchButton.setText("Suche leeren");
		clearSearchButton.setFocusable(false);
		clearSearchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		clearSearchButton.setMaximumSize(new Dimension(100, 50));
		clearSearchButton.setMinimumSize(new Dimension(100, 50));
		clearSearchButton.setPreferredSize(new Dimension(100, 50));
		clearSearchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		clearSearchButton.addActionListener(new ClearSearchListener(this));
		toolBar.add(clearSearchButton);

		optionsButton.setIcon(new ImageIcon(getClass().getResource("/smp1/einstellungen.png")));
		optionsButton.setText("Optionen");
		optionsButton.setFocusable(false);
		optionsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		optionsButton.setMaximumSize(new Dimension(100, 50));
		optionsButton.setMinimumSize(new Dimension(100, 50));
		optionsButton.setPreferredSize(new Dimension(100, 50));
		optionsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		optionsButton.addActionListener(new OptionsListener(this));
		toolBar.add(optionsButton);

		statusButton.setIcon(new ImageIcon(getClass().getResource("/smp1/ok.png")));
		statusButton.setText("Rechn.-Status");
		statusButton.setToolTipText("Versand- oder Bezahlstatus für mehrere Rechnungen ändern");
		statusButton.setFocusable(false);
		statusButton.setHorizontalTextPosition(SwingConstants.CENTER);
		statusButton.setMaximumSize(new Dimension(100, 50));
		statusButton.setMinimumSize(new Dimension(100, 50));
		statusButton.setPreferredSize(new Dimension(100, 50));
		statusButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		statusButton.addActionListener(new StatusListener(this));
		toolBar.add(statusButton);

		cashButton.setText("Kasse");
		cashButton.setFocusable(false);
		cashButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cashButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		cashButton.addActionListener(new CashListener(this));
		toolBar.add(cashButton);

		tablePanel.add(toolBar, "First");

		summaryLabel.setText("-");
		tablePanel.add(summaryLabel, "Last");

		getContentPane().add(tablePanel, "Center");

		menuBar.setFont(new Font("Tahoma", 0, 11));

		advancedMenu.setIcon(
				new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		advancedMenu.setText("Erweiterte Funktionen");

		importEbayItem.setText("<html><b>ebay & amazon</b>-CSV-Datei importieren</html>");
		importEbayItem.addActionListener(new ImportEbayListener(this));
		advancedMenu.add(importEbayItem);

		aboItem.setText("<html><b>Abo-Rechnungen</b> verwalten</html>");
		aboItem.addActionListener(new AboListener(this));
		advancedMenu.add(aboItem);

		sepaItem.setText("<html><b>SEPA</b>-Lastschrift erstellen</html>");
		sepaItem.addActionListener(new SepaListener(this));
		advancedMenu.add(sepaItem);

		matrixImportItem.setText("Matrix-Import");
		matrixImportItem.addActionListener(new MatrixImportListener(this));
		advancedMenu.add(matrixImportItem);

		menuBar.add(advancedMenu);

		printSettingsMenu
				.setIcon(new ImageIcon(getClass().getResource("/smp1/druckeinstellungen.png")));
		printSettingsMenu
				.setText("Druckeinstellungen und -Vorlagen");

		positionTextsItem
				.setLabel("<html><b>Positions-Texte</b> festlegen</html>");
		positionTextsItem.addActionListener(new PositionTextsListener(this));
		printSettingsMenu.add(positionTextsItem);

		templateFolderItem.setText(
				"<html>Faktura-<b>Druckvorlagen-Ordner</b> öffnen</html>");
		templateFolderItem
				.addActionListener(new TemplateFolderListener(this));
		printSettingsMenu.add(templateFolderItem);

		defaultTemplateItem.setText(
				"<html><b>Standard-Druckvorlage</b> zur Bearbeitung öffnen</html>");
		defaultTemplateItem
				.addActionListener(new DefaultTemplateListener(this));
		printSettingsMenu.add(defaultTemplateItem);

		placeholdersItem.setIcon(new ImageIcon(getClass().getResource("/smp1/hilfe.png")));
		placeholdersItem.setText("Liste der möglichen Platzhalter für die Druckvorlagen anzeigen");
		placeholdersItem.addActionListener(new PlaceholdersListener(this));
		printSettingsMenu.add(placeholdersItem);

		menuBar.add(printSettingsMenu);

		exportMenu.setIcon(new ImageIcon(getClass().getResource("/smp1/kopieren.png")));
		exportMenu.setText("Exportieren");

		exportAllItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		exportAllItem.setText("Alle Daten");
		exportAllItem.setToolTipText("Exportiert die Daten als CSV-Datei");
		// Disabled and given no listener. It only works as a bold heading above the two check-box
		// options and the start item of the export menu.
		exportAllItem.setEnabled(false);

		exportMenu.add(exportAllItem);

		positionsCheckBoxItem.setText("inkl. Positionen");

		exportMenu.add(positionsCheckBoxItem);

		vatCheckBoxItem.setText("inkl. MwSt.-Anteil");

		exportMenu.add(vatCheckBoxItem);

		startExportItem.setText("Export starten (CSV)");
		startExportItem.setToolTipText("Exportiert die Daten als CSV-Datei");
		startExportItem.addActionListener(new ExportCsvListener(this));
		exportMenu.add(startExportItem);
		exportMenu.add(exportSeparator1);
		exportMenu.add(exportSeparator2);

		exportShippingItem.setFont(new Font("Segoe UI", Font.BOLD, 12));
		exportShippingItem.setText("Versand-Daten exportieren...");
		exportShippingItem.setToolTipText("Exportiert die Daten als CSV-Datei");
		// Disabled heading for the shipping-data export group. The items after it do the actual
		// exports.
		exportShippingItem.setEnabled(false);
		exportMenu.add(exportShippingItem);

		csvFormatItem.setText("CSV-Format");
		csvFormatItem.addActionListener(new CsvFormatListener(this));
		exportMenu.add(csvFormatItem);

		dhlExportItem.setText("für DHL Sendungs-Import");
		dhlExportItem.addActionListener(new DhlListener(this));
		exportMenu.add(dhlExportItem);

		postInternetItem
				.setText("für Deutsche Post Internetmarken");
		postInternetItem.addActionListener(new ActionDelegate(this));
		exportMenu.add(postInternetItem);

		menuBar.add(exportMenu);

		setJMenuBar(menuBar);

		// Sizes the window from the preferred sizes set above. Toolbar items added later in
		// loadData (the print button, the optional cash-desk panel) are not part of this first
		// layout.
		pack();
	}

	@Override
	protected final String getModuleName() {
		return "Rechnungswesen";
	}

	/**
	 * Runs the document migration first and then fills every lookup-driven widget. The table model
	 * is configured next. Only after that does it set initialized to true and call reload for the
	 * first time.
	 */
	@Override
	protected final void loadData() {
		// beim ersten Öffnen: Einrichtung (Steuersätze, Währung, netto/brutto), solange noch keine Belege da sind
		InvoiceSettings.migrateDocuments();
		// Copies the payment types into a new list before inserting "alle" with id -1 at index 0.
		// This keeps the inserted entry out of the list that ShippingUtils returns, which is used
		// again without "alle" for the ID_ZAHLUNGSART column items.
		final ArrayList<ComboBoxUtil> paymentTypes = new ArrayList<>(
				ShippingUtils.getPaymentTypes());
		paymentTypes.add(0, new ComboBoxUtil(-1, "alle"));
		paymentComboBox.setModel(new DefaultComboBoxModel(paymentTypes.toArray()));

		CodeLookup.fillLookup(editorComboBox,
				"Bearbeiter", 0, 0, "alle");

		// The matrix import item stays visible on the vendor host or for a user accepted by
		// isAllowedUser2 with the two listed identifiers. In every other case it is hidden.
		if (!AppConfig.isVendorHost() && !AppActions
				.isAllowedUser2(new String[] { "LICENSE-ID-1", "LICENSE-ID-2" })) {
			matrixImportItem.setVisible(false);
		}

		// The summary bar setting defaults to true. optionsButtonActionPerformed reads it again
		// after the options dialog is confirmed.
		final boolean statusVisible = Settings
				.getBoolean("RechnungswesenStatusLeiste", true);
		summaryLabel.setVisible(statusVisible);

		// The print button gets its exporter from the "Faktura" templates folder. Its height comes
		// from the toolbar's current height, which is whatever Swing has laid out when loadData
		// runs.
		final File templateDir = new File(AppConfig.getTemplatesPath("Faktura"));
		final Exporter exporter = new Exporter(templateDir, "Liste Rechnungswesen", null);
		final JCommandButton printButton = ButtonFactory.createButton("Drucken", "Liste",
				"/smp1/druckenliste.png", new Dimension(150, toolBar.getHeight()), exporter,
				true);
		printButton.addActionListener(new PrintButtonListener(this, this, exporter));
		toolBar.add(printButton);

		// The document-date range starts at the current date shifted by -3 in Calendar.MONTH. It
		// ends at the current date shifted by 1 in field 1, which is the value of Calendar.YEAR.
		final Calendar now = Calendar.getInstance();
		final Calendar yearAgo = DateShifter.shift(now, -3, Calendar.MONTH);
		final Calendar yearforward = DateShifter.shift(now, 1, 1);

		dateFilter.setRange(yearAgo, yearforward);

		instance = this;

		// Each of the three date filters gets the refresh button's listeners, so editing any range
		// starts the same refresh path as the button.
		dateFilter.copyListeners(refreshButton.getActionListeners());
		serviceDateFilter.copyListeners(refreshButton.getActionListeners());
		paymentDateFilter.copyListeners(refreshButton.getActionListeners());

		// The table reads from the view R_DOKUMENTE_VIEW, and R_DOKUMENTE is given as the second
		// source. The column definitions below refer to view columns by name.
		invoiceTableModel.setTable(invoiceTable);
		invoiceTableModel.setSource("R_DOKUMENTE_VIEW", "R_DOKUMENTE");

		invoiceTableModel.setColumnVisible("TYP", true);
		invoiceTableModel.setColumnItems("TYP",
				ShippingUtils.getDeliveryTypes(false));

		invoiceTableModel.setColumnVisible("STATUS", true);
		invoiceTableModel.setColumnItems("STATUS",
				Document2.getStatusOptions(0));

		invoiceTableModel.setColumnLabel("NR", "Nr.");

		invoiceTableModel.addColumn("DATUM", "Datum", true);
		invoiceTableModel.addColumn("LEISTUNG_VON", "Leistung", false);
		invoiceTableModel.addColumn("LEISTUNG_BIS", "Leistung bis", false);

		invoiceTableModel.addRenderedColumn("KUNDENNR", "Kunden-Nr.", true, null,
				NaturalComparator.getComparator());

		invoiceTableModel.addColumn("NAME", "Empfänger", true);

		invoiceTableModel.addColumn("KONTAKTPERSON", "Kontaktperson", false);

		invoiceTableModel.addColumn("NICKNAME", "Nickname", false);

		invoiceTableModel.addColumn("SUMME_NETTO", "Netto", false);

		invoiceTableModel.addColumn("ENDBETRAG", "Betrag", true);
		invoiceTableModel.addColumn("BETRAG_GEZAHLT", "Bezahlt", true);

		// A computed expression used as a column. The alias OFFEN gives it a plain name; the
		// summary query in applyFilters computes the same difference itself.
		invoiceTableModel.addColumn("ENDBETRAG - BETRAG_GEZAHLT", "Offen", false);
		invoiceTableModel.setColumnAlias("ENDBETRAG - BETRAG_GEZAHLT", "OFFEN");

		invoiceTableModel.addColumn("DATUM_GEZAHLT", "Bezahldatum", false);
		invoiceTableModel.addColumn("ZAHLUNGSZIEL", "Fällig", true);

		invoiceTableModel.addColumn("ID_ZAHLUNGSART", "Zahlungsart", false);
		invoiceTableModel.setColumnItems("ID_ZAHLUNGSART",
				ShippingUtils.getPaymentTypes());

		invoiceTableModel.addColumn("VERSAND_DATUM", "Versand", true);
		invoiceTableModel.addColumn("TRACKINGNR", "Sendungs-Nr.", false);
		invoiceTableModel.addColumn("GEDRUCKT", "Gedruckt", true);
		invoiceTableModel.addColumn("MAILVERSAND", "Mailversand", false);

		invoiceTableModel.setColumnVisible("ZEICHEN", false);

		// A default AlignedRenderer is set for all columns. STATUS alone gets a
		// StatusRowHighlighter that is also given the table model.
		invoiceTableModel.setDefaultRenderer(new AlignedRenderer(5));
		invoiceTableModel.setRenderer("STATUS", new StatusRowHighlighter(true, invoiceTableModel));

		// Each filter combo except the type combo gets an "alle" entry at index 0: payment and
		// status as ComboBoxUtil with id -1, the editor combo through CodeLookup.
		// clearSearchButtonActionPerformed depends on this when it selects index 0.
		ShippingUtils.fillComboBox(typeComboBox, "alle", false);

		final ArrayList statusOptions = Document2.getStatusOptions(0);
		statusOptions.add(0, new ComboBoxUtil(-1, "alle"));
		statusComboBox
				.setModel(new DefaultComboBoxModel(statusOptions.toArray()));

		// The shipping combo gets the companies plus a ComboBoxUtil "alle" entry. applyFilters
		// adds a company condition only when a String is selected, so this entry adds no filter.
		final ArrayList companies = ShippingCost.listCompanies();
		final ComboBoxUtil allEntry = new ComboBoxUtil(-1, "alle");

		ButtonFactory.fillComboBox(companies, shippingComboBox, allEntry);

		listComboBox
				.setModel(new DefaultComboBoxModel(ShippingUtils.getDeliveryTypes(true).toArray()));

		// Set only now, so any reload started while the combo models above were being filled
		// returned early. The first real query runs in the next call.
		initialized = true;

		this.reload();

		// Added after the first reload, so filling the table does not send a selection event to
		// the detail panel.
		invoiceTable.getSelectionModel().addListSelectionListener(new ReminderSelectionListener(this));

		// With the cash-desk module, a JFXPanel is put on the toolbar. Its content is built on the
		// JavaFX thread by the runnable, not on the Swing thread.
		if (ModuleAccess.hasCashDeskModule()) {
			final JFXPanel fxPanel = new JFXPanel();
			fxPanel.setMaximumSize(new java.awt.Dimension(110, 50));
			toolBar.add(fxPanel);
			Platform.runLater(new PaymentButtonRunnable(this, fxPanel));
		}
	}

	/**
	 * Reloads only when dirty is set. reload then clears the flag, so a second call without new
	 * changes does nothing.
	 */
	@Override
	protected final void refreshIfDirty() {
		if (dirty) {
			this.reload();
		}
	}

	public static InvoiceModule getInstance() {
		return instance;
	}

	/**
	 * Turns create, delete and options on or off together and passes the same flag to the detail
	 * panel. Refresh, status and the menus are not affected.
	 */
	@Override
	public final void setActionsEnabled(final boolean enabled) {
		createButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		optionsButton.setEnabled(enabled);
		detailPanel.initFakturaView(enabled);
	}

	/**
	 * Reloads first so that a document just created or edited is in the filtered rows. Only then
	 * does it select the id; if the current filters exclude the document, there is no row to
	 * select.
	 */
	public final void selectRow(final int rowID) {
		this.reload();

		invoiceTableModel.selectId(rowID);
	}

	/**
	 * Does nothing until loadData or the reset handler has set initialized. Otherwise it applies
	 * the filters and clears dirty.
	 */
	final void reload() {
		if (!initialized) {
			return;
		}

		this.applyFilters();
		dirty = false;
	}

	/**
	 * Reads every filter widget into one QueryBuilder, hands the result to the table model and
	 * reloads the table. It then runs a separate aggregate query on the view with the same
	 * conditions to build the summary text. The summary query can carry one extra TYP condition
	 * that the table filter never sees.
	 */
	final void applyFilters() {
		final QueryBuilder qb = new QueryBuilder();

		// Both type and status use id -1 for "alle". Type filters only on ids above 0, while
		// status also accepts 0, so a status with id 0 can still be chosen.
		final int type = ComboBoxUtil.getSelectedId(typeComboBox);
		final int status = ComboBoxUtil.getSelectedId(statusComboBox);

		if (type > 0) {
			qb.addCondition("TYP", "=", type);
		}

		if (status >= 0) {
			qb.addCondition("STATUS", "=", status);
		}

		// One search text is matched against all six listed columns through addSearch. The
		// initials field is matched separately against ZEICHEN with addLike.
		qb.addSearch("NAME, NICKNAME, NR, KUNDENNR, KONTAKTPERSON, TRACKINGNR", searchField.getText());

		// When custom-field criteria exist, the ids of the matching records restrict the ID
		// column. This step runs only after the custom-field panel has been created.
		if (customFieldSearch != null && customFieldSearch.hasCriteria()) {
			final ArrayList<Integer> ids = new ArrayList<>();
			for (final ExtraField field : (ArrayList<ExtraField>) customFieldSearch.getResults()) {
				ids.add(field.getId());
			}
			qb.whereIn("ID", ids, true);
		}

		// Both abo check boxes narrow by ID with sub-selects on R_ABO. The first keeps documents
		// that are listed there; the second keeps documents whose ID_BEZUG points to such a
		// document.
		if (baseAboCheckBox.isSelected()) {
			qb.whereIn("ID", "SELECT ID_DOKUMENT FROM R_ABO", true);
		}

		if (aboCreatedCheckBox.isSelected()) {
			qb.whereIn("ID", "SELECT ID FROM R_DOKUMENTE WHERE ID_BEZUG IN (SELECT ID_DOKUMENT FROM R_ABO)", true);
		}

		qb.addLike("ZEICHEN", initialsField.getText());

		// Suche explizit in CUSTOM_TEXT
		final String freeText = freeTextField.getText();
		// The free text is searched only in CUSTOM_TEXT, through a sub-select on R_DOKUMENTE whose
		// ID list then restricts the main query. An empty text adds nothing.
		if (!TString.isEmpty(freeText)) {
			final QueryBuilder freeTextQb = new QueryBuilder("R_DOKUMENTE");
			freeTextQb.addLike("CUSTOM_TEXT", freeText);

			qb.whereIn("ID", freeTextQb.buildSelect("ID"), true);
		}

		final int paymentDocumentID = ComboBoxUtil.getSelectedId(paymentComboBox);

		if (paymentDocumentID >= 0) {
			qb.addCondition("ID_ZAHLUNGSART", "=", paymentDocumentID);
		}

		// The editor is read from the selected item directly. An item that is not a ComboBoxUtil
		// counts as -1, and only ids above 0 filter on ID_BEARBEITER.
		final Object editorItem = editorComboBox != null ? editorComboBox.getSelectedItem() : null;
		final int user = editorItem instanceof ComboBoxUtil ? ((ComboBoxUtil) editorItem).id : -1;
		if (user > 0) {
			qb.addCondition("ID_BEARBEITER", "=", user);
		}

		// The document-date bounds are added unconditionally, with whatever getFrom and getTo
		// return.
		qb.addCondition("DATUM", ">=", dateFilter.getFrom());
		qb.addCondition("DATUM", "<=", dateFilter.getTo());

		// Builds (LEISTUNG_VON >= from OR LEISTUNG_BIS >= from) AND (LEISTUNG_VON <= to OR
		// LEISTUNG_BIS <= to). For example, with a range from the 1st to the 31st of a month, a
		// service from the 20th of the previous month to the 5th passes: LEISTUNG_BIS satisfies
		// the first group and LEISTUNG_VON the second.
		QueryBuilder dateQB = new QueryBuilder();
		dateQB.addCondition("LEISTUNG_VON", ">=", serviceDateFilter.getFrom());
		dateQB.addCondition("LEISTUNG_BIS", ">=", serviceDateFilter.getFrom());
		dateQB.setJoin("OR");

		qb.addCondition(dateQB.build(), true);

		dateQB = new QueryBuilder();

		dateQB.addCondition("LEISTUNG_VON", "<=", serviceDateFilter.getTo());
		dateQB.addCondition("LEISTUNG_BIS", "<=", serviceDateFilter.getTo());
		dateQB.setJoin("OR");

		qb.addCondition(dateQB.build(), true);

		// The payment-date bounds go into their own builder and are added as one nested condition,
		// like the service-date groups, but with false as the second argument.
		dateQB = new QueryBuilder();

		dateQB.addCondition("DATUM_GEZAHLT", ">=", paymentDateFilter.getFrom());
		dateQB.addCondition("DATUM_GEZAHLT", "<=", paymentDateFilter.getTo());

		qb.addCondition(dateQB.build(), false);

		if (hideCancelledCheckBox.isSelected()) {
			qb.addCondition("storniert", "!=", 1);
		}

		// Index 0 ("alle") adds nothing. Indexes 1 to 6 map in pairs to IS NOT NULL and IS NULL on
		// GEDRUCKT, MAILVERSAND and VERSAND_DATUM, in the order of the combo's entries.
		final int stateSelectedItem = stateComboBox.getSelectedIndex();

		if (stateSelectedItem > 0) {
			if (stateSelectedItem == 1) {
				qb.addCondition("GEDRUCKT IS NOT NULL", false);
			} else if (stateSelectedItem == 2) {
				qb.addCondition("GEDRUCKT IS NULL", false);
			} else if (stateSelectedItem == 3) {
				qb.addCondition("MAILVERSAND IS NOT NULL", false);
			} else if (stateSelectedItem == 4) {
				qb.addCondition("MAILVERSAND IS NULL", false);
			} else if (stateSelectedItem == 5) {
				qb.addCondition("VERSAND_DATUM IS NOT NULL", false);
			} else if (stateSelectedItem == 6) {
				qb.addCondition("VERSAND_DATUM IS NULL", false);
			}
		}

		// A selected company restricts ID_VERSAND to the R_LIEFERKOSTEN ids whose UNTERNEHMEN
		// equals that name.
		final Object shippingCompany = shippingComboBox.getSelectedItem();

		if (shippingCompany instanceof String) {
			final QueryBuilder costQB = new QueryBuilder("R_LIEFERKOSTEN");
			costQB.addCondition("UNTERNEHMEN", "=", String.valueOf(shippingCompany));

			qb.whereIn("ID_VERSAND", costQB.buildSelect("ID"), false);
		}

		// The table gets the filter here. Everything added to qb after the table reload changes
		// only the summary query.
		invoiceTableModel.setFilter(qb.build());

		final boolean sortAlpha = Settings.getBoolean(Settings.sortAlphaNumSetting, false);

		if (sortAlpha) {
			invoiceTableModel.setSortComparator("NR", null);
		} else {
			invoiceTableModel.setSortComparator("NR",
					NaturalComparator.getComparator());
		}

		// The table is reloaded before the TYP condition and the summary query below. getRowCount
		// therefore counts the filtered rows of every type.
		invoiceTableModel.reload();

		// While the summary bar is visible, the totals are limited to TYP 1. The table above keeps
		// the rows of all types it already loaded.
		if (summaryLabel.isVisible()) {
			qb.addCondition("TYP", "=", 1);
		}

		// The totals run as a separate statement on the cached QueryResult, not through the table
		// model.
		final QueryResult result = Main.getCachedDatabase();

		// @formatter:off
		final StringBuilder statementBuilder = new StringBuilder(
				"SELECT " +
						"COALESCE(SUM(ENDBETRAG), 0) AS SUMME, " +
						"COALESCE(SUM(BETRAG_GEZAHLT), 0) AS GEZ, " +
						"COALESCE(SUM(ENDBETRAG)-SUM(BETRAG_GEZAHLT), 0) AS OFFEN,  " +
						"COALESCE(SUM(SUMME_BRUTTO)-SUM(SUMME_NETTO), 0) AS MWST " +
				"FROM R_DOKUMENTE_VIEW ");
		// @formatter:on
		final StringBuilder builder;

		// The WHERE keyword is added only when the built condition is not empty, so with no
		// filters the totals cover the whole view.
		statementBuilder.append(qb.build().isEmpty() ? "" : "WHERE " + qb.build());

		result.runStatement(statementBuilder.toString());

		final int count = invoiceTableModel.getRowCount();

		builder = new StringBuilder("Anzahl: " + count);

		// The aggregate query returns one row. COALESCE makes every total 0 when no rows match, so
		// the four amounts are never null here. Each amount is formatted with two decimals,
		// follows the pad string and is appended after the "Anzahl" count.
		while (result.next2()) {
			final BigDecimal summe = result.getBigDecimal("SUMME");
			final BigDecimal gezahlt = result.getBigDecimal("GEZ");
			final BigDecimal offen = result.getBigDecimal("OFFEN");
			final BigDecimal mwst = result.getBigDecimal("MWST");

			final String pad = "             |               ";
			// @formatter:off
			builder.append(pad + "Gesamtbetrag Rechnungen: "
					+ NumberFormatter.formatFixed(summe, 2));
			builder.append(pad + "Gezahlt: "
					+ NumberFormatter.formatFixed(gezahlt, 2));
			builder.append(pad + "Offen: "
					+ NumberFormatter.formatFixed(offen, 2));
			builder.append(pad + "MwSt: "
					+ NumberFormatter.formatFixed(mwst, 2));
			// @formatter:on
		}

		summaryLabel.setText(builder.toString());
	}

	/**
	 * Shows a busy cursor while the detail panel loads all selected ids, then clears it. A
	 * multi-row selection is passed on as a list.
	 */
	void tableSelectionChanged() {
		if (invoiceTableModel != null) {
			WaitCursor.setBusy(this, true);
			final ArrayList selectedIds = invoiceTableModel.getSelectedIds();
			detailPanel.showSelection(selectedIds);
			WaitCursor.setBusy(this, false);
		}
	}

	/**
	 * Settings.isTypeSearch decides the mode. When it is on, every released key reloads; when it
	 * is off, only Enter reloads.
	 */
	void searchFieldKeyReleased(final KeyEvent event) {
		// live search, otherwise only on Enter
		if (Settings.isTypeSearch() || event.getKeyCode() == KeyEvent.VK_ENTER) {
			this.reload();
		}
	}

	/**
	 * The custom-field criteria are cleared first because they were found for the previous
	 * document type; customFieldsButtonActionPerformed searches by the selected type's label.
	 */
	void typeComboBoxActionPerformed(final ActionEvent event) {
		if (customFieldSearch != null) {
			customFieldSearch.clear();
		}
		this.reload();
	}

	/**
	 * A specific document type is required because the type label chooses which custom fields are
	 * searched. With "alle" or another id of 0 or less, the user gets an error and nothing
	 * changes.
	 */
	void customFieldsButtonActionPerformed(final ActionEvent event) {
		final int type = ComboBoxUtil.getSelectedId(typeComboBox);
		if (type <= 0) {
			AppActions.showError(null,
					"Um eigene Felder durchsuchen zu können, muss zunächst oben der Typ des Dokuments ausgewählt werden.");
			return;
		}
		// The panel is created once and reused, so its criteria stay between openings until a type
		// change or the reset clears them.
		if (customFieldSearch == null) {
			customFieldSearch = new SearchOwnFieldsPanel();
		}
		final String typeKey = Document2.getTypeLabel(type);
		customFieldSearch.search(typeKey);
		ActionRunner.run(customFieldSearch);
		// Reloads whatever the dialog returned, so a cancelled dialog still runs the query with
		// the panel's current criteria.
		this.reload();
	}

	/**
	 * Acts only on a double-click. The assignment inside the condition loads the selected
	 * document; the selection is refreshed only when the document exists and the dialog returns
	 * true.
	 */
	void invoiceTableMouseClicked(final MouseEvent event) {
		final Document2 document;
		if (event.getClickCount() == 2
				&& (document = Document2.findById(invoiceTableModel.getSelectedId())) != null
				&& DialogLauncher.open(this, DocumentDialog.class, document, false, DocumentSidePanel.class,
						WaitCursor.getMainFrame())) {
			this.selectRow(document.id);
		}
	}

	/**
	 * The new document's type comes from the toolbar's list combo, not from the type filter, and
	 * its editor id from InvoiceSettings. selectRow runs only if the dialog returns true, after it
	 * has set the document id.
	 */
	void createButtonActionPerformed(final ActionEvent event) {
		final int type = ComboBoxUtil.getSelectedId(listComboBox);
		final Document2 document = new Document2(type, true, true);
		document.editorId = InvoiceSettings.getEditorId();
		if (DialogLauncher.open(this, DocumentDialog.class, document, true, null, WaitCursor.getMainFrame())) {
			this.selectRow(document.id);
		}
	}

	/**
	 * deleteSelected returns true after a deletion. Only then does the list reload, so a cancelled
	 * delete keeps the current rows.
	 */
	void deleteButtonActionPerformed(final ActionEvent event) {
		if (invoiceTableModel.deleteSelected(this)) {
			this.reload();
		}
	}

	/**
	 * Resets the text fields, the editor, type, status and payment combos, the document-date range
	 * and both abo boxes. The state and shipping combos, the service and payment date ranges and
	 * the cancelled check box keep their values.
	 */
	void clearSearchButtonActionPerformed(final ActionEvent event) {
		if (customFieldSearch != null) {
			customFieldSearch.clear();
		}
		// suppress reloads while the filters are reset
		initialized = false;
		searchField.setText(null);
		freeTextField.setText(null);
		initialsField.setText(null);
		// Index 0 is the "alle" entry that loadData placed at the top of each of these combos.
		editorComboBox.setSelectedIndex(0);
		typeComboBox.setSelectedIndex(0);
		statusComboBox.setSelectedIndex(0);
		paymentComboBox.setSelectedIndex(0);
		dateFilter.reset();
		baseAboCheckBox.setSelected(false);
		aboCreatedCheckBox.setSelected(false);
		// applyFilters is called directly instead of reload, so the dirty flag is not changed by
		// the reset.
		initialized = true;
		this.applyFilters();
	}

	/**
	 * On confirmation, the summary bar visibility is read again before the reload. applyFilters
	 * checks that visibility to decide whether the totals are limited to TYP 1.
	 */
	void optionsButtonActionPerformed(final ActionEvent event) {
		if (ActionRunner.run(new OptionsDialog())) {
			summaryLabel.setVisible(Settings.getBoolean("RechnungswesenStatusLeiste", true));
			this.reload();
		}
	}

	/**
	 * The status panel changes the shipping or payment status of several invoices at once. The
	 * list reloads only when the panel returns true.
	 */
	void statusButtonActionPerformed(final ActionEvent event) {
		if (ActionRunner.run(new InvoiceStatusPanel())) {
			this.reload();
		}
	}

	/**
	 * The JavaFX runtime must be running before runLater. ensureStarted is called first so the
	 * cash-desk runnable has a thread to run on.
	 */
	void cashButtonActionPerformed(final ActionEvent event) {
		system.tools.TFx.ensureStarted();
		Platform.runLater(new OpenCashDeskRunnable(this));
	}

	/**
	 * Reloads only when the import panel returns true, so a cancelled import leaves the list
	 * unchanged.
	 */
	void importEbayItemActionPerformed(final ActionEvent event) {
		if (ActionRunner.run(new ImportPanel())) {
			this.reload();
		}
	}

	/**
	 * Reloads after the abo dialog whatever it returns, because abo changes can affect both abo
	 * filters.
	 */
	void aboItemActionPerformed(final ActionEvent event) {
		final AboManagerDialog dialog = new AboManagerDialog();
		ActionRunner.run(dialog);
		this.reload();
	}

	/**
	 * At least one selected invoice is required. The selected ids go to the SEPA panel, and the
	 * list is not reloaded afterwards.
	 */
	void sepaItemActionPerformed(final ActionEvent event) {
		final ArrayList selectedIds = invoiceTableModel.getSelectedIds();
		if (TList.isEmpty(selectedIds)) {
			AppActions.showError(null, "Keine Rechnungen ausgewählt");
			return;
		}
		final SepaDebitPanel dialog = new SepaDebitPanel(selectedIds);
		ActionRunner.run(dialog);
	}

	/**
	 * Runs only for an existing regular file. A non-empty error string is shown. The table model
	 * is reloaded in both the error and the success case before the busy cursor is cleared.
	 */
	void matrixImportItemActionPerformed(final ActionEvent event) {
		final File file = FileDialogs.chooseOpenFile("Datei importieren...", null, false);
		if (file != null && file.isFile()) {
			WaitCursor.setBusy(true);
			final String error = ShippingUtils.importMatrix(file);
			if (error != null && !error.isEmpty()) {
				AppActions.showError("Fehler beim Import", error);
			} else {
				this.reload();
			}
			invoiceTableModel.reload();
			WaitCursor.setBusy(false);
		}
	}

	void positionTextsItemActionPerformed(final ActionEvent event) {
		InvoiceSettings.editPositionTextOrder();
	}

	void templateFolderItemActionPerformed(final ActionEvent event) {
		FileDialogs.openFolder(AppConfig.getTemplatesPath("Faktura"));
	}

	void defaultTemplateItemActionPerformed(final ActionEvent event) {
		FileDialogs.openFile(InvoiceDocuments.defaultTemplate((Document2) null));
	}

	void placeholdersItemActionPerformed(final ActionEvent event) {
		FileDialogs.openFile(AppConfig.getHelpFile("Platzhalter Faktura.pdf"));
	}

	/**
	 * Writes one CSV row for each document in the table's current filter: getAllIds covers every
	 * row, not only the selected ones. Ids whose document no longer loads are skipped. The two
	 * check-box menu items add VAT and position columns.
	 */
	void startExportItemActionPerformed(final ActionEvent event) {
		final File file = FileDialogs.chooseSaveFile("Export", null, "Export Rechnungswesen.csv", "Export");
		if (file != null) {
			WaitCursor.setBusy(this, true);
			final ArrayList ids = invoiceTableModel.getAllIds();
			final boolean withPositions = positionsCheckBoxItem.isSelected();
			final boolean withVat = vatCheckBoxItem.isSelected();
			final CsvWriter csv = new CsvWriter();
			for (final Integer id : (ArrayList<Integer>) ids) {
				final int documentId = id.intValue();
				final Document2 document = Document2.findById(documentId);
				if (document != null) {
					csv.addField("Typ", document.getDocumentLabel());
					csv.addField("Status", document.getStatusText());
					csv.addField("Nr.", document.number);
					csv.addField("Datum", AppActions.formatDate(document.date));
					csv.addField("Kunden-Nr.", document.getContactDetail());
					csv.addField("Empfänger", document.getRecipientName());
					final ContactAddress address = document.getAddress();
					if (address != null) {
						csv.addField("Straße", address.street);
						csv.addField("PLZ", address.zip);
						csv.addField("Ort", address.city);
						csv.addField("Land", address.country);
					}
					final Contact contact = AppActions.loadContact(document.contactId);
					if (contact != null) {
						csv.addField("Kontaktdaten", contact.getContactInfo());
					}
					csv.addField("Datum Leistung", document.getServicePeriod());
					csv.addField("Versand", document.getShippingLabel());
					csv.addField("Betrag Versand", NumberFormatter.formatFixed(document.getShippingAmount(), 2));
					csv.addField("Summe", NumberFormatter.formatFixed(document.finalAmount, 2));
					csv.addField("Fällig", AppActions.formatDate(document.paymentDue));
					csv.addField("Betrag gezahlt", NumberFormatter.formatFixed(document.amountPaid, 2));
					csv.addField("Datum gezahlt", AppActions.formatDate(document.paidDate));
					csv.addField("Zahlungsart", ShippingUtils.getPaymentTypeName(document.paymentTypeId));
					csv.addField("Betrag offen", NumberFormatter.formatFixed(document.getOpenAmount(), 2));
					// With VAT enabled, the totals are recalculated first, so totalNet and the tax
					// rows match the current positions. Only tax rows with a non-zero sum produce
					// a column; the header is built from the formatted sum and the value from the
					// margin.
					if (withVat) {
						document.calculateTotals();
						csv.addField("Netto", NumberFormatter.formatFixed(document.totalNet, 2));
						for (final Amounts tax : (ArrayList<Amounts>) document.getTaxRows()) {
							if (tax.sum.signum() != 0) {
								final String amount = NumberFormatter.formatFixed(tax.margin, 2);
								csv.addField("MwSt. " + NumberFormatter.format(tax.sum, -1, -1), amount);
							}
						}
					}
					// Each custom field of the document type becomes a column named by its label,
					// so different documents can add different column names to the CsvWriter.
					for (final CustomFieldValue value : (ArrayList<CustomFieldValue>) CustomFieldValues
							.load(document.getDocumentLabel(), documentId)) {
						csv.addField(value.label, value.value);
					}
					// Positions are numbered from 1 for each document. A document with two
					// positions gets "Pos. 1" and "Pos. 2", each holding quantity, unit, a line
					// break and the full text.
					if (withPositions) {
						final ArrayList positions = InvoiceItem.findByDocument(document.id, false, false);
						int index = 1;
						for (final InvoiceItem position : (ArrayList<InvoiceItem>) positions) {
							final String text = position.formatQuantity() + " " + position.getUnitLabel() + "\n"
									+ position.getFullText();
							csv.addField("Pos. " + index++, text);
						}
					}
					csv.writeRow();
				}
			}
			csv.writeTo(file);
			WaitCursor.setBusy(this, false);
		}
	}

	/**
	 * Shipping-data export for all filtered documents. It writes number, contact name, person
	 * name, delivery address and the first email and phone entries per document.
	 */
	void csvFormatItemActionPerformed(final ActionEvent event) {
		final File file = FileDialogs.chooseSaveFile("Export", null, "Export Versanddaten.csv", "ExportVersand");
		if (file != null) {
			WaitCursor.setBusy(this, true);
			final ArrayList ids = invoiceTableModel.getAllIds();
			positionsCheckBoxItem.isSelected();
			vatCheckBoxItem.isSelected();
			final CsvWriter csv = new CsvWriter();
			for (final Integer id : (ArrayList<Integer>) ids) {
				final Document2 document = Document2.findById(id.intValue());
				if (document != null) {
					csv.addField("Nr.", document.number);
					// contactId stays 0 when no contact loads, and that 0 is used for the phone
					// lookup below.
					int contactId = 0;
					final Contact contact = AppActions.loadContact(document.contactId);
					if (contact != null) {
						contactId = contact.id;
						csv.addField("Name", contact.describe(false, false));
					} else {
						csv.addField("Name", null);
					}
					// The second name comes from the document's person. A missing person still
					// writes an empty "Name 2" field, like the missing contact does for "Name".
					final Person person = Person.findById(document.personId);
					if (person != null) {
						csv.addField("Name 2", person.getFullName());
					} else {
						csv.addField("Name 2", null);
					}
					final ContactAddress address = document.getDeliveryAddress();
					if (address != null) {
						csv.addField("Adresszusatz", address.suffix);
						csv.addField("Straße", address.street);
						csv.addField("PLZ", address.zip);
						csv.addField("Ort", address.city);
						csv.addField("Land", address.country);
						csv.addField("Ländercode", address.countryCode());
					}
					try {
						csv.addField("E-Mail",
								((ContactLink) ContactLink.findByContactAndType(contact.id, 4).get(0)).value);
					} catch (Exception e) {
					}
					// Only the first phone entry of type 1 is written. A null or empty list leaves
					// out the Telefon field for that row.
					final ArrayList phones = ContactLink.findByContactAndType(contactId, 1);
					if (phones != null && !phones.isEmpty()) {
						csv.addField("Telefon", ((ContactLink) phones.get(0)).value);
					}
					csv.writeRow();
				}
			}
			csv.writeTo(file);
			WaitCursor.setBusy(this, false);
		}
	}

	/**
	 * Does nothing when the current filter shows no rows. Otherwise it asks for a target file and
	 * lets ShippingUtils write the shipment-import file for all filtered ids.
	 */
	void dhlExportItemActionPerformed(final ActionEvent event) {
		final ArrayList ids = invoiceTableModel.getAllIds();
		if (!TList.isEmpty(ids)) {
			final String title = "Export für DHL-Sendungs-Import";
			final File file = FileDialogs.chooseSaveFile("Export für DHL-Sendungs-Import", null, "Export DHL.csv",
					"EXPORT_DHL_PATH");
			if (file != null) {
				WaitCursor.setBusy(this, true);
				final Status status = new Status();
				// The Status object collects messages during the export. They are shown in the
				// success message or in the error message, depending on the returned flag.
				final boolean success = ShippingUtils.exportDhl(ids, file.toPath(), status);
				WaitCursor.setBusy(this, false);
				if (success) {
					AppActions.showMessage(title, "Export abgeschlossen\n\n" + status.getString());
					return;
				}
				AppActions.showError(title, "Fehler beim Export aufgetreten\n\n" + status.getString());
			}
		}
	}

	/**
	 * Postage-label export. The first row describes the sender, taken from the company-data
	 * fields; each filtered document adds one recipient row with the same column names.
	 */
	void postInternetItemActionPerformed(final ActionEvent event) {
		final File file = FileDialogs.chooseSaveFile("Export", null, "Export Versanddaten.csv", "ExportVersand");
		if (file != null) {
			WaitCursor.setBusy(this, true);
			final ArrayList ids = invoiceTableModel.getAllIds();
			final CsvWriter csv = new CsvWriter();
			final String street = AppActions.createMultiDbFolder(CompanyField.strasse);
			final String city = AppActions.createMultiDbFolder(CompanyField.ort);
			final String zip = AppActions.createMultiDbFolder(CompanyField.plz);
			final String country = AppActions.createMultiDbFolder(CompanyField.land);
			// When TString.isEmptyMulti reports the four sender fields as empty, the user is sent
			// to the company-data module and no file is written. The busy cursor is still cleared
			// below.
			if (TString.isEmptyMulti(false, new String[] { street, city, zip, country })) {
				AppActions.showMessage(null,
						"Für den Export im 'Deutsche Post Internetmarke'-Format sind Ihre Absenderdaten erforderlich.\nKlicken Sie OK, um das Modul 'eigene Daten' zu öffnen und füllen Sie die Felder im linken Bereich aus.\nStarten Sie dann den Export erneut.");
				Launcher.open(CompanyDataFrame.class, true);
			} else {
				// first row holds the sender
				final ContactAddress sender = new ContactAddress();
				sender.street = street;
				// splitStreet is used as a two-part result: index 0 is written as the street name
				// and index 1 as the house number, for both the sender and each recipient.
				final String[] senderStreet = sender.splitStreet();
				csv.addField("NAME", AppActions.createMultiDbFolder(CompanyField.name));
				csv.addField("ZUSATZ", AppActions.createMultiDbFolder(CompanyField.nameZusatz));
				csv.addField("STRASSE", senderStreet[0]);
				csv.addField("NUMMER", senderStreet[1]);
				csv.addField("PLZ", zip);
				csv.addField("STADT", city);
				csv.addField("LAND", country);
				csv.addField("ADRESS_TYP", "HOUSE");
				csv.writeRow();
				for (final Integer id : (ArrayList<Integer>) ids) {
					final Document2 document = Document2.findById(id.intValue());
					if (document != null) {
						final Contact contact = AppActions.loadContact(document.contactId);
						if (contact != null) {
							csv.addField("NAME", contact.describe(false, false));
						} else {
							csv.addField("NAME", null);
						}
						final ContactAddress address = document.getDeliveryAddress();
						if (address != null) {
							csv.addField("ZUSATZ", address.suffix);
							final String[] streetParts = address.splitStreet();
							csv.addField("STRASSE", streetParts[0]);
							csv.addField("NUMMER", streetParts[1]);
							csv.addField("PLZ", address.zip);
							csv.addField("STADT", address.city);
							csv.addField("LAND", address.countryCode());
							// "Postfach" in either the street or the address suffix, in any letter
							// case, marks the address as POBOX. For example, street "Postfach
							// 1234" gives POBOX, while a plain street address gives HOUSE.
							csv.addField("ADRESS_TYP",
									!TString.containsIgnoreCase(address.street, "Postfach")
											&& !TString.containsIgnoreCase(address.suffix, "Postfach") ? "HOUSE"
													: "POBOX");
						}
						csv.writeRow();
					}
				}
				// The quote character is set to '\0' only for this export and only just before
				// writing. The other CSV exports keep the CsvWriter default.
				csv.quoteChar = '\0';
				csv.writeTo(file);
			}
			WaitCursor.setBusy(this, false);
		}
	}

	/**
	 * Reads the selected id on the Swing thread and passes it to the cash-out runnable, which runs
	 * later on the JavaFX thread.
	 */
	void openSelectedInFx() {
		final int selectedId = invoiceTableModel.getSelectedId();
		Platform.runLater(new CashOutRunnable(this, selectedId));
	}

}
