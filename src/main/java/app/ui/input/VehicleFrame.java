/*
 * Shows the vehicle list as a module panel with a toolbar, a search and filter area, a table
 * backed by a DataTable, and an export menu. initComponents builds and wires the controls, handing
 * each listener this frame so it can read the package-visible fields and call loadVehicles.
 * loadData adapts columns and labels to the InvoiceSettings mode, registers refresh listeners on
 * the date ranges and extra search, and configures tableModel before its first loadVehicles call.
 * loadVehicles turns the state of every filter control into one QueryBuilder filter, reloads the
 * table model and updates the count label.
 */
package app.ui.input;

import Control.database.Settings;
import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import app.invoice.InvoiceSettings;
import app.ui.ModulePanel;
import Tools.QueryBuilder;
import Tools.filter.DateRangeField;
import Tools.gui.table.DataTable;
import Tools.extrafields.ExtraSearchField;

public class VehicleFrame extends ModulePanel {
    /**
     * Fahrzeuge verwalten
     */

    private JButton deleteButton;
    private JButton newButton;
    private JButton refreshButton;
    private JButton clearButton;
    private JCheckBox ownVehiclesCheck;
    private JCheckBox customerVehiclesCheck;
    /**
     * This field is package-visible, like reviewRange, inspectionRange, searchField, extraSearch
     * and tableModel, so listeners in this package such as ClearSearchListener can read or reset
     * it.
     */
    JCheckBox tireStorageCheck;
    private JCheckBox activeOnlyCheck;

    /**
     * Filters on the next-Durchsicht date computed in SQL; a null from value turns the filter off.
     */
    DateRangeField reviewRange;
    /**
     * Matches vehicles whose next AU or next HU date falls in the range; it is hidden in
     * delivery-note mode.
     */
    DateRangeField inspectionRange;

    JTextField searchField;

    private JMenu exportMenu;
    private JMenuItem exportAllItem;

    private JLabel countLabel;
    private JLabel searchLabel;
    private JLabel furtherSearchLabel;

    private JXTable table;
    private JMenuBar menuBar;
    private JPanel filterPanel;
    private JPanel rangePanel;
    private JPanel searchPanel;
    private JPanel searchRowPanel;
    private JPanel northPanel;
    private JPanel mainPanel;
    /**
     * Supplies an id subquery for the "Kfz" extra fields; a non-null value restricts the list to
     * those ids.
     */
    ExtraSearchField extraSearch;
    private JScrollPane tableScroll;
    private JToolBar toolBar;

    /**
     * Created with the field, before initComponents runs; loadData binds it to the table and sets
     * its source and columns.
     */
    DataTable tableModel = new DataTable("KfzVerwaltung");

    public VehicleFrame() {
        initComponents();
    }

    private void initComponents() {
        mainPanel = new JPanel();
        toolBar = new JToolBar();
        newButton = new JButton();
        deleteButton = new JButton();
        refreshButton = new JButton();
        clearButton = new JButton();
        tableScroll = new JScrollPane();
        table = new JXTable();
        countLabel = new JLabel();
        northPanel = new JPanel();
        searchPanel = new JPanel();
        searchRowPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        furtherSearchLabel = new JLabel();
        extraSearch = new ExtraSearchField();
        filterPanel = new JPanel();
        activeOnlyCheck = new JCheckBox();
        tireStorageCheck = new JCheckBox();
        ownVehiclesCheck = new JCheckBox();
        customerVehiclesCheck = new JCheckBox();
        rangePanel = new JPanel();
        inspectionRange = new DateRangeField();
        reviewRange = new DateRangeField();
        menuBar = new JMenuBar();
        exportMenu = new JMenu();
        exportAllItem = new JMenuItem();

        setTitle("Fahrzeuge");

        mainPanel.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setPreferredSize(new Dimension(100, 50));

        newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
        newButton.setText("Neu");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newButton.setMaximumSize(new Dimension(95, 50));
        newButton.setMinimumSize(new Dimension(95, 50));
        newButton.setPreferredSize(new Dimension(95, 32));
        newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newButton.addActionListener(new NewVehicleListener(this));
        toolBar.add(newButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
        deleteButton.setText("L\u00f6schen");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setMaximumSize(new Dimension(95, 50));
        deleteButton.setMinimumSize(new Dimension(95, 50));
        deleteButton.setPreferredSize(new Dimension(90, 32));
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(new DeleteListener(this));
        toolBar.add(deleteButton);

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
        refreshButton.setText("Aktualisieren");
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setMaximumSize(new Dimension(95, 50));
        refreshButton.setMinimumSize(new Dimension(95, 50));
        refreshButton.setPreferredSize(new Dimension(150, 32));
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        refreshButton.addActionListener(new RefreshListener(this));
        toolBar.add(refreshButton);

        clearButton.setIcon(new ImageIcon(getClass().getResource("/smp1/leeren.png")));
        clearButton.setText("Suche leeren");
        clearButton.setFocusable(false);
        clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
        clearButton.setMaximumSize(new Dimension(95, 50));
        clearButton.setMinimumSize(new Dimension(95, 50));
        clearButton.setPreferredSize(new Dimension(140, 32));
        clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        clearButton.addActionListener(new ClearSearchListener(this));
        toolBar.add(clearButton);

        mainPanel.add(toolBar, BorderLayout.NORTH);

        // Starts with no rows or columns; loadData later hands the table to tableModel, where the
        // columns are registered.
        table.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        // Rows are read-only; editing happens in the dialog that RowDoubleClickListener opens.
        table.setEditable(false);
        table.addMouseListener(new RowDoubleClickListener(this));
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, BorderLayout.CENTER);

        // Placeholder until loadVehicles writes the row count.
        countLabel.setText("-");
        mainPanel.add(countLabel, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        northPanel.setPreferredSize(new Dimension(630, 100));
        final HorizontalLayout oLayout = new HorizontalLayout();
        oLayout.setGap(10);
        northPanel.setLayout(oLayout);

        searchPanel.setPreferredSize(new Dimension(300, 89));
        searchPanel.setLayout(new VerticalLayout());

        searchRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        searchLabel.setText("Suche");
        searchLabel.setToolTipText("Suche nach Halter oder Kennzeichen");
        searchRowPanel.add(searchLabel);

        searchField.setPreferredSize(new Dimension(200, 24));
        searchField.addKeyListener(new KeyReleaseForwarder(this));
        searchRowPanel.add(searchField);

        searchPanel.add(searchRowPanel);

        furtherSearchLabel.setFont(new Font("Tahoma", 1, 11));
        furtherSearchLabel.setText("Suche in weiteren Daten");
        searchPanel.add(furtherSearchLabel);

        extraSearch.setPreferredSize(new Dimension(211, 35));

        searchPanel.add(extraSearch);

        northPanel.add(searchPanel);

        filterPanel.setMinimumSize(new Dimension(100, 96));
        filterPanel.setPreferredSize(new Dimension(200, 96));
        filterPanel.setLayout(new VerticalLayout());

        // By default the list shows only active vehicles, both own and customer vehicles, and
        // applies no tire-storage filter; the first load uses these settings.
        activeOnlyCheck.setSelected(true);
        activeOnlyCheck.setText("nur aktive anzeigen");
        activeOnlyCheck.setFocusable(false);
        activeOnlyCheck.addActionListener(new ActiveOnlyFilterListener(this));
        filterPanel.add(activeOnlyCheck);

        // Unlike the other three boxes, it stays focusable and starts unselected.
        tireStorageCheck.setText("nur mit Reifen-Einlagerung");

        tireStorageCheck.addActionListener(new TireStorageFilterListener(this));

        filterPanel.add(tireStorageCheck);

        ownVehiclesCheck.setSelected(true);
        ownVehiclesCheck.setText("eigene Fahrzeuge");
        ownVehiclesCheck.setFocusable(false);
        ownVehiclesCheck.addActionListener(new OwnVehiclesFilterListener(this));
        filterPanel.add(ownVehiclesCheck);

        customerVehiclesCheck.setSelected(true);
        customerVehiclesCheck.setText("Kunden-Fahrzeuge");
        customerVehiclesCheck.setFocusable(false);
        customerVehiclesCheck.addActionListener(new CustomerFilterListener(this));
        filterPanel.add(customerVehiclesCheck);

        northPanel.add(filterPanel);

        // Both ranges sit in a panel with JPanel's default FlowLayout; their listeners are added
        // in loadData, not here.
        rangePanel.add(inspectionRange);
        rangePanel.add(reviewRange);

        northPanel.add(rangePanel);

        getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);

        exportMenu.setText("Exportieren...");

        exportAllItem.setText("gesamten Bestand");
        // The export reads all vehicles, independent of the table filters.
        exportAllItem.addActionListener(new ExportListener(this));
        exportMenu.add(exportAllItem);

        menuBar.add(exportMenu);

        setJMenuBar(menuBar);

        pack();
    }

    @Override
    protected final String getModuleName() {
        // The module name switches with delivery-note mode, while the window title set in
        // initComponents stays "Fahrzeuge".
        if (InvoiceSettings.isDeliveryNote()) {
            return "Reparaturen";
        }
        return "Fahrzeuge";
    }

    @Override
    protected final void loadData() {
        // The export menu bar is hidden unless primary invoice mode is active.
        if (!InvoiceSettings.isPrimaryInvoice()) {
            menuBar.setVisible(false);
        }

        // The setting is read once here and reused below; the later isDeliveryNote call reads it
        // again.
        final boolean bDeliveryNote = InvoiceSettings.isDeliveryNote();

        tableModel.setTable(table);
        tableModel.setSource("R_KFZ_VIEW", "R_KFZ");
        // Each column is keyed by its SQL expression string, and setColumnLabel below refers to
        // columns by that same string.
        tableModel.addColumn("KFZ_NR", "Nr.", false);
        tableModel.addColumn("K_NR", "Kunden-Nr.", true);
        tableModel.addColumn("NAME", "Halter", true);
        tableModel.addColumn("KENNZEICHEN", "Kennzeichen", true);
        // Secondary-invoice mode adds the serial number right after the licence plate, while
        // delivery-note mode adds it after the model.
        if (InvoiceSettings.isSecondaryInvoice()) {
            tableModel.addColumn("FAHRGESTELLNR", "Serien-Nr.", false);
        }
        tableModel.addColumn("HERSTELLER", "Hersteller", true);
        tableModel.addColumn("MODEL", "Modell", true);
        if (InvoiceSettings.isDeliveryNote()) {
            tableModel.addColumn("FAHRGESTELLNR", "Serien-Nr", true);
        }
        if (!bDeliveryNote) {
            tableModel.addColumn("DATUM_HU", "Letzte HU", false);
            tableModel.addColumn("DATUM_AU", "Letzte AU", false);
            tableModel.addColumn("DATUM_DURCHSICHT", "Letzte DS", false);
            // Next-due dates are computed in SQL by adding NEXT_HU times 30.4375 to the last date;
            // NEXT_HU 24 adds 730.5, since 30.4375 is 365.25 divided by 12. The AS alias names the
            // result column.
            tableModel.addColumn("DATUM_HU+NEXT_HU*30.4375 AS NHU", "Nächste HU", true);
            tableModel.addColumn("DATUM_AU+NEXT_AU*30.4375 AS NAU", "Nächste AU", false);
            tableModel.addColumn("DATUM_DURCHSICHT+NEXT_DURCHSICHT*30.4375 AS NDS", "Nächste DS", true);
            tableModel.addColumn("NEXT_DURCHSICHT_KM", "Nächste DS (km)", true);
        }

        // Reminder mode relabels the manufacturer, model and HU/AU columns and the inspection
        // range, but leaves the review range's label unset.
        if (InvoiceSettings.isReminder()) {
            inspectionRange.setLabel("nächste PZB/GSM-R Inspektion");

            tableModel.setColumnLabel("HERSTELLER", "Fahrzeugtyp");
            tableModel.setColumnLabel("MODEL", "Baureihe");
            tableModel.setColumnLabel("DATUM_HU", "Letzte PZB");
            tableModel.setColumnLabel("DATUM_AU", "Letzte GSM-R");
            tableModel.setColumnLabel("DATUM_HU+NEXT_HU*30.4375 AS NHU", "Nächste PZB");
            tableModel.setColumnLabel("DATUM_AU+NEXT_AU*30.4375 AS NAU", "Nächste GSM-R");
        } else {
            inspectionRange.setLabel("nächste HU / AU");
            reviewRange.setLabel("nächste Durchsicht");
        }

        // Delivery-note mode adds no HU/AU columns and hides the inspection range and the tire,
        // own and customer boxes. The hidden boxes keep their defaults, so own and customer stay
        // ticked and add no condition.
        if (bDeliveryNote) {
            inspectionRange.setVisible(false);
            tableModel.setColumnLabel("NAME", "Besitzer");
            tableModel.setColumnLabel("KENNZEICHEN", "Bezeichnung");
            tireStorageCheck.setVisible(false);
            ownVehiclesCheck.setVisible(false);
            customerVehiclesCheck.setVisible(false);
        }

        // This check comes after the reminder branch, so in secondary-invoice mode its UVV labels
        // replace any HU label set above.
        if (InvoiceSettings.isSecondaryInvoice()) {
            inspectionRange.setLabel("nächste UVV / AU");
            tableModel.setColumnLabel("DATUM_HU", "Letzte UVV");
            tableModel.setColumnLabel("DATUM_HU+NEXT_HU*30.4375 AS NHU", "nächste UVV");
        }

        // One listener instance reloads the list on any change of either date range or the
        // extra-field search.
        final ActionListener oRefreshListener = e -> loadVehicles();

        inspectionRange.addListener(oRefreshListener);
        reviewRange.addListener(oRefreshListener);
        extraSearch.addListener("Kfz", oRefreshListener);
        // First load, after the columns and listeners are in place.
        loadVehicles();
    }

    @Override
    protected final void refreshIfDirty() {
        // Reloads unconditionally; no dirty state is checked here.
        loadVehicles();
    }

    @Override
    public final void setActionsEnabled(boolean bEnabled) {
        // Only the new and delete buttons are toggled; refresh, clear search, the filters and
        // export stay usable.
        deleteButton.setEnabled(bEnabled);
        newButton.setEnabled(bEnabled);
    }

    final void loadVehicles() {
        final QueryBuilder oFilter = new QueryBuilder();
        // The search text is matched against all listed columns, including both key numbers and
        // the chassis number.
        oFilter.addSearch
                (
                        "NAME, KFZ_NR, K_NR, KENNZEICHEN, HERSTELLER, MODEL, FAHRGESTELLNR, SCHLUESSEL2, SCHLUESSEL3",
                        searchField.getText()
                );

        if (activeOnlyCheck.isSelected()) {
            oFilter.addCondition("INAKTIV", "=", 0);
        }

        if (tireStorageCheck.isSelected()) {
            // Keeps vehicles whose ID occurs as ID_KFZ in the tire storage table.
            oFilter.whereIn("ID", "SELECT DISTINCT(ID_KFZ) FROM R_KFZ_REIFEN", true);
        }

        // Only the from date decides whether the range applies; the to date is passed as returned.
        if (inspectionRange.getFrom() != null) {
            final QueryBuilder oTestFilter = new QueryBuilder();
            oTestFilter.addCondition("DATUM_AU+NEXT_AU*30.4375", ">=", inspectionRange.getFrom());
            oTestFilter.addCondition("DATUM_AU+NEXT_AU*30.4375", "<=", inspectionRange.getTo());

            final QueryBuilder oControlFilter = new QueryBuilder();
            oControlFilter.addCondition("DATUM_HU+NEXT_HU*30.4375", ">=", inspectionRange.getFrom());
            oControlFilter.addCondition("DATUM_HU+NEXT_HU*30.4375", "<=", inspectionRange.getTo());

            // Each date's two bounds go into their own builder, and the two built conditions are
            // joined with OR. A vehicle therefore matches if either next date falls in the range:
            // a March to May range matches a next AU in April even when the next HU is in August.
            final QueryBuilder oCombinedFilter = new QueryBuilder();
            oCombinedFilter.setJoin("OR");
            oCombinedFilter.addCondition(oTestFilter.build(), true);
            oCombinedFilter.addCondition(oControlFilter.build(), true);

            oFilter.addCondition(oCombinedFilter.build(), true);
        }

        if (reviewRange.getFrom() != null) {
            oFilter.addCondition("DATUM_DURCHSICHT+NEXT_DURCHSICHT*30.4375", ">=", reviewRange.getFrom());
            oFilter.addCondition("DATUM_DURCHSICHT+NEXT_DURCHSICHT*30.4375", "<=", reviewRange.getTo());
        }

        // Unticking own vehicles keeps only rows with a contact, and unticking customer vehicles
        // keeps only rows without one. With both unticked, both conditions are added together.
        if (!ownVehiclesCheck.isSelected()) {
            oFilter.addCondition("ID_KONTAKT IS NOT NULL", false);
        }

        if (!customerVehiclesCheck.isSelected()) {
            oFilter.addCondition("ID_KONTAKT IS NULL", false);
        }

        // The extra search value is used as an id subquery with whereIn, like the tire-storage
        // filter.
        if (extraSearch.getValue() != null) {
            oFilter.whereIn("ID", extraSearch.getValue(), true);
        }

        tableModel.setFilter(oFilter.build());
        tableModel.reload();

        // The count is taken after the reload, so it reflects the filtered rows.
        countLabel.setText("Anzahl: " + tableModel.getRowCount());
    }

    // reload on Enter, or on every key when search-while-typing is on
    final void searchKeyReleased(KeyEvent event) {
        if (Settings.isTypeSearch() || event.getKeyCode() == KeyEvent.VK_ENTER) {
            loadVehicles();
        }
    }

}
