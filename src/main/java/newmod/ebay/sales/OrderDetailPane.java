/*
 * Shows one eBay transaction as a read-only form. A six-column grid is filled row by row from the
 * transaction's fields and placed in the center, with a toolbar at the top. The grid's ln() calls
 * end each visual row, so the fields between two ln() calls share one line. Editing is switched
 * off for the whole pane only after the grid is attached.
 */
package newmod.ebay.sales;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.ebay.EbayTransaction;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TFx;
import system.tools.TIcons;
import system.ui.XButton;
import system.ui.layout.xgrid.XGrid;

/**
 * Anzeigefenster für eine ebay-Transaktion in einer Bestellung.
 */
public final class OrderDetailPane extends BorderPane {

  /**
   * Anzeigefenster für eine ebay-Transaktion in einer Bestellung.
   *
   * @param tr    Transaktion
   * @param title Überschrift
   */
  public OrderDetailPane(EbayTransaction tr, String title) {

    // ----- Maske mit Daten
    XGrid grid = new XGrid(6);

    grid.separatorLn(title);
    grid.ln();

    // > Artikelbezeichnung
    TextArea txtTitle = grid.addTextArea("Bezeichnung", null, true, 3, true);
    txtTitle.setText(tr.title);
    grid.ln();

    TextArea txtVariation = grid.addTextArea("Variante", null, true, 2, true);
    txtVariation.setText(tr.variation);
    grid.ln();

    // > Transaktionen
    TextField txtTransaction = grid.addTextField("Transaction-ID", false);
    txtTransaction.setText(tr.transactionId);

    TextField txtSaleId = grid.addTextField("Datensatz-Nr.", false);
    // The sales record number is not a string, so TC.toString turns it into display text.
    txtSaleId.setText(TC.toString(tr.sellingManagerSalesRecord));
    grid.ln();

    // > ebay-Items
    TextField txtItemId = grid.addTextField("Item-ID", false);
    txtItemId.setText(tr.itemId);

    TextField txtSKU = grid.addTextField("SKU", false);
    txtSKU.setText(tr.sku);
    grid.ln();

    // > Preis / USt-Code
    TextField txtQuantity = grid.addTextField("Menge", false);
    // Quantity and price go through the same TC.toString helper with different second arguments
    // (-1 and 2), so changing either argument changes how that number is rendered.
    txtQuantity.setText(TC.toString(tr.quantity, -1));

    TextField txtPrice = grid.addTextField("Preis", false);
    txtPrice.setText(TC.toString(tr.price, 2));

    TextField txtVatStatus = grid.addTextField("USt.-Code", false);
    txtVatStatus.setText(tr.vatStatusCode);
    grid.ln();

    // > Versand
    TextField txtShipTime = grid.addTextField("Versandzeit", false);
    txtShipTime.setText(TCal.toString(tr.shippedTime));

    TextField txtCarrier = grid.addTextField("Versendet durch", true);
    txtCarrier.setText(tr.shippingCarrierUsed);
    grid.ln();

    TextField txtTrackingId = grid.addTextField("Sendungs-Nr.", true);
    txtTrackingId.setText(tr.shippingTrackingNumber);
    grid.ln();

    // > Bewertung
    grid.separatorLn("Bewertung");
    TextField txtFbRecAt = grid.addTextField("erhalten", false);
    // Both feedback timestamps use the three-argument TCal.toString overload, unlike the shipping
    // time above, so they are formatted differently from it.
    txtFbRecAt.setText(TCal.toString(tr.feedbackReceived, true, false));

    TextField txtFbRating = grid.addTextField("Bewertung", false);
    txtFbRating.setText(tr.feedbackRating);
    grid.ln();

    TextField txtFbLeftAt = grid.addTextField("abgegeben", false);
    txtFbLeftAt.setText(TCal.toString(tr.feedbackLeft, true, false));

    // > Maske platzieren, editierbare Felder markieren
    grid.setDefaultConstraints();
    setCenter(grid.getGridPane());
    // This runs after setCenter, so the grid's fields are already inside this pane when editing is
    // switched off. Calling it before attaching the grid would leave them as they were created.
    TFx.setEditable(false, this);

    // ----- Menü (TopPane)
    XButton btnShippingId = new XButton(TIcons.boxOpen, "Sendungs-Nr. setzen");
    XButton btnEbay = new XButton(TIcons.suche, "Angebot auf ebay-Webseite öffnen");
    // The toolbar is built from btnEbay alone and becomes the top region, above the grid in the
    // center.
    ToolBar tb = new ToolBar(btnEbay);
    setTop(tb);
    
    // Sendungs-Nr. setzen: noch ohne Funktion
    btnShippingId.setOnAction(event -> {
    });

    // Angebot auf ebay öffnen: noch ohne Funktion
    btnEbay.setOnAction(event -> {
      Status status = new Status();
    });

  }

}
