/*
 * Builds the administration tab for club registrations: two forms side by side on top, and a
 * record table with a toolbar below. The table is a JXTable driven by a DataTable that setUpTables
 * creates and binds. refresh turns the filter fields into one QueryBuilder condition string, hands
 * it to that DataTable and updates the record count label. Enter in the filter text fields and the
 * Aktualisieren button all end in refresh, and edits or inserts come back through reselect.
 * refresh and updateCountLabel use recordTable, so setUpTables has to run before either of them.
 */
package app.admin;

import Layouts.FormularLayout;

import Tools.QueryBuilder;
import Tools.table.AlignedRenderer;
import Tools.util.TInteger;
import Tools.gui.table.DataTable;
import Tools.widgets.DateField;
import Tools.widgets.ToolBarPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import system.tools.TString;

import app.club.ClubRegistration;
import app.ui.WaitCursor;

public final class ClubManagementPanel extends Tools.gui.tabs.BasePanel {

    private JLabel lockLabel;
    private JPanel searchPanel;
    private JLabel serialLabel;
    private JTextField idInField;
    private JTextField idField;
    private JLabel xAdminLabel;
    private JScrollPane tableScrollPane;
    private JLabel paymentLabel;
    /**
     * Package-private because the Enter listeners click it in code, which goes through
     * RefreshListener to refresh.
     */
    JButton refreshButton;
    private JTextField searchField;
    private JComboBox statusCombo;
    private DateField dueDateField;
    private DateField invoiceDateField;
    private JLabel hintLabel;
    private JLabel searchLabel;
    private JButton deleteButton;
    private JLabel dueDateLabel;
    private ToolBarPanel toolBar;
    private JLabel idInLabel;
    private JTextField invoiceNoField;
    private JPanel xAdminPanel;
    private JTextField serialField;
    private JPanel gridPanel;
    private JPanel northPanel;
    private DateField invoiceDateEqField;
    private JLabel invoiceDateEqLabel;
    private JButton idsButton;
    private JLabel invoiceDateLabel;
    private JPanel tablePanel;
    private JLabel idLabel;
    private JLabel countLabel;
    private JLabel invoiceNoLabel;
    private JButton newButton;
    private JButton checkButton;
    private JComboBox paymentCombo;
    private JXTable dataTable;

    /**
     * Created in setUpTables and read by refresh, updateCountLabel, reselect and the listener
     * classes that work on selected ids; it stays null until setUpTables runs.
     */
    DataTable recordTable;

    /**
     * True only until the first refresh. That first call stores the filter without calling reload,
     * and every later call reloads.
     */
    private boolean firstLoad = true;

    /**
     * Creates all widgets first, then lays them out: the two forms in the north, and the table
     * with the count label and toolbar in the center. Listeners are wired here, but binding the
     * table to its data waits for setUpTables.
     */
    public ClubManagementPanel() {
        northPanel = new JPanel();
        gridPanel = new JPanel();
        searchPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        lockLabel = new JLabel();
        statusCombo = new JComboBox<String>();
        dueDateLabel = new JLabel();
        dueDateField = new DateField();
        paymentLabel = new JLabel();
        paymentCombo = new JComboBox<String>();
        invoiceDateLabel = new JLabel();
        invoiceDateField = new DateField();
        idLabel = new JLabel();
        idField = new JTextField();
        serialLabel = new JLabel();
        serialField = new JTextField();
        invoiceNoLabel = new JLabel();
        invoiceNoField = new JTextField();
        invoiceDateEqLabel = new JLabel();
        invoiceDateEqField = new DateField();
        xAdminPanel = new JPanel();
        idInLabel = new JLabel();
        idInField = new JTextField();
        hintLabel = new JLabel();
        xAdminLabel = new JLabel();
        tablePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        dataTable = new JXTable();
        countLabel = new JLabel();
        toolBar = new ToolBarPanel();
        refreshButton = new JButton();
        deleteButton = new JButton();
        newButton = new JButton();
        checkButton = new JButton();
        idsButton = new JButton();

        setLayout(new BorderLayout());

        // Sets a preferred height of 310 pixels for the form area. BorderLayout.NORTH uses that
        // height, so the table gets the remaining space.
        northPanel.setPreferredSize(new Dimension(794, 310));
        northPanel.setLayout(new BorderLayout());

        // One row with as many columns as components, so the search form and the ID-list form get
        // equal widths.
        gridPanel.setLayout(new GridLayout(1, 0));

        searchPanel.setLayout(new FormularLayout());

        searchLabel.setText("Suche");
        searchPanel.add(searchLabel);

        // Enter in the search field clicks the refresh button rather than calling refresh
        // directly.
        searchField.addActionListener(new SearchEnterListener(this));
        searchPanel.add(searchField);

        lockLabel.setText("Sperre");
        searchPanel.add(lockLabel);

        // refresh reads the selected index: 0 filters GESPERRT=0, 1 filters GESPERRT>0, and 2 adds
        // no lock condition.
        statusCombo.setModel(new DefaultComboBoxModel(new String[]{"nur aktive", "nur gesperrte", "aktive und gesperrte"}));
        searchPanel.add(statusCombo);

        dueDateLabel.setText("Ablaufdatum vor");
        searchPanel.add(dueDateLabel);
        searchPanel.add(dueDateField);

        paymentLabel.setText("Zahlungsart");
        searchPanel.add(paymentLabel);

        // Index 0 adds no payment condition. Indexes 1 to 3 become NICHT_ABBUCHEN values 0 to 2 in
        // refresh.
        paymentCombo.setModel(new DefaultComboBoxModel(new String[]{"alle", "Lastschrift", "Überweisung", "Paypal"}));
        searchPanel.add(paymentCombo);

        invoiceDateLabel.setText("Rechn.-datum vor");
        searchPanel.add(invoiceDateLabel);
        searchPanel.add(invoiceDateField);

        idLabel.setText("ID");
        searchPanel.add(idLabel);

        idField.addActionListener(new IdEnterListener(this));
        searchPanel.add(idField);

        serialLabel.setText("Serial");
        searchPanel.add(serialLabel);

        serialField.addActionListener(new SerialEnterListener(this));
        searchPanel.add(serialField);

        invoiceNoLabel.setText("Re-Nr.");
        searchPanel.add(invoiceNoLabel);

        invoiceNoField.addActionListener(new InvoiceNoEnterListener(this));
        searchPanel.add(invoiceNoField);

        invoiceDateEqLabel.setText("Rechn.-datum =");
        searchPanel.add(invoiceDateEqLabel);
        searchPanel.add(invoiceDateEqField);

        gridPanel.add(searchPanel);

        xAdminPanel.setLayout(new FormularLayout());

        idInLabel.setText("ID in");
        xAdminPanel.add(idInLabel);

        idInField.addActionListener(new IdInEnterListener(this));
        xAdminPanel.add(idInField);
        xAdminPanel.add(hintLabel);

        // Style 1 is Font.BOLD, so with the red foreground the hint shows bold and red at 14
        // points.
        xAdminLabel.setFont(new Font("Dialog", 1, 14));
        xAdminLabel.setForeground(new Color(255, 0, 0));
        xAdminLabel.setText("XAdmin verwenden");
        xAdminPanel.add(xAdminLabel);

        gridPanel.add(xAdminPanel);

        northPanel.add(gridPanel, BorderLayout.CENTER);

        add(northPanel, BorderLayout.NORTH);

        tablePanel.setLayout(new BorderLayout());

        // An empty model with no columns; recordTable.setTable in setUpTables later binds this
        // JXTable to its data.
        dataTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        dataTable.setEditable(false);
        // A double click on a row opens the edit dialog for the selected record.
        dataTable.addMouseListener(new RecordMouseAdapter(this));
        tableScrollPane.setViewportView(dataTable);

        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        countLabel.setText("Anzahl");
        // The count text sits to the right of the table, and updateCountLabel rewrites it.
        tablePanel.add(countLabel, BorderLayout.LINE_END);

        toolBar.setRollover(true);

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
        refreshButton.setText("Aktualisieren");
        refreshButton.setToolTipText("Anzeige aktualisieren");
        refreshButton.setFocusable(false);
        // 0 is SwingConstants.CENTER and 3 is BOTTOM, which puts the text centered under the icon;
        // the other toolbar buttons repeat these settings.
        refreshButton.setHorizontalTextPosition(0);
        refreshButton.setVerticalAlignment(3);
        refreshButton.setVerticalTextPosition(3);
        refreshButton.addActionListener(new RefreshListener(this));
        toolBar.add(refreshButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
        deleteButton.setText("Löschen");
        deleteButton.setToolTipText("markierten Kunden löschen");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(0);
        deleteButton.setVerticalAlignment(3);
        deleteButton.setVerticalTextPosition(3);
        deleteButton.addActionListener(new DeleteListener(this));
        toolBar.add(deleteButton);

        newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
        newButton.setText("Neu");
        newButton.setToolTipText("");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(0);
        newButton.setVerticalAlignment(3);
        newButton.setVerticalTextPosition(3);
        newButton.addActionListener(new NewRecordListener(this));
        toolBar.add(newButton);

        checkButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
        checkButton.setText("Prüfen");
        checkButton.setToolTipText("");
        checkButton.setFocusable(false);
        checkButton.setHorizontalTextPosition(0);
        checkButton.setVerticalAlignment(3);
        checkButton.setVerticalTextPosition(3);
        // Prüfen and get IDs use the same icon, and both act on the table's selected ids.
        checkButton.addActionListener(new CheckIdsListener(this));
        toolBar.add(checkButton);

        idsButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
        idsButton.setText("get IDs");
        idsButton.setToolTipText("");
        idsButton.setFocusable(false);
        idsButton.setHorizontalTextPosition(0);
        idsButton.setVerticalAlignment(3);
        idsButton.setVerticalTextPosition(3);
        idsButton.addActionListener(new PrintIdsListener(this));
        toolBar.add(idsButton);

        tablePanel.add(toolBar, BorderLayout.NORTH);

        add(tablePanel, BorderLayout.CENTER);
    }

    @Override
    protected final String getTitle() {
        return "Verwaltung";
    }

    @Override
    protected final void setUpTables() {
        recordTable = new DataTable("Updateclub");
        recordTable.setMode(1);
        // Bind the JXTable
        recordTable.setTable(dataTable);
        recordTable.setSource("updateclub_view", "updateclub");
        recordTable.setActive(true);
        recordTable.addColumn("GESPERRT", true);
        recordTable.addColumn("FIRMA", true);
        recordTable.addColumn("NAME", true);
        recordTable.addColumn("VORNAME", true);
        recordTable.addColumn("MAIL", true);
        recordTable.addColumn("PROGRAM", true);
        recordTable.addColumn("SERIAL", true);
        recordTable.addColumn("STRASSE", false);
        recordTable.addColumn("PLZ", true);
        recordTable.addColumn("ORT", true);
        recordTable.addColumn("LAND", true);
        recordTable.addColumn("KONTONR", false);
        recordTable.addColumn("BLZ", false);
        recordTable.addColumn("BANK", false);
        recordTable.addColumn("BETRAG", true);
        // NICHT_ABBUCHEN holds the payment-method code that refresh filters on, shown under the
        // label Zahl-Art.
        recordTable.addRenderedColumn("NICHT_ABBUCHEN", "Zahl-Art", true, new AlignedRenderer(3), null);
        recordTable.addColumn("DATUM_REGISTER", "D-Anmeldung", true);
        recordTable.addColumn("DATUM_ABLAUF", "D-Ablauf", true);
        recordTable.addColumn("ABBUCHUNG", "D-Lastschr.", true);
        recordTable.addColumn("DATUM_RECHNUNG", "D-Rechnung", true);
        recordTable.addColumn("RECHNUNGSNR", "R-Nr.", true);
        recordTable.addColumn("STEUERSATZ", "Steuer", true);
        // update count label when selection changes
        recordTable.addSelectionListener(new TableSelectionListener(this));
    }

    /**
     * Runs a full refresh and then selects the given registration by its id, so the edited or new
     * row ends up selected. With null, only the refresh happens.
     */
    void reselect(ClubRegistration club) {
        refresh();
        if (club != null) {
            recordTable.selectId(club.id);
        }
    }

    @Override
    protected final void refresh() {
        WaitCursor.setBusy(this, true);

        QueryBuilder query = new QueryBuilder();
        query.reset();

        String idIn = idInField.getText();

        // The ID-list field is used only when it is not empty; its text goes to whereIn on the ID
        // column unchanged.
        if (!TString.isEmpty(idIn)) {
            query.whereIn("ID", idIn, false);
        }

        // addSearch matches the free text against FIRMA, NAME, VORNAME and MAIL. The invoice
        // number field becomes a LIKE condition on RECHNUNGSNR.
        query.addSearch("FIRMA, NAME, VORNAME, MAIL", searchField.getText());
        query.addLike("RECHNUNGSNR", invoiceNoField.getText());

        // Index 2, aktive und gesperrte, matches no case, so no GESPERRT condition is added and
        // both kinds are listed.
        switch (statusCombo.getSelectedIndex()) {
            case 0: {
                // active ones only
                query.addCondition("GESPERRT=0", false);
                break;
            }
            case 1: {
                // locked ones only
                query.addCondition("GESPERRT>0", false);
                break;
            }
        }

        Calendar dueDate = dueDateField.getDate();

        // Compares DATUM_ABLAUF less-than the date from the Ablaufdatum vor field.
        query.addCondition("DATUM_ABLAUF", "<", dueDate);

        Calendar invoiceDate = invoiceDateField.getDate();

        // With an invoice date set, a separate OR-joined builder combines DATUM_RECHNUNG < date
        // with DATUM_RECHNUNG IS NULL. The built string is added to the main query as one
        // condition, so rows with no invoice date are kept.
        if (invoiceDate != null) {
            QueryBuilder invoiceDateQuery = new QueryBuilder();
            invoiceDateQuery.addCondition("DATUM_RECHNUNG", "<", invoiceDate);
            invoiceDateQuery.addCondition("DATUM_RECHNUNG IS NULL", false);
            invoiceDateQuery.setJoin("OR");
            query.addCondition(invoiceDateQuery.build(), true);
        }

        // Zero or negative results add no ID condition. So 42 filters on ID = 42, while 0 leaves
        // the ID unrestricted.
        int clubId = TInteger.fromString(idField.getText());
        if (clubId > 0) {
            query.addCondition("ID", "=", clubId);
        }

        // Hyphens are removed before matching, so an entered serial AB-12-CD is compared as
        // AB12CD.
        query.addCondition("SERIAL", "=", serialField.getText().replace("-", ""));

        int paymentMethod = paymentCombo.getSelectedIndex();
        // The combo index minus one gives the stored code: Überweisung at index 2 filters
        // NICHT_ABBUCHEN = 1.
        if (paymentMethod > 0) {
            // direct debit = 0, bank transfer = 1, PayPal = 2
            query.addCondition("NICHT_ABBUCHEN", "=", paymentMethod - 1);
        }

        // Exact-match counterpart of the earlier invoice-date filter, taken from the Rechn.-datum
        // = field.
        query.addCondition("DATUM_RECHNUNG", "=", invoiceDateEqField.getDate());

        recordTable.setFilter(query.build());

        // Only the first call takes this branch and clears the flag, so reload runs from the
        // second call on.
        if (firstLoad) {
            firstLoad = false;
        } else {
            // if this is not the first call
            recordTable.reload();
        }

        updateCountLabel();

        // Ends the busy cursor started at the top of refresh.
        WaitCursor.setBusy(this, false);
    }

    /**
     * Reads the row count and the selected id list from recordTable. With 120 rows and 3 selected
     * it shows 120 Datensätze (3 ausgewählt). It is called after each refresh and on every
     * selection change.
     */
    final void updateCountLabel() {
        int numRecords = recordTable.getRowCount();
        ArrayList<Integer> ids = recordTable.getSelectedIds();
        int numIds = ids.size();
        countLabel.setText(numRecords + " Datensätze (" + numIds + " ausgewählt)");
    }
}
