/*
 * Fetches eBay orders in the background for the sales window. call() first imports orders through
 * the prepared OrderLoader, then loads buyer addresses for the same account, and both steps write
 * into one shared Status. onSuccess then reloads parentWindow and shows that accumulated Status to
 * owner.
 */
package newmod.ebay.sales;

import newmod.ebay.EbayAccount;
import newmod.orders.OrderLoader;
import system.status.Status;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

/**
 * Aufgabe beim Abholen von ebay-Bestellungen.
 */
final class SalesFetchTask extends WaitTask {

  private SalesWindow parentWindow;
  private SalesWindow owner;
  private Status status;
  private OrderLoader importer;
  private EbayAccount account;


  SalesFetchTask(SalesWindow parentWindow, SalesWindow owner, Status status, OrderLoader importer, EbayAccount account) {
    super();
    this.parentWindow = parentWindow;
    this.owner = owner;
    this.status = status;
    this.importer = importer;
    this.account = account;
  }

  /**
   * The Status shown here is the same object that call() filled.
   */
  @Override
  protected void onSuccess() {

    // Fenster aktualisieren
    parentWindow.reload();

    // Statusmeldung ausgeben
    MsgStatus.msg(owner, "Abruf der Bestellungen und Statusänderungen abgeschlossen", status);

  }

  /**
   * Asynchronen Teil durchführen.
   *
   * @return nichts
   */
  @Override
  protected Object call() {

    // Bestelldaten herunterladen
    importer.loadOrders(this, status);

    // Käuferadressen von ebay nachladen
    SalesWindow.loadBuyerAddresses(account, this, status);
    // Results travel through the shared Status, not through a return value.
    return null;
  }


}
