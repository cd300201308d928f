/*
 * Builds the serials admin tab from two tables. On the left are counts of serials available on the
 * server per program and version; on the right are the individual serials picked for printing or
 * assigning, with buttons beside them. The listeners in this package share the panel's
 * package-private state: availableTable, selectionTable, selectionModel, selectedSerials and the
 * static versionByLabel map. refresh fills the left table and the map, while clicks on the left
 * table add serials to selectionModel and selectedSerials, which must stay in step row for row.
 * selectionModel and selectedSerials are null until setUpTables creates them.
 */
package app.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import system.tools.TSystem;

import app.actions.AppActions;
import app.club.LicenseSerial;
import app.ui.WaitCursor;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import Control.SkinManager;
import Control.Edition;
import Control.database.QueryResult;
import Tools.gui.tabs.BasePanel;
import Tools.table.AlignedRenderer;

public final class SerialsPanel extends BasePanel {

    /**
     * Maps each edition label shown in the available table to its version number. It is rebuilt by
     * each refresh and read by AvailableTableMouseListener. If two versions share a label,
     * HashMap.put keeps only the later one.
     */
    static HashMap versionByLabel;
    private JButton placeholderButton;

    private JButton generateSerialsButton;
    private JButton printLicensesButton;
    private JButton markSoldButton;
    /**
     * Left table, filled by refresh with one row per program and version pair.
     */
    JXTable availableTable;
    private JScrollPane availableScrollPane;
    JXTable selectionTable;
    private JScrollPane selectionScrollPane;
    private JButton editTemplateButton;
    private JLabel ctrlClickHintLabel;
    private JLabel doubleClickHintLabel;
    private JButton previewOpenOfficeButton;
    private JButton previewPdfButton;
    private JScrollPane summaryScrollPane;
    private JTextArea summaryTextArea;
    private JLabel selectionTitleLabel;
    private JLabel availableTitleLabel;
    private JButton refreshListButton;
    /**
     * Model of the selection table. Each listener here that changes it also changes
     * selectedSerials in the same way, keeping row n and list index n the same serial.
     */
    DefaultTableModel selectionModel;
    /**
     * Raw list of LicenseSerial objects behind the selection rows; users cast entries back to
     * LicenseSerial.
     */
    ArrayList selectedSerials;

    /**
     * Creates the components, places them at fixed pixel positions in an AbsoluteLayout and wires
     * each button and table to its listener. Both tables get empty placeholder models here until
     * setUpTables and refresh replace them.
     */
    public SerialsPanel() {
        this.placeholderButton = new JButton();
        this.generateSerialsButton = new JButton();
        this.printLicensesButton = new JButton();
        this.markSoldButton = new JButton();
        this.availableScrollPane = new JScrollPane();
        this.availableTable = new JXTable();
        this.selectionScrollPane = new JScrollPane();
        this.selectionTable = new JXTable();
        this.editTemplateButton = new JButton();
        this.ctrlClickHintLabel = new JLabel();
        this.doubleClickHintLabel = new JLabel();
        this.previewOpenOfficeButton = new JButton();
        this.previewPdfButton = new JButton();
        this.summaryScrollPane = new JScrollPane();
        this.summaryTextArea = new JTextArea();
        this.selectionTitleLabel = new JLabel();
        this.availableTitleLabel = new JLabel();
        this.refreshListButton = new JButton();
        this.placeholderButton.setText("jButton1");
        setLayout(new AbsoluteLayout());
        this.generateSerialsButton.setText("Neue Serials generieren");
        this.generateSerialsButton.addActionListener(new GenerateSerialsListener(this));
        // A width or height of -1 in AbsoluteConstraints makes the layout use the component's
        // preferred size.
        add(this.generateSerialsButton, new AbsoluteConstraints(620, 470, 190, -1));
        this.printLicensesButton.setText("Lizenzen drucken");
        this.printLicensesButton.addActionListener(new PrintLicensesListener(this));
        add(this.printLicensesButton, new AbsoluteConstraints(620, 30, 190, 30));
        this.markSoldButton.setText("Serials als 'Vergeben' markieren");
        this.markSoldButton.addActionListener(new MarkSoldListener(this));
        add(this.markSoldButton, new AbsoluteConstraints(620, 80, 190, 30));
        this.availableTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.availableTable.setEditable(false);
        this.availableTable.addMouseListener(new AvailableTableMouseListener(this));
        this.availableScrollPane.setViewportView(this.availableTable);
        add(this.availableScrollPane, new AbsoluteConstraints(10, 30, 250, 540));
        this.selectionTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.selectionTable.setEditable(false);
        this.selectionTable.addMouseListener(new SelectionTableMouseListener(this));
        this.selectionScrollPane.setViewportView(this.selectionTable);
        add(this.selectionScrollPane, new AbsoluteConstraints(280, 30, 330, 460));
        this.editTemplateButton.setText("Lizenz-Druckvorlage bearbeiten");
        this.editTemplateButton.addActionListener(new EditTemplateListener(this));
        add(this.editTemplateButton, new AbsoluteConstraints(620, 130, 190, 30));
        this.ctrlClickHintLabel.setText(
                "Strg+Klick für mehrere Serials eines Programms");
        add(this.ctrlClickHintLabel, new AbsoluteConstraints(20, 570, -1, -1));
        this.doubleClickHintLabel.setText(
                "Doppelklick zum Kopieren der Serial in die Zwischenablage");
        add(this.doubleClickHintLabel, new AbsoluteConstraints(280, 490, -1, -1));
        this.previewOpenOfficeButton.setText("Druckvorschau OpenOffice");
        this.previewOpenOfficeButton.addActionListener(new PreviewOpenOfficeListener(this));
        add(this.previewOpenOfficeButton, new AbsoluteConstraints(620, 170, 190, 30));
        this.previewPdfButton.setText("Druckvorschau PDF");
        this.previewPdfButton.addActionListener(new PreviewPdfListener(this));
        add(this.previewPdfButton, new AbsoluteConstraints(620, 220, 190, 30));
        this.summaryTextArea.setColumns(20);
        this.summaryTextArea.setRows(5);
        this.summaryScrollPane.setViewportView(this.summaryTextArea);
        add(this.summaryScrollPane, new AbsoluteConstraints(620, 270, 190, 170));
        this.selectionTitleLabel.setText("Zusammenstellung zum Vergeben / Drucken");
        add(this.selectionTitleLabel, new AbsoluteConstraints(280, 10, -1, -1));
        this.availableTitleLabel.setText("Verfügbare Serials auf dem Server");
        add(this.availableTitleLabel, new AbsoluteConstraints(10, 10, -1, -1));
        this.refreshListButton.setText("Liste aktualisieren");
        this.refreshListButton.addActionListener(new RefreshListListener(this));
        add(this.refreshListButton, new AbsoluteConstraints(10, 600, 240, -1));
    }

    @Override
    protected final void setUpTables() {
        // The selection table gets its own model with the three columns Programm, Version and
        // Serial. These match the three values AvailableTableMouseListener appends per fetched
        // serial.
        this.selectionModel = new DefaultTableModel();
        Object[] titles = { "Programm", "Version", "Serial" };
        SkinManager.addTableHighlighter(this.availableTable);
        SkinManager.addTableHighlighter(this.selectionTable);
        this.availableTable.setDefaultRenderer(Object.class, new AlignedRenderer(3));
        this.selectionTable.setDefaultRenderer(Object.class, new AlignedRenderer(0));

        this.selectionModel.setColumnIdentifiers(titles);
        this.selectionTable.setModel(this.selectionModel);
        // A fresh empty list goes with the fresh empty model, so the two start in step.
        this.selectedSerials = new ArrayList();
    }

    @Override
    protected final void refresh() {
        JXTable table = this.availableTable;

        QueryResult dbAccess = DbConnectionConf.getDbAccess(MysqlDbConf.class);
        // A serial counts as available only with STATUS 0, VERGABE null, USEDTIMES 0 and an ID
        // above 58000. GROUP BY gives one row per program and version, ordered by program.
        dbAccess.runStatement("SELECT COUNT(ID) AS ANZ, PROGRAM, VERSION FROM serials WHERE STATUS=0 AND VERGABE IS NULL AND ID>58000 AND USEDTIMES=0 GROUP BY program, version ORDER BY program ASC");
        DefaultTableModel tableModel = new DefaultTableModel();

        Vector titles = new Vector();
        titles.add("Programm");
        titles.add("Variante");
        titles.add("Anzahl verfügbar");
        tableModel.setColumnIdentifiers(titles);
        // The map is replaced rather than cleared, so labels from an earlier refresh no longer
        // resolve.
        versionByLabel = new HashMap();
        while (dbAccess.next2()) {
            Vector dataRow = new Vector();

            String program = dbAccess.getText("PROGRAM");
            dataRow.add(program);

            int version = dbAccess.getIntValue("VERSION");

            // Example: program P with version 2 shows Edition.getEditionName(P, 2) in column 1 and
            // stores that label mapped to 2. That lets a click on the row recover version 2.
            String label = Edition.getEditionName(program, version);
            versionByLabel.put(label, Integer.valueOf(version));
            dataRow.add(label);
            dataRow.add(Integer.valueOf(dbAccess.getIntValue("ANZ")));

            tableModel.addRow(dataRow);
        }
        // The new model is installed only after every result row is read, replacing the previous
        // rows and columns at once.
        table.setModel(tableModel);
    }

    @Override
    protected final String getTitle() {
        return "Serials";
    }

    /**
     * Prints the one selected serial, as PDF when isPdf is true, passing true as the second
     * argument where the whole-list print passes false. After a successful print it waits, asks
     * for confirmation and on yes marks the serial assigned and removes it from the selection.
     */
    final void assignSelectedSerial(boolean isPdf) {
        int row = this.selectionTable.getSelectedRow();
        if (row < 0) {
            // With no row selected, a message is shown and nothing is printed.
            AppActions.showMessage((String) null, "Keine Serial ausgewählt.");
            return;
        }
        LicenseSerial serial = (LicenseSerial) this.selectedSerials.get(row);
        if (serial == null)
            return;
        ArrayList list = new ArrayList();
        list.add(serial);
        WaitCursor.setBusy(true);
        boolean result = LicenseSerial.printLicenses(list, true, isPdf);
        // A failed print returns with the cursor reset and the serial still in the selection.
        if (!result) {
            WaitCursor.setBusy(false);
            return;
        }
        // The 2500 ms wait runs under the busy cursor, which is turned off before the question
        // appears.
        TSystem.sleep(2500);
        WaitCursor.setBusy(false);
        boolean markAsSold = AppActions.confirm(null, "Serial als vergeben markieren?");
        if (!markAsSold)
            return;
        String user = "ScoutAdmin";

        ArrayList updateList = new ArrayList();
        updateList.add(serial);
        LicenseSerial.markAssigned(updateList, user);
        // List entry and table row are removed at the same index so later rows stay matched.
        // Example: removing index 1 of 3 moves the old index 2 to index 1 in both.
        this.selectedSerials.remove(serial);
        this.selectionModel.removeRow(row);

        this.selectionModel.fireTableDataChanged();
    }
}
