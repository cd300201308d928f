/*
 * Administration panel that lists shop offers in an upper table and the sub offers of the selected
 * offer in a lower table. Text typed into the search field filters offers by title and
 * description. A change of offer selection leads to the sub table being filtered by the offer id.
 * A double-click on an offer cell edits that single value in the database, and a double-click on a
 * sub offer opens an edit panel. setUpTables must run before refresh, because it creates both
 * binders and the database access.
 */
package app.admin;

import Layouts.FormularLayout;

import Tools.widgets.ToolBarPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import system.tools.TString;

import app.shop.OfferVariant;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import app.ui.WaitCursor;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.gui.tabs.BasePanel;
import Tools.gui.table.DataTable;
import Tools.QueryBuilder;
import Tools.dialogs.InputDialog;
import Tools.dialogs.ActionRunner;

public final class ShopOffersPanel extends BasePanel {

  private JPanel searchWrapPanel;
  private JPanel topPanel;
  private JPanel searchPanel;
  private JLabel searchLabel;
  private JTextField searchField;
  private JPanel mainPanel;
  private ToolBarPanel toolBar;
  JButton refreshButton;
  private JButton newSubButton;
  private JPanel tablesPanel;
  private JScrollPane offersScrollPane;
  JXTable offersTable;
  private JScrollPane subScrollPane;
  private JXTable subTable;

  /**
   * Binders that connect the two JXTables to the database tables they show and to the filters set
   * on them.
   */
  DataTable offersBinder;
  DataTable subOffersBinder;

  /**
   * Makes the first refresh only set the offer filter without reloading; every later refresh
   * reloads.
   */
  private boolean firstLoad = true;
  /**
   * Connection for single-cell writes from offersTableClicked; stays null until setUpTables runs.
   */
  QueryResult dbAccess;

  /**
   * Builds the layout: the search row sits in the north and the toolbar in the north of the main
   * panel. The two tables are stacked below, sharing the height equally through GridLayout(2, 1).
   */
  public ShopOffersPanel() {
    this.topPanel = new JPanel();
    this.searchWrapPanel = new JPanel();
    this.searchPanel = new JPanel();
    this.searchLabel = new JLabel();
    this.searchField = new JTextField();
    this.mainPanel = new JPanel();
    this.toolBar = new ToolBarPanel();
    this.refreshButton = new JButton();
    this.newSubButton = new JButton();
    this.tablesPanel = new JPanel();
    this.offersScrollPane = new JScrollPane();
    this.offersTable = new JXTable();
    this.subScrollPane = new JScrollPane();
    this.subTable = new JXTable();
    setLayout(new BorderLayout());
    this.topPanel.setPreferredSize(new Dimension(794, 50));
    this.topPanel.setLayout(new BorderLayout());
    this.searchWrapPanel.setLayout(new GridLayout(1, 0));
    this.searchPanel.setLayout(new FormularLayout());
    this.searchLabel.setText("Suche");
    this.searchPanel.add(this.searchLabel);
    // Pressing Enter in the search field fires this listener.
    this.searchField.addActionListener(new SearchActionListener(this));
    this.searchPanel.add(this.searchField);
    this.searchWrapPanel.add(this.searchPanel);
    this.topPanel.add(this.searchWrapPanel, "Center");
    add(this.topPanel, "North");
    this.mainPanel.setLayout(new BorderLayout());
    this.toolBar.setRollover(true);
    this.refreshButton.setIcon(
        new ImageIcon(
            getClass().getResource("/smp1/suchen.png")));
    this.refreshButton.setText("Aktualisieren");
    this.refreshButton.setToolTipText("Anzeige aktualisieren");
    this.refreshButton.setFocusable(false);
    // The values 0 and 3 are SwingConstants.CENTER and BOTTOM, which put the text centred under
    // the icon.
    this.refreshButton.setHorizontalTextPosition(0);
    this.refreshButton.setVerticalAlignment(3);
    this.refreshButton.setVerticalTextPosition(3);
    this.refreshButton.addActionListener(new RefreshActionListener(this));
    this.toolBar.add(this.refreshButton);
    this.newSubButton.setIcon(
        new ImageIcon(
            getClass().getResource("/smp1/neu.png")));
    this.newSubButton.setText("Neu Sub");
    this.newSubButton.setToolTipText("Anzeige aktualisieren");
    this.newSubButton.setFocusable(false);
    this.newSubButton.setHorizontalTextPosition(0);
    this.newSubButton.setVerticalAlignment(3);
    this.newSubButton.setVerticalTextPosition(3);
    this.newSubButton.addActionListener(new NewSubActionListener(this));
    this.toolBar.add(this.newSubButton);
    this.mainPanel.add(this.toolBar, "North");
    this.tablesPanel.setLayout(new GridLayout(2, 1));
    this.offersScrollPane.setPreferredSize(new Dimension(350, 362));
    // Starts with an empty model with no rows or columns, which the binder replaces once it is set
    // up.
    this.offersTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.offersTable.setEditable(false);
    this.offersTable.addMouseListener(new OffersTableMouseListener(this));
    this.offersScrollPane.setViewportView(this.offersTable);
    this.tablesPanel.add(this.offersScrollPane);
    this.subTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.subTable.setEditable(false);
    this.subTable.addMouseListener(new SubTableMouseListener(this));
    this.subScrollPane.setViewportView(this.subTable);
    this.tablesPanel.add(this.subScrollPane);
    this.mainPanel.add(this.tablesPanel, "Center");
    add(this.mainPanel, "Center");
  }

  @Override
  protected final String getTitle() {
    return "Shop-Angebote";
  }

  @Override
  protected final void setUpTables() {
    // The same MySQL access object is later passed to every RecordWriter this panel creates.
    this.dbAccess = DbConnectionConf.getDbAccess(MysqlDbConf.class);

    this.offersBinder = new DataTable("ShopAngebote");
    this.offersBinder.setMode(1);
    this.offersBinder.setTable(this.offersTable);
    this.offersBinder.setSource("shop_angebote", (String) null);
    this.offersBinder.addColumn("TITEL", true);
    this.offersBinder.addColumn("BESCHREIBUNG", true);

    this.subOffersBinder = new DataTable("ShopAngeboteSub");
    this.subOffersBinder.setMode(1);
    this.subOffersBinder.setTable(this.subTable);
    this.subOffersBinder.setSource("shop_angebote_sub", (String) null);
    // The names passed to addColumn must match columns of shop_angebote_sub.
    this.subOffersBinder.addColumn("BEZEICHNUNG", true);
    this.subOffersBinder.addColumn("PROGRAM", true);
    this.subOffersBinder.addColumn("VERSION", true);
    this.subOffersBinder.addColumn("PREIS", true);
    this.subOffersBinder.setColumnFormat("VERSION", 3);

    // Registered last, so the listener can use both binders.
    this.offersBinder.addSelectionListener(new OffersSelectionListener(this));
  }

  @Override
  protected final void refresh() {
    // Shows a busy cursor while the filter is rebuilt and both tables reload.
    WaitCursor.setBusy(this, true);

    QueryBuilder queryBuilder = new QueryBuilder();
    // Clears any earlier search terms before the current field text is added.
    queryBuilder.reset();
    // The search text is matched against both TITEL and BESCHREIBUNG.
    queryBuilder.addSearch("TITEL, BESCHREIBUNG", this.searchField.getText());
    this.offersBinder.setFilter(queryBuilder.build());
    if (this.firstLoad) this.firstLoad = false;
    else this.offersBinder.reload();
    loadSubOffers();
    WaitCursor.setBusy(this, false);
  }

  final void loadSubOffers() {
    // With no offer selected, the method returns at once and the sub table keeps its previous
    // rows.
    int selectedOfferId = this.offersBinder.getSelectedId();
    if (selectedOfferId <= 0)
      return;
    // For example, selecting offer 42 gives the filter ID_ANGEBOT=42.
    this.subOffersBinder.setFilter("ID_ANGEBOT=" + selectedOfferId);
    this.subOffersBinder.reload();
  }

  // Double-click on an offer cell asks for a new value and writes it to the database.
  final void offersTableClicked(MouseEvent e) {
    if (e.getClickCount() != 2)
      return;
    DataTable binder = this.offersBinder;
    JXTable table = this.offersTable;
    int selectedColumn = table.getSelectedColumn();
    int selectedRow = table.getSelectedRow();
    // A click that selects no cell does nothing.
    if (selectedColumn < 0 || selectedRow < 0)
      return;
    // The record id comes from the binder's selection, not from the clicked row index.
    int id = binder.getSelectedId();
    if (id <= 0)
      return;
    String tableName = binder.getTableName();
    // String.valueOf turns a null cell into the text "null", which is then shown as the old value.
    String oldValue = String.valueOf((Object) table.getValueAt(selectedRow, selectedColumn));
    // The header text of the clicked column is used as the database column name.
    String columnName = table.getColumnName(selectedColumn);
    String newValue = InputDialog.ask(tableName + " -> " + columnName, "Wert ändern", oldValue, 0);
    // A null answer from the dialog ends the method without a write.
    if (newValue == null)
      return;
    // The write and reload happen only when TString.equals reports no match between the old and
    // new text.
    if (!TString.equals(oldValue, false, new String[] { newValue })) {
      RecordWriter writer = new RecordWriter(id, tableName);
      writer.set(columnName, newValue);
      // Uses the connection fetched in setUpTables.
      writer.setConnection(this.dbAccess);
      writer.save();
      // Reloads so that the table shows the value as it was stored.
      binder.reload();
    }
  }

  // Double-click on a sub offer opens it for editing.
  final void subTableClicked(MouseEvent e) {
    OfferVariant variant;
    // The conditions are checked left to right. The variant is loaded only on a double-click, and
    // the sub table reloads only when ActionRunner.run returns true for the edit panel.
    if (e.getClickCount() == 2
        && (variant = OfferVariant.loadById(this.subOffersBinder.getSelectedId())) != null
        && ActionRunner.run(new OfferEditPanel(variant))) {
      this.subOffersBinder.reload();
    }
  }
}
