/*
 * Maximized window that lists the eBay orders of the selected account in an XTable. reload()
 * builds the query from the account, the search text and the hide-closed filter, and every change
 * to these controls calls it again. Toolbar buttons start a background order fetch
 * (SalesFetchTask), generate invoices, or complete orders through AppActions. The menu offers
 * single-order fetch, buyer-detail fetch and deletion. A double click opens the order in an
 * OrderDetailStage. The static loadBuyerAddresses is run from the fetch task's background part.
 */
package newmod.ebay.sales;

import com.ebay.soap.eBLBaseComponents.CompleteStatusCodeType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.UUID;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;

import app.actions.AppActions;
import newmod.ebay.EbayAccount;
import newmod.ebay.EbayModule;
import newmod.ebay.EbayOrder;
import newmod.ebay.EbayTransaction;
import newmod.orders.OrderLoader;

import system.sql.LeftJoin;
import system.status.Status;
import system.tools.TCal;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TString;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;
import system.ui.wait.WaitTask;
import system.ui.xtable.XTable;
import system.ui.xtable.XTableColType;

/**
 * Fenster für die Übersicht der ebay-Verkäufe.
 */
public final class SalesWindow extends EditStage {

  
  /**
   * Auswahl ebay-Account.
   */
  private final ComboBox accountCombo = new ComboBox();

  /**
   * Tabelle mit den Bestellungen.
   */
  private XTable orderTable;

  /**
   * Suchfeld
   */
  private TextField searchField;

  /**
   * Filter: Abgeschlossene ausblenden
   */
  private final CheckBox hideClosedCheck = new CheckBox("abgeschlossene ausblenden");

  

  /**
   * Abschluss-Mausklick ist akzeptiert.
   *
   * @param uuid UUID
   * @return true/false
   */
  @Override
  protected boolean onOkClicked(Object uuid) {
    // Closing through OK is always accepted, with no checks.
    return true;
  }

  
  
  /**
   * Legt die Mitte der ToolBar fest.
   *
   * @param uuid Master-UUID
   * @param tb   ToolBar
   */
  @Override
  protected void onInitToolBar(Object uuid, ToolBar tb) {
    setCloseToolBar();

    // neue Bestellungen abholen
    XButton btnOrders = new XButton(TIcons.download, "neue Daten von\nebay abrufen");
    btnOrders.setTooltip(new Tooltip("neue Bestellungen und Status-Änderungen von ebay abrufen"));

    // Rechnungen generieren
    XButton btnInvoices = new XButton(TIcons.textFile, "Rechnungen\ngenerieren");
    btnInvoices.setTooltip(new Tooltip("aus den Bestellungen Rechnungen generieren"));

    // Bestellung komplett abschließen -> Verbuchen der Bestellung
    XButton btnComplete = new XButton(TIcons.okSquareFilled, "Bestellung\nabschließen");

    tb.getItems().addAll(btnOrders, btnInvoices, btnComplete);

    // > neue Bestellungen von ebay abholen
    btnOrders.setOnAction(event -> {

      // nachsehen ob überhaupt ein Account ausgewählt wurde
      EbayAccount account = (EbayAccount) accountCombo.getSelectionModel().getSelectedItem();
      // The combo is empty when onInit found no accounts, so this check guards every later use of
      // account.
      if (account == null) {
        TMsg.error(this, "Kein ebay-Account ausgewählt");
        return;
      }

      // Status-Abfrage und
      // Import-Manager vorbereiten
      Status status = new Status();
      // A null result is treated as "no orders fetched yet" for this account, which switches the
      // import from a modification-time range to a creation-time range.
      ZonedDateTime zdt = EbayOrder.getLastModifiedTime(account.uuid, status);
      if (status.hasErrors()) {
        MsgStatus.msg(this, "Fehler aufgetreten", status);
        return;
      }
      OrderLoader importer = new OrderLoader(account);
      if (zdt == null) {

        // Es sind noch keine Daten vorhanden, deshalb wird ab einem bestimmten Datum abgefragt
        String strCal = TMsg.input(this, null, "Bislang sind noch keine abgerufenen Bestellungen vorhanden.",
                "Ab welchem Verkaufs-Datum soll abgerufen werden?", TCal.toString(LocalDate.now()));
        // An empty answer aborts without starting any fetch.
        if (TString.isEmpty(strCal)) return;
        LocalDate cal = TCal.toLocalDate(strCal);
        if (cal == null) {
          TMsg.error(this, "Datum ist ungültig");
          return;
        }
        // A date D entered by the user becomes D at 00:00 in the system default zone. Orders
        // created from then until five minutes after now are requested, and the margin covers
        // small clock differences.
        LocalDateTime ldt = LocalDateTime.of(cal, LocalTime.of(0, 0));
        importer.setCreateTimeRange(
                ZonedDateTime.of(ldt, ZoneId.systemDefault()),
                ZonedDateTime.now().plusMinutes(5));

      } else {

        // Daten sind vorhanden, es wird ab dem letzten Update-Datum abgefragt
        importer.setModTimeRange(zdt.plusSeconds(1), ZonedDateTime.now().plusMinutes(5));

      }

      // Holen der Bestellungen ausführen
      SalesFetchTask task = new SalesFetchTask(this, this, status, importer, account);
      task.start();

    });

    // > es sollen Rechnungen generiert werden
    btnInvoices.setOnAction(event -> {

      // nachsehen ob Bestellungen ausgewählt wurden
      ArrayList<UUID> uuidList = orderTable.getSelectedUuidList();
      if (TList.isEmpty(uuidList)) {

        // es sind keine ausgewählten Bestellungen vorhanden
        // -> wenn vorhanden alle Bestellungen ansprechen
        uuidList = orderTable.getAllUuidList();
        if (TList.isEmpty(uuidList)) {
          TMsg.error(this, "Keine Bestellungen vorhanden");
          return;
        }
        boolean okay = TMsg.confirm(this, null, "Rechnungen generieren",
                "Es wurden keine Bestellungen ausgewählt.", "Alle auswählen", null);
        if (!okay) return;
        
      }

      // für alle Bestellungen Rechnungen generieren
      Status status = new Status();
      // One Status collects the results of all invoices, and the loop goes on after a failed
      // order, so every order gets an attempt.
      for (UUID invUuid : uuidList) {
        AppActions.generateInvoice(invUuid, status);
      }
      // The table is reloaded before the message so that new invoice numbers show in the Rechnung
      // Nr. column.
      reload();
      MsgStatus.msg(this, "Rechnungs-Generierung abgeschlossen", status);

    });

    // > Bestellungen abschließen
    btnComplete.setOnAction(event -> completeSelected());
    
  }

  
  
  /**
   * Die Fenstergröße ist immer maximiert.
   *
   * @return maximized
   */
  @Override
  protected StageSize getStageSize() {
    return StageSize.maximized;
  }

  
  
  /**
   * Liefert den Fenster-Titel.
   *
   * @return Titel
   */
  @Override
  protected String getWindowTitle() {
    return "Verkäufe bei ebay";
  }
  

  
  /**
   * Führt die Initialisierung aus.
   *
   * @param n           Master-UUID
   * @param contentPane ContentPane
   */
  @Override
  protected void onInit(Object n, BorderPane contentPane) {

    // default-Filter
    hideClosedCheck.setSelected(true);

    // ----- Maske mit den wichtigen Daten
    XGrid grd = new XGrid(6);
    grd.addLabelAndNode("Account", null, accountCombo, true);
    grd.ln();
    searchField = grd.addTextField("Name / E-Mail", true);
    grd.ln();
    grd.addLabelAndNode("Filter", null, hideClosedCheck, true);
    grd.ln();
    grd.setDefaultConstraints();
    contentPane.setTop(grd.getGridPane());
    
    // > Account-Auswahlbox befüllen
    ArrayList<EbayAccount> accountList = EbayAccount.loadAccounts(status);
    // With no accounts the method returns before menus, listeners and the table are created.
    // orderTable then stays null.
    if (TList.isEmpty(accountList)) {
      status.addError("Keine ebay-Accounts vorhanden");
      return;
    }
    accountCombo.getItems().setAll(accountList);
    // The combo's onAction is not set yet at this point, so selecting the first account does not
    // reload.
    accountCombo.getSelectionModel().select(0);

    // Weitere Funktionen
    MenuItem itOrder = new MenuItem("einzelne Bestellung abrufen");
    MenuItem itBuyerDetails = new MenuItem("Käuferdaten (Rechnungsanschrift) abrufen");
    MenuItem itDeleteOrder = new MenuItem("Bestellungen löschen", new XLabel(TIcons.trash, TColor.error));
    Menu mnuSales = new Menu("Weitere Funktionen", null,
                itOrder, itBuyerDetails, itDeleteOrder);

    // Abholen von ebay
    MenuItem itLoadOrdersEbay = new MenuItem("Bestelldaten abrufen / aktualisieren");
    MenuItem itLoadBuyerDetails = new MenuItem("Buyer-Details abrufen");

    // Rechnungs-Erstellung
    MenuItem itGenerateInvoices = new MenuItem("Rechnungen generieren");
    MenuItem itUpdateInvoices = new MenuItem("Rechnungen aktualisieren");
    MenuItem itSendInvoices = new MenuItem("Rechnungen senden");

    // Sonstiges
    MenuItem itGenerateSerials = new MenuItem("Serials generieren");
    MenuItem itSendServiceMail = new MenuItem("Leistungs-Mails senden");
    MenuItem itCompleteSale = new MenuItem("Verkauf abschließen (Warenversand)");

    // ----- Menü
    MenuBar mnu = new MenuBar(mnuSales);
    // The menu bar goes into the stage's toolbar and holds the single menu mnuSales.
    getToolBar().getItems().add(mnu);

    // ===== Ereignissaktionen
    
    // > Account-Wechsel: Tabelle neu laden
    accountCombo.setOnAction(event -> {
      // The account is part of the query condition in reload(), so switching it swaps the whole
      // table contents.
      reload();
    });

    /**
     * einzelne Bestellungen abrufen
     */
    itOrder.setOnAction(event -> {

      // Order-ID der ausgewählten Bestellung als Vorgabe laden
      String orderId = null;
      Status status = new Status();
      UUID uuid = orderTable.getSelectedUuid();
      if (uuid != null) {
        EbayOrder order = EbayOrder.loadByUuid(uuid, status);
        if (status.hasErrors() || order == null) {
          MsgStatus.msg(this, "ebay-Verkauf konnte nicht geladen werden", status);
          return;
        }
        orderId = order.orderId;
      }

      // Order-ID abfragen
      String newOrderId = TMsg.input(this,
              "ebay-Schnittstelle", "ebay-Verkauf abrufen",
              "Order-ID", orderId);
      if (TString.isEmpty(newOrderId)) return;

      // Bestellung abrufen
      EbayAccount account = (EbayAccount) accountCombo.getSelectionModel().getSelectedItem();
      OrderLoader importer = new OrderLoader(account);
      importer.addOrderId(newOrderId);
      importer.loadOrders(null, status);
      MsgStatus.msg(this, "Abruf durchgeführt", status);

    });

    /**
     * Käufer-Adresse abrufen.
     */
    itBuyerDetails.setOnAction(event -> {
      Status status = new Status();
      UUID saleUuid = orderTable.getSelectedUuid();
      // With no selected row, nothing happens and no message appears.
      if (saleUuid == null) return;

      EbayOrder order = EbayOrder.loadByUuid(saleUuid, status);
      if (status.hasErrors() || order == null) {
        MsgStatus.msg(this, "Kauf kann nicht geladen werden", status);
        return;
      }

      // The account comes from the order itself, not from the combo. This works even when another
      // account is selected.
      EbayAccount account = EbayAccount.loadByUuid(order.accountUuid, status);
      if (status.hasErrors() || account == null) {
        MsgStatus.msg(this, "ebay-Account kann nicht geladen werden", status);
        return;
      }
      boolean updated = OrderLoader.loadBuyerInfo(account, order, status);
      // A false return counts as a failure just like an error in status.
      if (!updated || status.hasErrors()) {
        MsgStatus.msg(this, "Käuferdaten konnten nicht abgerufen werden", status);
        return;
      }

      reload();

    });

    /**
     * Ausgewählte Bestellungen löschen.
     */
    itDeleteOrder.setOnAction(event -> {
      // The reload happens only when the delete reports a change.
      boolean updated = orderTable.deleteSelectedByUuid(status).isUpdated();
      if (updated) reload();
    });

    // -----
    
    itLoadOrdersEbay.setOnAction(event -> {
      MsgStatus.msg(this, "Bestellungen abrufen beendet", new Status("ebay-Bot geOrders"));
    });

    itLoadBuyerDetails.setOnAction(event -> {
      MsgStatus.msg(this, "Rechnungsadressen abrufen beendet", new Status("ebay-Bot getBuyerDetails"));
    });

    itGenerateInvoices.setOnAction(event -> {
      MsgStatus.msg(this, "Rechnungserstellung beendet", new Status());
    });

    itUpdateInvoices.setOnAction(event -> {
      MsgStatus.msg(this, "Verkauf abschließen beendet", new Status());
    });

    itSendInvoices.setOnAction(event -> {
      MsgStatus.msg(this, "Rechnungsversand beendet", new Status());
    });

    itGenerateSerials.setOnAction(event -> {
      MsgStatus.msg(this, "Serial-Generierung beendet", new Status());
    });

    itSendServiceMail.setOnAction(event -> {
      MsgStatus.msg(this, "Versand Leistungsmails beendet", new Status());
    });

    // Shares completeSelected() with the toolbar button, so both entry points behave the same.
    itCompleteSale.setOnAction(event -> completeSelected());

    // ----- Ereignisse für Filter
    ChangeListener cl = (observable, oldValue, newValue) -> reload();
    searchField.textProperty().addListener(cl);
    hideClosedCheck.selectedProperty().addListener((observable, oldValue, newValue) -> reload());

    // ===== Tabelle mit Daten
    orderTable = new XTable("EbayOrders", EbayModule.accountClass);
    orderTable.addTableName("ebay_orders", "o");
    orderTable.setPrimaryKeyColumn("uuid");
    
    orderTable.addColumn("created_time", "Kaufzeit", XTableColType.timestampUTC);
    orderTable.addColumn("last_modified_time", "letzte\nÄnderung", XTableColType.timestampUTC);
    orderTable.addColumn("order_id", "Order-ID", XTableColType.stringAverage);
    orderTable.addColumn("user_id", "ebay-Name", XTableColType.stringAverage);
    orderTable.addColumn("buyer_last_name", "Name\nKäufer", XTableColType.stringAverage);
    orderTable.addColumn("buyer_first_name", "Vorname\nKäufer", XTableColType.stringAverage);
    orderTable.addColumn("shipping_name", "Name\nLiefer", XTableColType.stringAverage);
    orderTable.addColumn("email", "E-Mail", XTableColType.stringAverage);
    orderTable.addColumn("order_status", "Kauf-Status", XTableColType.stringShort);
    orderTable.addColumn("checkout_status", "Bezahl-Status", XTableColType.stringShort);
    orderTable.addColumn("total", "Gesamtpreis", XTableColType.currency);
    orderTable.addColumn("shipped_time", "Ware\nversendet", XTableColType.timestampUTC);

    // id_rechnung muss durch eine Tabellenbindung aufgelöst werden
    orderTable.addColumn("nr", "Rechnung\nNr.", XTableColType.stringVeryShort);
    orderTable.add(new LeftJoin("R_DOKUMENTE", "r", "r.id = o.id_rechnung"));
    orderTable.setDefaultSortColumn("created_time", false);

    // Supertabelle in das zentrale Panel einsetzen
    contentPane.setCenter(orderTable);

    // Daten laden
    reload();

    // Aktion beim Aktivieren eines Datensatzes
    orderTable.getTableView().setOnMouseClicked(event -> {
      // Only double clicks open a record; single clicks just select it.
      if (event.getClickCount() != 2) return;
      UUID uuid = orderTable.getSelectedUuid();

      Status status = new Status();
      EbayOrder order = EbayOrder.loadByUuid(uuid, status);
      if (status.hasErrors() || order == null) {
        MsgStatus.msg(null, "Verkauf konnte nicht geladen werden", status);
        return;
      }

      // Verkaufs-Fenster
      OrderDetailStage saleWindow = new OrderDetailStage();
      // The detail stage is owned by this window and gets the freshly loaded order.
      saleWindow.setOwner(this);
      saleWindow.open(order);

    });

  }

  
  
  /**
   * Fenster neu einlesen
   */
  final void reload() {

    // Bedingung zusammenbauen
    Tools.QueryBuilder qb = new Tools.QueryBuilder();
    // The search covers several buyer columns, static_alias (not a displayed column) and the
    // joined invoice number r.nr, all matched against the current search text.
    qb.reset();
    qb.addSearch("buyer_last_name," +
            " buyer_first_name," +
            " email," +
            " static_alias," +
            " user_id," +
            " r.nr", searchField.getText());

    // > Account
    EbayAccount account = (EbayAccount) accountCombo.getSelectionModel().getSelectedItem();
    // Without a selected account, orders from all accounts are shown.
    if (account != null) qb.addCondition("uuid_account", "=", account.getUuidString());

    // Filter: Abgeschlossene ausblenden
    if (hideClosedCheck.isSelected()) {

      // Als abgeschlossen gelten Bestellungen mit Status "COMPLETE",
      // zu denen bereits eine Rechnung existiert
      Tools.QueryBuilder qb1 = new Tools.QueryBuilder();
      qb1.setJoin("OR");
      qb1.addCondition("o.checkout_status", "!=", CompleteStatusCodeType.COMPLETE.name());
      qb1.addCondition("o.id_rechnung IS NULL", false);
      qb.addCondition(qb1.build(), true);

    }

    // Bedingung setzen
    orderTable.setBedingung(qb.build());
    orderTable.update(status);

  }

  

  /**
   * Schließt die ausgewählten Bestellungen ab.
   */
  private void completeSelected() {

    // One Status is shared by all orders and is shown once at the end.
    Status status = new Status();
    // The account from the combo is passed for every selected order, whichever account the order
    // belongs to.
    EbayAccount account = (EbayAccount) accountCombo.getSelectionModel().getSelectedItem();

    // Nachsehen ob Auftrag ausgewählt wurde
    ArrayList<UUID> orderUuids = orderTable.getSelectedUuidList();
    if (TList.isEmpty(orderUuids)) {
      TMsg.error(this, null, "Keine Bestellung ausgewählt", null);
      return;
    }

    // UUIDs durchlaufen
    for (UUID orderUuid : orderUuids) {

      // Order laden
      EbayOrder order = EbayOrder.loadByUuid(orderUuid, status);
      // An order that cannot be loaded is skipped, and its error stays in status for the final
      // message.
      if (order == null) continue;

      // die dazugehörige Bestellung komplett abschließen...
      ArrayList<EbayTransaction> transactions = EbayTransaction.loadByOrderUuid(orderUuid, status);
      for (EbayTransaction transaction : transactions) {
        // Each transaction of the order is completed on its own, in the loaded order.
        AppActions.completeSale(account, order, transaction, status);
      }

    }

    // Abgeschlossene Verkäufe erneut einlesen
    MsgStatus.msg(this, "Abschließen der Bestellung beendet", status);
    // The reload comes after the message, so the table shows the changed states.
    reload();

  }

  
  /**
   * Käufer-Adressen der Bestellungen des Accounts abrufen.
   *
   * @param account  Account
   * @param waitTask Fortschrittsanzeige
   * @param status   Fehlerstatus
   * @return true = Daten aktualisiert
   */
  static boolean loadBuyerAddresses(EbayAccount account, WaitTask waitTask, Status status) {

    // Anzeige vorbereiten
    waitTask.updateMessage("Rechnungsanschriften abrufen");
    waitTask.updateProgress(-1, -11);

    // Bestellungen
    ArrayList<EbayOrder> orderList = EbayOrder.loadPendingBuyerUpdates(status);
    if (status.hasErrors()) return false;
    if (TList.isEmpty(orderList)) return false;
    // An error, an empty list or a missing account each end the method with false before any
    // update.
    if (account == null) return false;

    // jedem Verkauf wird die Adresse für die Sendung abgefragt
    boolean updated = false;
    int ix = 0;
    for (EbayOrder order : orderList) {

      // Anzeige aktualisieren
      waitTask.updateProgress(ix++, orderList.size());

      // nur Bestellungen dieses Accounts
      if (account.uuid.equals(order.accountUuid) && OrderLoader.loadBuyerInfo(account, order, status)) {
        updated = true;
        status.addInfo("Rechnungsanschrift aktualisiert für: " + order.userId);
      }

    }

    // True when at least one address was updated.
    return updated;
  }


}
