/*
 * Persists one eBay seller account in the ebay_accounts table and turns it into an SDK ApiContext
 * for calls to eBay. The overridden table name, addValues and getValues map the fields to columns
 * for saving and loading through the DbObjectUuid base. The static loaders fetch rows using the
 * database configuration in EbayModule.accountClass. createApiContext first validates the stored
 * token with checkToken and only then calls buildApiContext, while the sandbox flag decides which
 * credential values and which default endpoint apply.
 */
package newmod.ebay;

import com.ebay.sdk.ApiContext;
import com.ebay.sdk.ApiCredential;

import Control.AppStartup;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.status.Status;
import system.tools.TString;

public class EbayAccount extends DbObjectUuid
{
	private String place;

	/**
	 * When true, the credential getters and buildApiContext use the sandbox values and endpoint
	 * instead of production.
	 */
	public boolean sandbox;

	@Override
	protected String getTableName()
	{
		return "ebay_accounts";
	}

	@Override
	protected void addValues()
	{
		add( "account_name", accountName );
		add( "token", token );
		add( "token_expires", tokenExpires );
		add( "place", place );
		add( "email_paypal", emailPaypal );
		add( "sandbox", sandbox );
		add( "user_id", userId );
	}

	@Override
	protected void getValues( Conn dbCon, Status status )
	{
		accountName = dbCon.resString( "account_name" );
		token = dbCon.resString( "token" );
		// Expiry is read as a UTC timestamp, which checkToken compares with the current time.
		tokenExpires = dbCon.resZonedDateTimeUTC( "token_expires" );
		place = dbCon.resString( "place" );
		emailPaypal = dbCon.resString( "email_paypal" );
		sandbox = dbCon.resBoolean( "sandbox" );
		userId = dbCon.resString( "user_id" );
	}

	public static ArrayList<EbayAccount> loadAccounts( Status status )
	{
		String sql = "SELECT * FROM ebay_accounts"
				+ " ORDER BY account_name ASC";
		return loadList( EbayModule.accountClass, sql, EbayAccount.class, status );
	}

	public String accountName;

	public String token;

	public ZonedDateTime tokenExpires;

	private String emailPaypal;

	public String userId;

	/**
	 * Reports problems through status. A missing token or a missing expiry returns false. An
	 * expiry in the past adds an error to status, but the method still returns true, so
	 * createApiContext goes on and builds the context.
	 */
	public final boolean checkToken( Status status )
	{
		if ( TString.isEmpty( token ) )
		{
			status.addError( "ebay-Anmelde-Token fehlt" );
			return false;
		}

		if ( tokenExpires == null )
		{
			status.addError( "Ablaufzeitpunkt des ebay-Anmelde-Tokens ist ungültig" );
			return false;
		}
		if ( tokenExpires.isBefore( ZonedDateTime.now() ) )
		{
			status.addError( "ebay-Anmelde-Token ist abgelaufen" );
		}
		return true;
	}

	public final String getAppId()
	{
		if ( sandbox )
		{
			return "YOUR_SANDBOX_APP_ID";
		}

		else
		{
			return "YOUR_PRODUCTION_APP_ID";
		}
	}

	public final String getDevId()
	{
		if ( sandbox )
		{
			return "YOUR_DEV_ID";
		}

		else
		{
			return "YOUR_DEV_ID";
		}
	}

	public final String getCertId()
	{
		if ( sandbox )
		{
			return "YOUR_SANDBOX_CERT_ID";
		}

		else
		{
			return "YOUR_PRODUCTION_CERT_ID";
		}
	}

	public final String getRuName()
	{
		if ( sandbox )
		{
			return "YOUR_SANDBOX_RU_NAME";
		}

		else
		{
			return "YOUR_PRODUCTION_RU_NAME";
		}
	}

	public static EbayAccount loadByUuid( UUID uuid, Status status )
	{
		// A null uuid returns null without touching the database.
		if ( uuid == null )
			return null;

		Tools.QueryBuilder query = new Tools.QueryBuilder( "ebay_accounts" );
		query.addCondition( "uuid", "=", uuid );
		String sql = query.build();
		return ( EbayAccount ) load( EbayModule.accountClass, sql, EbayAccount.class, status );
	}

	@Override
	public String toString()
	{
		return TString.concat( accountName, " / ", userId, null );
	}

	/**
	 * Returns null when checkToken returns false, with the reason already recorded in status.
	 */
	public final ApiContext createApiContext( Status status )
	{
		boolean tokenOK = checkToken( status );
		if ( !tokenOK )
		{
			return null;
		}

		ApiContext apiContext = buildApiContext();
		return apiContext;
	}

	public final ApiContext buildApiContext()
	{
		// Sets up the console appender once, before the SDK context is created.
		EbayModule.initLogging();
		ApiContext apiContext = new ApiContext();
		apiContext.setErrorLanguage( "de_DE" );

		ApiCredential apiCred = apiContext.getApiCredential();
		apiCred.seteBayToken( token );

		// The ini entry ebay_url, when present, overrides this default. For example, sandbox true
		// and no ini entry gives the sandbox endpoint.
		String serverUrl = sandbox ? "https://api.sandbox.ebay.com/wsapi" : "https://api.ebay.com/wsapi";
		apiContext.setApiServerUrl( TString.getFirstData( AppStartup.getIniValue( "ebay_url" ), serverUrl ) );

		return apiContext;
	}
}
