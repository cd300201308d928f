/*
 * Keeps one line item of an eBay order as a row of ebay_transactions, linked to its order row by
 * orderUuid. updateFromTransaction copies quantity, price, VAT status, site, item data, variation
 * and shipment tracking from an SDK TransactionType. The addValues and getValues overrides map the
 * fields to columns for the DbObjectUuid base. Static finders return one transaction by eBay
 * transaction id, all of an order's transactions, or just an item id for an order.
 */
package newmod.ebay;

import com.ebay.soap.eBLBaseComponents.AmountType;
import com.ebay.soap.eBLBaseComponents.ItemType;
import com.ebay.soap.eBLBaseComponents.NameValueListType;
import com.ebay.soap.eBLBaseComponents.ShipmentTrackingDetailsType;
import com.ebay.soap.eBLBaseComponents.ShippingDetailsType;
import com.ebay.soap.eBLBaseComponents.TransactionType;
import com.ebay.soap.eBLBaseComponents.VariationType;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TCal;
import system.tools.TList;
import system.tools.TString;
import Tools.files.TextBuilder;

public class EbayTransaction extends DbObjectUuid
{
	/**
	 * Uuid of the EbayOrder row this line item belongs to, stored in uuid_order.
	 */
	public UUID orderUuid;

	public String transactionId;

	public int quantity;

	public BigDecimal price;

	public String itemId;

	public String title;

	/**
	 * Multi-line text with one "Name: Value" line per variation specific, filled by
	 * updateFromTransaction.
	 */
	public String variation;

	public String sku;

	public Integer sellingManagerSalesRecord;

	public ZonedDateTime shippedTime;

	/**
	 * Carriers of all listed shipments joined with ", ", in the same order as the tracking numbers
	 * in shippingTrackingNumber.
	 */
	public String shippingCarrierUsed;

	public String shippingTrackingNumber;

	public String vatStatusCode;

	private BigDecimal vatRate;

	public String transactionSiteId;

	private ZonedDateTime mCreated;

	public ZonedDateTime mUpdated;

	private String feedbackText;

	public String feedbackRating;

	public ZonedDateTime feedbackReceived;

	public ZonedDateTime feedbackLeft;

	private Integer positionId;

	@Override
	protected String getTableName()
	{
		return "ebay_transactions";
	}

	@Override
	protected void addValues()
	{
		add( "uuid_order", orderUuid );
		add( "transaction_id", transactionId );
		add( "quantity", quantity );
		add( "price", price );
		add( "item_id", itemId );
		add( "title", title );
		add( "variation", variation );
		add( "sku", sku );
		add( "selling_manager_sales_record", sellingManagerSalesRecord );
		add( "shipped_time", shippedTime );
		add( "shipping_carrier_used", shippingCarrierUsed );
		add( "shipping_tracking_number", shippingTrackingNumber );
		add( "vat_status_code", vatStatusCode );
		add( "vat_rate", vatRate );
		add( "transaction_site_id", transactionSiteId );
		// Set to now only while still null, so a loaded object keeps its stored creation time when
		// saved again.
		if ( mCreated == null )
		{
			mCreated = ZonedDateTime.now();
		}
		add( "m_created", mCreated );
		add( "m_updated", mUpdated );
		add( "feedback_text", feedbackText );
		add( "feedback_rating", feedbackRating );
		add( "feedback_received", feedbackReceived );
		add( "feedback_left", feedbackLeft );
		add( "id_position", positionId );
	}

	@Override
	protected void getValues( Conn dbCon, Status status )
	{
		orderUuid = dbCon.resUUID( "uuid_order" );
		transactionId = dbCon.resString( "transaction_id" );
		quantity = dbCon.resInt( "quantity" );
		price = dbCon.resBigDecimal( "price" );
		itemId = dbCon.resString( "item_id" );
		title = dbCon.resString( "title" );
		variation = dbCon.resString( "variation" );
		sku = dbCon.resString( "sku" );
		sellingManagerSalesRecord = dbCon.resInteger( "selling_manager_sales_record" );
		shippedTime = dbCon.resZonedDateTimeUTC( "shipped_time" );
		shippingCarrierUsed = dbCon.resString( "shipping_carrier_used" );
		shippingTrackingNumber = dbCon.resString( "shipping_tracking_number" );
		vatStatusCode = dbCon.resString( "vat_status_code" );
		vatRate = dbCon.resBigDecimal( "vat_rate" );
		transactionSiteId = dbCon.resString( "transaction_site_id" );
		mCreated = dbCon.resZonedDateTimeUTC( "m_created" );
		mUpdated = dbCon.resZonedDateTimeUTC( "m_updated" );
		feedbackText = dbCon.resString( "feedback_text" );
		feedbackRating = dbCon.resString( "feedback_rating" );
		feedbackReceived = dbCon.resZonedDateTimeUTC( "feedback_received" );
		feedbackLeft = dbCon.resZonedDateTimeUTC( "feedback_left" );
		positionId = dbCon.resInteger( "id_position" );
	}

	/**
	 * Transaction id, quantity, price, VAT status, site id and shipped time are overwritten on
	 * each call. Item id, title and SKU take the item values with the current ones as fallback.
	 * The transaction must carry a price, a buyer with VAT status, a site id and an item, since
	 * these are read without null checks. mUpdated is set to now at the end.
	 */
	public final void updateFromTransaction( TransactionType transaction )
	{
		transactionId = transaction.getTransactionID();
		quantity = transaction.getQuantityPurchased();
		AmountType transactionPrice = transaction.getTransactionPrice();
		price = new BigDecimal( transactionPrice.getValue() );
		vatStatusCode = transaction.getBuyer().getVATStatus().name();
		transactionSiteId = transaction.getTransactionSiteID().name();

		ItemType item = transaction.getItem();
		itemId = TString.getFirstData( item.getItemID(), itemId );
		title = TString.getFirstData( item.getTitle(), title );
		sku = TString.getFirstData( item.getSKU(), sku );
		shippedTime = TCal.toZonedDateTime( transaction.getShippedTime() );

		VariationType var = transaction.getVariation();
		if ( var != null )
		{
			TextBuilder variationSb = new TextBuilder();
			// Only the first value of each specific is used. For example, a specific Color with
			// values Red and Blue adds the line "Color: Red".
			for ( NameValueListType v : var.getVariationSpecifics().getNameValueList() )
			{
				String n = v.getName();
				String sv = v.getValue( 0 );
				variationSb.appendPrefixedLine( n + ": ", sv );
			}
			variation = variationSb.toString();

		}
		// Without shipping details, the sales record, carrier and tracking fields keep their
		// current values.
		ShippingDetailsType shipping = transaction.getShippingDetails();
		if ( shipping != null )
		{
			sellingManagerSalesRecord = shipping.getSellingManagerSalesRecordNumber();
			List<String> cList = new ArrayList<>();
			List<String> tList = new ArrayList<>();
			// Both lists are filled in the same loop, so the n-th carrier and the n-th tracking
			// number belong to the same shipment.
			for ( ShipmentTrackingDetailsType tracking : shipping.getShipmentTrackingDetails() )
			{
				cList.add( tracking.getShippingCarrierUsed() );
				tList.add( tracking.getShipmentTrackingNumber() );
			}
			shippingCarrierUsed = TList.listToString( cList, ", ", true );
			shippingTrackingNumber = TList.listToString( tList, ", ", true );
		}
		mUpdated = ZonedDateTime.now();
	}

	public static EbayTransaction loadByTransactionId( String transactionId, Status status )
	{
		// An empty or null id returns null before any query is built.
		if ( TString.isEmpty( transactionId ) )
		{
			return null;
		}
		Tools.QueryBuilder query = new Tools.QueryBuilder( "ebay_transactions" );
		query.addCondition( "transaction_id", "=", transactionId );
		String sql = query.build();
		return ( EbayTransaction ) load( EbayModule.accountClass, sql, EbayTransaction.class, status );
	}

	public static ArrayList loadByOrderUuid( UUID orderUuid, Status status )
	{
		// Returns null, not an empty list, for a null uuid.
		if ( orderUuid == null )
		{
			return null;
		}
		Tools.QueryBuilder query = new Tools.QueryBuilder( "ebay_transactions" );
		query.addCondition( "uuid_order", "=", orderUuid );
		String sql = query.build();
		return loadList( EbayModule.accountClass, sql, EbayTransaction.class, status );

	}

	/**
	 * Reads item_id from one transaction of the order over its own connection. The query has no
	 * ORDER BY, so with several transactions any one of them may supply the value. Returns null
	 * when the uuid is null, no connection is available, or the order has no transactions.
	 */
	public static String getItemId( UUID orderUuid, Status status )
	{
		if ( orderUuid == null )
		{
			return null;
		}

		Conn dbCon = Dbcp.getCon( EbayModule.accountClass, status );
		if ( dbCon == null )
		{
			return null;
		}

		String sql = "SELECT FIRST 1 item_id FROM ebay_transactions"
				+ " WHERE uuid_order='" + orderUuid + "'";
		dbCon.execQuery( sql, status );

		String input = null;
		if ( dbCon.next() )
		{
			input = dbCon.resString( "item_id" );
		}
		dbCon.close();

		return input;
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append( "transactionId=" ).append( transactionId ).toString();
	}

}
