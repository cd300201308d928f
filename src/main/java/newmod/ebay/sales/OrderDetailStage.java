/*
 * Builds a read-only detail window for one EbayOrder. The first tab shows three grids side by
 * side: general and retrieval data, the buyer, and the delivery address with shipping. One further
 * tab follows for each transaction loaded for the order. All layout happens in onInit. The toolbar
 * only offers closing, and onOkClicked always returns true because nothing here is edited.
 */
package newmod.ebay.sales;

import java.util.ArrayList;

import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import newmod.ebay.EbayOrder;
import newmod.ebay.EbayTransaction;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TStyle;
import system.ui.XLabel;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.layout.xgrid.XGrid;

public final class OrderDetailStage extends EditStage
{

	@Override
	protected final StageSize getStageSize()
	{
		return StageSize.w1360_h720;
	}

	@Override
	protected final String getWindowTitle()
	{
		return "ebay-Verkauf";
	}

	@Override
	protected final void onInitToolBar(Object re, ToolBar toolBar)
	{
		setCloseToolBar();
	}

	@Override
	protected final boolean onOkClicked(Object re)
	{
		return true;
	}

	@Override
	protected final void onInit(Object re, BorderPane borderPane)
	{
		// All three grids are created with this same column count.
		final int COL = 2;

		// The record passed in must be an EbayOrder, otherwise this cast throws
		// ClassCastException.
		EbayOrder order = (EbayOrder)re;
		TabPane tP = new TabPane();

		XGrid mainGr;
		(mainGr = new XGrid(COL)).separatorLn("Allgemeine Daten");
		mainGr.ln();
		// The boolean passed to addTextField is false for the IDs and timestamps and true for the
		// other fields. The returned control is filled directly through setText.
		mainGr.addTextField("Order-ID",false).setText(order.orderId);
		mainGr.ln();

		// Every timestamp in this window goes through TCal.toString with the same two flags, so
		// they all share one format.
		mainGr.addTextField("Kauf-Zeitpunkt",false).setText(TCal.toString(order.createdTime,true,false));
		mainGr.ln();

		mainGr.addTextField("letzte Status-Änderung",false).setText(TCal.toString(order.lastModifiedTime,true,false));
		mainGr.ln();

		// Money values are rendered with two decimals through TC.toString, as the shipping cost is
		// below.
		mainGr.addTextField("Gesamtpreis",true).setText(TC.toString(order.total,2));
		mainGr.ln();

		mainGr.addTextField("Order-Status",true).setText(order.orderStatus);
		mainGr.ln();

		mainGr.addTextField("Checkout-Sstatus",true).setText(order.checkoutStatus);
		mainGr.ln();

		mainGr.addTextField("bezahlt",true).setText(TCal.toString(order.paidTime,true,false));
		mainGr.ln();

		mainGr.addTextField("Payment-Sstatus",true).setText(order.ebayPaymentStatus);
		mainGr.ln();

		mainGr.addTextField("Payment-Method",true).setText(order.paymentMethod);
		mainGr.ln();


		mainGr.separatorLn("Abgerufen");
		mainGr.ln();

		mainGr.addTextField("erstmalig abgerufen",false).setText(TCal.toString(order.mCreated,true,false));
		mainGr.ln();

		mainGr.addTextField("zuletzt abgerufen",false).setText(TCal.toString(order.mOrderUpdated,true,false));
		mainGr.ln();

		mainGr.addTextField("Käuferdetails abgerufen",false).setText(TCal.toString(order.mBuyerUpdated,true,false));
		mainGr.ln();

		// Each grid calls setDefaultConstraints only after its last row has been added.
		mainGr.setDefaultConstraints();


		XGrid buyGr;
		(buyGr = new XGrid(COL)).separatorLn("Käufer");

		buyGr.addTextField("ebay-Name",true).setText(order.userId);
		buyGr.ln();

		buyGr.addTextField("E-Mail",true).setText(order.email);
		buyGr.ln();

		buyGr.addTextField("E-Mail (statisch)",true).setText(order.staticAlias);
		buyGr.ln();

		buyGr.addTextField("Nachname",true).setText(order.buyerLastName);
		buyGr.ln();

		buyGr.addTextField("Vorname",true).setText(order.buyerFirstName);
		buyGr.ln();

		buyGr.addTextField("Straße",true).setText(order.buyerStreet);
		buyGr.ln();

		buyGr.addTextField("PLZ",true).setText(order.buyerPostalCode);
		buyGr.ln();

		buyGr.addTextField("Ort",true).setText(order.buyerCityName);
		buyGr.ln();

		buyGr.addTextField("Land",true).setText(order.buyerCountryCode);
		buyGr.ln();

		buyGr.setDefaultConstraints();


		XGrid delGr;
		(delGr = new XGrid(COL)).separatorLn("Liefer-Anschrift");

		delGr.addTextField("Name",true).setText(order.shippingName);
		delGr.ln();

		delGr.addTextField("Straße 1",true).setText(order.shippingStreet1);
		delGr.ln();

		delGr.addTextField("Straße 2",true).setText(order.shippingStreet2);
		delGr.ln();

		delGr.addTextField("PLZ",true).setText(order.shippingPostalCode);
		delGr.ln();

		delGr.addTextField("Ort",true).setText(order.shippingCityName);
		delGr.ln();

		delGr.addTextField("Land",true).setText(order.shippingCountryCode);
		delGr.ln();

		// A second separator inside the same grid puts the shipping section directly under the
		// delivery address.
		delGr.separatorLn("Versand");

		delGr.addTextField("gewählte Art",true).setText(order.shippingServiceSelected);
		delGr.ln();

		delGr.addTextField("Versandkosten",true).setText(TC.toString(order.shippingCost,2));
		delGr.ln();

		delGr.addTextField("Versandzeit",true).setText(TCal.toString(order.shippedTime,true,false));
		delGr.ln();

		delGr.setDefaultConstraints();

		// **********************************************
		HBox hb;
		// The three grid panes sit left to right in one HBox, with a Separator between each pair.
		hb = new HBox(mainGr.getGridPane(), new Separator(Orientation.HORIZONTAL),
				buyGr.getGridPane(), new Separator(Orientation.HORIZONTAL),
				delGr.getGridPane());

		// The tab pane is set as the center before it has any tabs. Tabs added later go into this
		// same TabPane object.
		borderPane.setCenter(tP);
		// setEditable is applied once to the whole box, after all three grids are in it, rather
		// than to each field.
		TFx.setEditable(false, hb);

		Tab tab;
		// The Order tab is always the first tab. Each tab gets the default title style and cannot
		// be closed.
		tab = new Tab("Order", hb);
		tab.setStyle(TStyle.getDefaultTitleStyle().toCss(false));
		tab.setClosable(false);
		tab.setGraphic(new XLabel(TIcons.cart));
		tP.getTabs().add(tab);

		// Nun noch die Transaktionen...!!!
		int cnt = 1;
		ArrayList<EbayTransaction> transactions;
		// Transactions are looked up by the order's uuid, not by its ebay order ID.
		transactions = EbayTransaction.loadByOrderUuid(order.uuid, status);
		// When TList.isSet rejects the list, the window keeps only the Order tab.
		if (!TList.isSet(transactions)) return;

		for (EbayTransaction trans : transactions)
		{
			// The pane heading uses cnt before it is incremented. For example, with 3 transactions
			// the first pane reads "Transaktion 1 von 3".
			OrderDetailPane pane = new OrderDetailPane(
					trans, "Transaktion "+cnt+" von "+transactions.size());

			// The post-increment gives the tab the same number as its pane heading, then advances
			// cnt for the next transaction.
			tab = new Tab("Transaktion "+(cnt++), pane);
			tab.setClosable(false);
			tab.setGraphic(new XLabel(TIcons.plusCart));
			tab.setStyle(TStyle.getDefaultTitleStyle().toCss(false));
			tP.getTabs().add(tab);
		}
	}//onInit
}//class
