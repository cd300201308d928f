package newmod.orders;

import app.actions.AppActions;

import com.ebay.sdk.ApiContext;
import com.ebay.sdk.call.GetOrdersCall;
import com.ebay.sdk.call.GetUserCall;
import com.ebay.soap.eBLBaseComponents.AddressType;
import com.ebay.soap.eBLBaseComponents.CountryCodeType;
import com.ebay.soap.eBLBaseComponents.DetailLevelCodeType;
import com.ebay.soap.eBLBaseComponents.GetOrdersResponseType;
import com.ebay.soap.eBLBaseComponents.OrderIDArrayType;
import com.ebay.soap.eBLBaseComponents.OrderStatusCodeType;
import com.ebay.soap.eBLBaseComponents.OrderType;
import com.ebay.soap.eBLBaseComponents.PaginationType;
import com.ebay.soap.eBLBaseComponents.TradingRoleCodeType;
import com.ebay.soap.eBLBaseComponents.TransactionType;
import com.ebay.soap.eBLBaseComponents.UserType;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;

import newmod.ebay.EbayAccount;
import newmod.ebay.EbayModule;
import newmod.ebay.EbayOrder;
import newmod.ebay.EbayTransaction;

import system.status.Status;
import system.status.StatusItem;
import system.tools.TCal;
import system.tools.TString;
import system.ui.wait.WaitTask;

/**
 * Collects optional order ids and time ranges, then pages through one GetOrders call. Each order
 * and its transactions are stored in the database.
 */
public final class OrderLoader {
	/**
	 * Ids are kept in insertion order. Duplicates are not removed.
	 */
	private final ArrayList orderIds = new ArrayList();
	private ZonedDateTime createTimeFrom, createTimeTo;
	private ZonedDateTime modTimeFrom, modTimeTo;
	
	private final EbayAccount account;

	/**
	 * Instanz dieser Klasse erzeugen
	 *
	 * @param account EbayAccount
	 */
	public OrderLoader(final EbayAccount account) {
		super();
		this.account = account;
	}

	/**
	 * Zeitbereich innerhalb dem die Bestellungen erstellt wurden (optional)
	 *
	 * @param from Start
	 * @param to Ende
	 */
	public final void setCreateTimeRange(final ZonedDateTime from, final ZonedDateTime to) {
		createTimeFrom = from;
		createTimeTo = to;
	}

	/**
	 * Zeitbereich innerhalb dem die Bestellungen geändert wurden (optional)
	 *
	 * @param from Start
	 * @param to Ende
	 */
	public final void setModTimeRange(final ZonedDateTime from, final ZonedDateTime to) {
		modTimeFrom = from;
		modTimeTo = to;
	}

	/**
	 * OrderId zum direkten laden
	 *
	 * @param orderId OrderId
	 */
	public final void addOrderId(final String orderId) {
		orderIds.add(orderId);
	}

	/**
	 * Orders von Ebay laden
	 *
	 * @param wt Fortschrittsanzeige
	 * @param stm Status
	 * @return false ohne Account oder Verbindung
	 */
	public final boolean loadOrders(final WaitTask wt, final Status stm) {
		// Returns false only when there is no account or no connection. Errors during fetching are
		// reported in stm, but the method still returns true.
		if (account == null) {
			return false;
		}
		final ApiContext connection = account.createApiContext(stm);
		if (connection == null) {
			return false;
		}
		final GetOrdersCall getOrdersCall = new GetOrdersCall(connection);
		getOrdersCall.setDetailLevel(new DetailLevelCodeType[] {DetailLevelCodeType.RETURN_ALL});
		
		final int oiaCount = orderIds.size();
		// An id filter is set only when ids were added. Otherwise only status, role and the time
		// ranges restrict the result.
		if (oiaCount > 0) {
			final String[] orderIdStrings = new String[oiaCount];
			orderIds.toArray(orderIdStrings);
			final OrderIDArrayType orderIdArray = new OrderIDArrayType();
			orderIdArray.setOrderID(orderIdStrings);
			getOrdersCall.setOrderIDArray(orderIdArray);
		}
		
		getOrdersCall.setOrderStatus(OrderStatusCodeType.ALL);
		getOrdersCall.setOrderRole(TradingRoleCodeType.SELLER);
		
		// Each bound is applied only if it is set, so either end of either range may stay open.
		Calendar tmpCal = TCal.toCalendar(createTimeFrom);
		if (tmpCal != null) {
			getOrdersCall.setCreateTimeFrom(tmpCal);
		}
		tmpCal = TCal.toCalendar(createTimeTo);
		if (tmpCal != null) {
			getOrdersCall.setCreateTimeTo(tmpCal);
		}
		tmpCal = TCal.toCalendar(modTimeFrom);
		if (tmpCal != null) {
			getOrdersCall.setModTimeFrom(tmpCal);
		}
		tmpCal = TCal.toCalendar(modTimeTo);
		if (tmpCal != null) {
			getOrdersCall.setModTimeTo(tmpCal);
		}
		fetchOrders(getOrdersCall, wt, stm);
		return true;
	}
	
	/**
	 * Datenpakete von Ebay nachladen und updaten bzw. neue Bestellungen importieren
	 *
	 * @param getOrdersCall Methode zum laden von Ebay übergeben
	 * @param wt Fortschrittsanzeige
	 * @param stm Status
	 * @return Erfolg
	 */
	private boolean fetchOrders(final GetOrdersCall getOrdersCall, final WaitTask wt, final Status stm) {
		boolean ok = false;
		// Read once per fetch. A lookup error stops before any request is sent.
		final ZonedDateTime firstCreatedTime = EbayOrder.getFirstCreatedTime(account.uuid, stm);
		if (stm.hasErrors()) {
			return false;
		}
		try {
			boolean hasMoreOrders = true;
			int countOrders = 0, pageNumber = 0;
			while (hasMoreOrders) {
				if (pageNumber > 1) {
					if (wt != null) {
						wt.updateMessage("Nächster Block wird abgerufen (Block " + pageNumber + ")");
						wt.updateProgress(0, 0);
					}
				} else {
					if (wt != null) {
						wt.updateMessage("Bestellungen werden abgerufen");
						wt.updateProgress(0, 0);
					}
				}
				pageNumber += 1;
				final PaginationType pagination = new PaginationType();
				pagination.setPageNumber(pageNumber);
				// Pages are numbered from 1 with 100 orders each. Requests continue while the
				// response reports more orders.
				pagination.setEntriesPerPage(100);
				getOrdersCall.setPagination(pagination);
				final OrderType[] orders = getOrdersCall.getOrders();
				final GetOrdersResponseType response = (GetOrdersResponseType) getOrdersCall.getResponseObject();
				hasMoreOrders = response.isHasMoreOrders();
				// This count is per page, not a running total.
				countOrders = orders.length;
				stm.addInfo("Verkaufsdaten abgerufen: " + countOrders);
				System.out.println("Anzahl Orders: " + countOrders);
				int execOrder = 0;
				for (final OrderType order : orders) {
					if (wt != null) {
						// Cancelling returns at once. Orders already imported from earlier pages
						// and from this page stay saved.
						if (wt.isCancelled()) {
							return false;
						}
						wt.updateProgress(++execOrder, countOrders);
						wt.updateMessage("Bestellung wird verarbeitet (" + execOrder + " von " + orders.length + ")");
					}
					importOrder(order, firstCreatedTime, account, stm);
				}
				// ok becomes true after the first fully processed page. An exception on a later
				// page adds an error to stm but still returns true.
				ok = true;
			}
		} catch (final Exception ex) {
			stm.addError(new StatusItem(null, "exception at GetOrders-Call", null, ex));
			ex.printStackTrace();
		}
		// Also reached after a caught exception.
		AppActions.closeCall(getOrdersCall);
		return ok;
	}
	
	/**
	 * Eine Bestellung und alle zugehörigen Transactions importieren oder updaten
	 *
	 * @param eorder Ebay-Order-Objekt
	 * @param firstCreatedTime ältere Bestellungen werden übersprungen
	 * @param account EbayAccount
	 * @param stm Status
	 * @return Erfolg
	 */
	private boolean importOrder(final OrderType eorder, final ZonedDateTime firstCreatedTime, final EbayAccount account, final Status stm) {
		final String orderId = eorder.getOrderID();
		// stm may already hold errors from earlier orders. Only an error added by this lookup
		// stops this order.
		final boolean hadErrors = stm.hasErrors();
		EbayOrder order = EbayOrder.loadByOrderId(orderId, stm);
		if (!hadErrors && stm.hasErrors()) {
			return false;
		}
		final boolean updateOrder = order != null;
		if (!updateOrder) {
			order = new EbayOrder();
			order.accountUuid = account.uuid;
			order.orderId = orderId;
		}
		// Applied before the date checks because createdTime is taken from eorder.
		order.updateFromOrder(eorder);
		// A null firstCreatedTime means no lower limit. An order created exactly at that instant
		// is kept because isAfter is strict.
		if ((firstCreatedTime != null) && firstCreatedTime.isAfter(order.createdTime)) {
			stm.addWarning(new StatusItem("Bestellung überspringen von " + order.userId, "Bestellzeit liegt vor " + TCal.toString(firstCreatedTime, true, false)));
			return false;
		}
		// Bestellungen vor dem 19.06.2018 werden nicht übernommen
		if (order.createdTime.toLocalDate().isBefore(LocalDate.of(2018, 6, 19))) {
			stm.addWarning("skip old order from " + order.userId);
			return false;
		}
		boolean ok = true;
		// The order is saved before its transactions, which are linked through order.uuid.
		if (!order.save(EbayModule.accountClass, stm)) {
			stm.addError(new StatusItem("EbayVerkauf konnte nicht gespeichert werden", orderId));
			return false;
		}
		// A failing transaction does not stop the others. The order stays saved, but the result
		// becomes false.
		for (final TransactionType et : eorder.getTransactionArray().getTransaction()) {
			final boolean hadTransErrors = stm.hasErrors();
			EbayTransaction trans = EbayTransaction.loadByTransactionId(et.getTransactionID(), stm);
			if (!hadTransErrors && stm.hasErrors()) {
				ok = false;
			} else {
				if (trans == null) {
					trans = new EbayTransaction();
					// The order link is set only on new transactions. Existing ones keep their
					// stored orderUuid.
					trans.orderUuid = order.uuid;
				}
				trans.updateFromTransaction(et);
				if (!trans.save(EbayModule.accountClass, stm)) {
					ok = false;
				}
			}
		}
		if (ok) {
			if (updateOrder) {
				stm.addInfo("Bestellung aktualisiert: " + order.userId);
			} else {
				stm.addInfo("Bestellung angelegt: " + order.userId);
			}
		}
		return ok;
	}
	
	/**
	 * Versuchen die Kundenanschrift von Ebay nachzuladen
	 *
	 * @param account EbayAccount
	 * @param order EbayOrder
	 * @param stm Status
	 * @return Erfolg
	 */
	public static boolean loadBuyerInfo(final EbayAccount account, final EbayOrder order, final Status stm) {
		// A null account or null order returns false without writing to stm.
		if ((account != null) && (order != null)) {
			// GetUser is sent with both the buyer's userId and an item id taken from the order's
			// stored transactions.
			final String itemId = EbayTransaction.getItemId(order.uuid, stm);
			if (stm.hasErrors()) {
				return false;
			}
			if (TString.isEmpty(itemId)) {
				stm.addError("itemId for getUserCall missing");
				return false;
			}
			final ApiContext connection = account.createApiContext(stm);
			if (connection == null) {
				return false;
			}
			final GetUserCall getUserCall = new GetUserCall(connection);
			getUserCall.setDetailLevel(new DetailLevelCodeType[] {DetailLevelCodeType.RETURN_ALL});
			getUserCall.setUserID(order.userId);
			getUserCall.setItemID(itemId);
			boolean ok = false;
			try {
				final UserType user = getUserCall.getUser();
				if (user != null) {
					// For each buyer field, the value from ebay is passed first and the stored
					// value second to getFirstData.
					order.buyerLastName    = TString.getFirstData(user.getUserLastName(), order.buyerLastName);
					order.buyerFirstName   = TString.getFirstData(user.getUserFirstName(), order.buyerFirstName);
					
					final AddressType address = user.getRegistrationAddress();
					if (address != null) {
						order.buyerStreet      = TString.getFirstData(address.getStreet(), order.buyerStreet);
						order.buyerPostalCode  = TString.getFirstData(address.getPostalCode(), order.buyerPostalCode);
						order.buyerCityName    = TString.getFirstData(address.getCityName(), order.buyerCityName);
						final CountryCodeType country = address.getCountry();
						if (country != null) {
							order.buyerCountryCode = TString.getFirstData(country.name(), order.buyerCountryCode);
						}
					}
					// The timestamp is set only when ebay returned a user.
					order.mBuyerUpdated = ZonedDateTime.now();
				}
				// The order is saved even when no user came back. The result depends only on this
				// save.
				if (order.save(EbayModule.accountClass, stm)) {
					ok = true;
				}
			} catch (final Exception ex) {
				System.err.println(ex);
			}
			AppActions.closeCall(getUserCall);
			return ok;
		}
		return false;
	}

}
