/*
 * Keeps one eBay order as a row of ebay_orders, linked to its account by accountUuid.
 * updateFromOrder copies buyer, shipping, amounts, status and times from an SDK OrderType into the
 * fields. Saving through the DbObjectUuid base writes them via addValues, and getValues reads them
 * back. Static finders load single orders by uuid or eBay order id, list orders still waiting for
 * a buyer update, and query the oldest creation time and newest modification time of an account's
 * orders. mCreated and mOrderUpdated hold local times set by this code, separate from the times
 * eBay reports.
 */
package newmod.ebay;

import com.ebay.soap.eBLBaseComponents.AddressType;
import com.ebay.soap.eBLBaseComponents.AmountType;
import com.ebay.soap.eBLBaseComponents.CheckoutStatusType;
import com.ebay.soap.eBLBaseComponents.CountryCodeType;
import com.ebay.soap.eBLBaseComponents.OrderType;
import com.ebay.soap.eBLBaseComponents.ShippingServiceOptionsType;
import com.ebay.soap.eBLBaseComponents.TransactionType;
import com.ebay.soap.eBLBaseComponents.UserType;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.db.Dbcp;
import system.tools.TDatabase;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TString;

public class EbayOrder extends DbObjectUuid
{
	/**
	 * Uuid of the owning EbayAccount row, stored in uuid_account and used by the per-account time
	 * queries.
	 */
	public UUID accountUuid;

	public String orderId;

	public String orderStatus;

	public String checkoutStatus;

	public String ebayPaymentStatus;

	public String userId;

	public String email;

	public String staticAlias;

	public String buyerLastName;

	public String buyerFirstName;

	public String buyerStreet;

	public String buyerPostalCode;

	public String buyerCityName;

	public String buyerCountryCode;

	public String shippingName;

	public String shippingStreet1;

	public String shippingStreet2;

	public String shippingPostalCode;

	public String shippingCityName;

	public String shippingCountryCode;

	public String shippingServiceSelected;

	/**
	 * Stays unchanged when the order has no selected shipping service, and is zero when the
	 * service has no cost amount.
	 */
	public BigDecimal shippingCost;

	public ZonedDateTime createdTime;

	public ZonedDateTime lastModifiedTime;

	public BigDecimal total;

	public ZonedDateTime paidTime;

	public BigDecimal amountPaid;

	private String currency;

	public String paymentMethod;

	public ZonedDateTime shippedTime;

	public ZonedDateTime mCreated;

	public ZonedDateTime mOrderUpdated;

	public ZonedDateTime mBuyerUpdated;

	private ZonedDateTime mInvoiceCreated;

	public Integer invoiceId;

	@Override
	protected String getTableName()
	{
		return "ebay_orders";
	}

	@Override
	protected void addValues()
	{
		add( "uuid_account", accountUuid );
		add( "order_id", orderId );
		add( "order_status", orderStatus );
		add( "checkout_status", checkoutStatus );
		add( "ebay_payment_status", ebayPaymentStatus );
		add( "user_id", userId );
		add( "email", email );
		add( "static_alias", staticAlias );
		add( "buyer_last_name", buyerLastName );
		add( "buyer_first_name", buyerFirstName );
		add( "buyer_street", buyerStreet );
		add( "buyer_postal_code", buyerPostalCode );
		add( "buyer_city_name", buyerCityName );
		add( "buyer_country_code", buyerCountryCode );
		add( "shipping_name", shippingName );
		add( "shipping_street_1", shippingStreet1 );
		add( "shipping_street_2", shippingStreet2 );
		add( "shipping_postal_code", shippingPostalCode );
		add( "shipping_city_name", shippingCityName );
		add( "shipping_country_code", shippingCountryCode );
		add( "shipping_service_selected", shippingServiceSelected );
		add( "shipping_cost", shippingCost );
		add( "created_time", createdTime );
		add( "last_modified_time", lastModifiedTime );
		add( "total", total );
		add( "paid_time", paidTime );
		add( "amount_paid", amountPaid );
		add( "currency", currency );
		add( "payment_method", paymentMethod );
		add( "shipped_time", shippedTime );
		// mCreated is filled only when still null. An object loaded from the database already
		// carries its stored value, so saving it again keeps the original creation time.
		if ( mCreated == null )
		{
			mCreated = ZonedDateTime.now();
		}
		add( "m_created", mCreated );
		add( "m_order_updated", mOrderUpdated );
		add( "m_buyer_updated", mBuyerUpdated );
		add( "m_invoice_created", mInvoiceCreated );
		add( "id_rechnung", invoiceId );
	}

	@Override
	protected void getValues( Conn dbCon, Status status )
	{
		accountUuid = dbCon.resUUID( "uuid_account" );
		orderId = dbCon.resString( "order_id" );
		orderStatus = dbCon.resString( "order_status" );
		checkoutStatus = dbCon.resString( "checkout_status" );
		ebayPaymentStatus = dbCon.resString( "ebay_payment_status" );
		userId = dbCon.resString( "user_id" );
		email = dbCon.resString( "email" );
		staticAlias = dbCon.resString( "static_alias" );

		buyerLastName = dbCon.resString( "buyer_last_name" );
		buyerFirstName = dbCon.resString( "buyer_first_name" );
		buyerStreet = dbCon.resString( "buyer_street" );
		buyerPostalCode = dbCon.resString( "buyer_postal_code" );
		buyerCityName = dbCon.resString( "buyer_city_name" );
		buyerCountryCode = dbCon.resString( "buyer_country_code" );

		shippingName = dbCon.resString( "shipping_name" );
		shippingStreet1 = dbCon.resString( "shipping_street_1" );
		shippingStreet2 = dbCon.resString( "shipping_street_2" );
		shippingPostalCode = dbCon.resString( "shipping_postal_code" );
		shippingCityName = dbCon.resString( "shipping_city_name" );
		shippingCountryCode = dbCon.resString( "shipping_country_code" );
		shippingServiceSelected = dbCon.resString( "shipping_service_selected" );
		shippingCost = dbCon.resBigDecimal( "shipping_cost" );

		createdTime = dbCon.resZonedDateTimeUTC( "created_time" );
		lastModifiedTime = dbCon.resZonedDateTimeUTC( "last_modified_time" );
		total = dbCon.resBigDecimal( "total" );
		paidTime = dbCon.resZonedDateTimeUTC( "paid_time" );
		amountPaid = dbCon.resBigDecimal( "amount_paid" );
		currency = dbCon.resString( "currency" );
		paymentMethod = dbCon.resString( "payment_method" );
		shippedTime = dbCon.resZonedDateTimeUTC( "shipped_time" );

		mCreated = dbCon.resZonedDateTimeUTC( "m_created" );
		mOrderUpdated = dbCon.resZonedDateTimeUTC( "m_order_updated" );
		mBuyerUpdated = dbCon.resZonedDateTimeUTC( "m_buyer_updated" );
		mInvoiceCreated = dbCon.resZonedDateTimeUTC( "m_invoice_created" );
		invoiceId = dbCon.resInteger( "id_rechnung" );
	}

	/**
	 * Overwrites order id, order status, the creation, paid and shipped times, the amounts and the
	 * checkout fields outright. For text fields such as user id, email, alias and address, the
	 * current value is passed to getFirstData as fallback. Buyer data comes from the first
	 * transaction only. Total, amount paid and checkout status are read without null checks, so
	 * the order must carry them. mOrderUpdated is set to now at the end.
	 */
	public final void updateFromOrder( OrderType order )
	{
		orderId = order.getOrderID();
		userId = TString.getFirstData( order.getBuyerUserID(), userId );
		createdTime = TCal.toZonedDateTime( order.getCreatedTime() );
		paidTime = TCal.toZonedDateTime( order.getPaidTime() );
		orderStatus = order.getOrderStatus().name();

		TransactionType transaction = order.getTransactionArray().getTransaction( 0 );

		UserType buyer = transaction.getBuyer();
		String buyerEmail = buyer.getEmail();
		// An email or alias without an @ is set to null before getFirstData is called, so only the
		// current value is left to choose from.
		if ( !TString.containsIgnoreCase( buyerEmail, "@" ) )
		{
			buyerEmail = null;
		}
		this.email = TString.getFirstData( buyerEmail, email );
		String buyerStaticAlias = buyer.getStaticAlias();
		if ( !TString.containsIgnoreCase( buyerStaticAlias, "@" ) )
		{
			buyerStaticAlias = null;
		}
		this.staticAlias = TString.getFirstData( buyerStaticAlias, staticAlias );

		// Without a shipping address, all shipping fields keep their current values. A missing
		// country leaves only shippingCountryCode as it was.
		AddressType shippingAddress = order.getShippingAddress();
		if ( shippingAddress != null )
		{
			shippingName = TString.getFirstData( shippingAddress.getName(), shippingName );
			shippingStreet1 = TString.getFirstData( shippingAddress.getStreet1(), shippingStreet1 );
			shippingStreet2 = TString.getFirstData( shippingAddress.getStreet2(), shippingStreet2 );
			shippingPostalCode = TString.getFirstData( shippingAddress.getPostalCode(), shippingPostalCode );
			shippingCityName = TString.getFirstData( shippingAddress.getCityName(), shippingCityName );
			CountryCodeType shippingCountry = shippingAddress.getCountry();
			if ( shippingCountry != null )
			{
				shippingCountryCode = TString.getFirstData( shippingCountry.name(), shippingCountryCode );
			}
		}

		// Names come from the buyer of the first transaction, and email is chosen again from the
		// already filtered buyerEmail.
		UserType payment_buyer = transaction.getBuyer();
		if ( payment_buyer != null )
		{
			buyerLastName = TString.getFirstData( payment_buyer.getUserLastName(), buyerLastName );
			buyerFirstName = TString.getFirstData( payment_buyer.getUserFirstName(), buyerFirstName );
			email = TString.getFirstData( buyerEmail, email );
		}

		shippedTime = TCal.toZonedDateTime( order.getShippedTime() );

		ShippingServiceOptionsType shipping = order.getShippingServiceSelected();
		// If no service is selected, shippingCost and shippingServiceSelected stay untouched. A
		// service without a cost amount sets the cost to zero.
		if ( shipping != null )
		{
			AmountType cost = shipping.getShippingServiceCost();
			if ( cost == null )
			{
				shippingCost = BigDecimal.ZERO;
			}
			else
			{
				double v = cost.getValue();
				shippingCost = new BigDecimal( v );
			}
			shippingServiceSelected = shipping.getShippingService();
		}

		AmountType ordertotal = order.getTotal();
		total = new BigDecimal( ordertotal.getValue() );
		amountPaid = new BigDecimal( order.getAmountPaid().getValue() );
		// Currency comes from the total's currency id and is stored as the enum name.
		currency = order.getTotal().getCurrencyID().name();

		// The checkout block supplies the last modified time and the three status strings, each
		// stored as an enum name.
		CheckoutStatusType checkout = order.getCheckoutStatus();
		lastModifiedTime = TCal.toZonedDateTime( checkout.getLastModifiedTime() );
		checkoutStatus = checkout.getStatus().name();
		ebayPaymentStatus = checkout.getEBayPaymentStatus().name();
		paymentMethod = checkout.getPaymentMethod().name();

		mOrderUpdated = ZonedDateTime.now();
	}

	public static EbayOrder loadByUuid( UUID uuid, Status status )
	{
		// A null uuid returns null without a query. Otherwise the uuid text is escaped before it
		// goes into the quoted WHERE clause.
		if ( uuid == null )
		{
			return null;
		}
		String uuidString = TC.toString( uuid );
		uuidString = TDatabase.escape( uuidString );

		String sql = "SELECT * FROM ebay_orders"
				+ " WHERE uuid='" + uuidString + "'";
		return ( EbayOrder ) load( EbayModule.accountClass, sql, EbayOrder.class, status );
	}

	public static EbayOrder loadByOrderId( String orderId, Status status )
	{
		// An empty or null order id returns null. Otherwise the escaped id is matched exactly.
		if ( TString.isEmpty( orderId ) )
		{
			return null;
		}
		orderId = TDatabase.escape( orderId );

		String sql = "SELECT * FROM ebay_orders"
				+ " WHERE order_id='" + orderId + "'";
		return ( EbayOrder ) load( EbayModule.accountClass, sql, EbayOrder.class, status );
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append( "orderId=" ).append( orderId ).append( " " ).append( userId ).append( " " )
				.append( TCal.toString( createdTime, true, false ) ).toString();
	}

	/**
	 * Lists orders whose buyer has not been updated yet and that were created less than 30 days
	 * ago. For example, an order created 10 days ago gives created_time plus 30 days, which is 20
	 * days in the future and later than today, so it is included. An order created 31 days ago is
	 * not.
	 */
	public static ArrayList loadPendingBuyerUpdates( Status status )
	{
		String sql = "SELECT * FROM ebay_orders"
				+ " WHERE m_buyer_updated IS NULL"
				+ " AND dateadd( 30 day to created_time) > current_date";
		return loadList( EbayModule.accountClass, sql, EbayOrder.class, status );
	}

	/**
	 * Gibt die letzte Änderungszeit dieses Accounts zurück
	 */
	public static ZonedDateTime getLastModifiedTime( UUID accUuid, Status status )
	{
		// Returns null for a null uuid, when no connection is available, or when the account has
		// no orders. Otherwise it returns the newest last_modified_time, taken from the first row
		// of a descending sort limited by FIRST 1.
		if ( accUuid == null )
		{
			return null;
		}
		String sql =
				"SELECT FIRST 1"
						+ " last_modified_time FROM ebay_orders"
						+ " WHERE uuid_account='" + accUuid + "'"
						+ " ORDER BY last_modified_time DESC";
		// Opens its own pooled connection instead of using the load helpers, and closes it after
		// reading at most one row.
		Conn dbCon = Dbcp.getCon( EbayModule.accountClass, status );
		if ( dbCon == null )
		{
			return null;
		}
		dbCon.execQuery( sql, status );
		ZonedDateTime lastModified = null;
		if ( dbCon.next() )
		{
			lastModified = dbCon.resZonedDateTimeUTC( "last_modified_time" );
		}
		dbCon.close();
		return lastModified;
	}

	/**
	 * Mirrors getLastModifiedTime: an ascending sort with FIRST 1 yields the account's oldest
	 * created_time, or null when there is none.
	 */
	public static ZonedDateTime getFirstCreatedTime( UUID accUuid, Status status )
	{
		if ( accUuid == null )
		{
			return null;
		}

		String sql = "SELECT FIRST 1 "
				+ "created_time FROM ebay_orders"
				+ " WHERE uuid_account='" + accUuid + "'"
				+ " ORDER BY created_time ASC";

		Conn dbCon = Dbcp.getCon( EbayModule.accountClass, status );
		if ( dbCon == null )
		{
			return null;
		}
		dbCon.execQuery( sql, status );

		ZonedDateTime firstCreated = null;
		if ( dbCon.next() )
		{
			firstCreated = dbCon.resZonedDateTimeUTC( "created_time" );
		}

		dbCon.close();
		return firstCreated;
	}
}
