/*
 * Shared setup and gatekeeping for the eBay classes: the database configuration they load from, a
 * one-time log4j console setup, and checks that decide whether the module may be used.
 * checkModuleAccess runs the license, activation and membership checks in turn and shows a message
 * for the first one that fails. It caches a successful membership result in a static flag, so
 * later calls return at once.
 */
package newmod.ebay;

import Control.Main;

import Tools.files.MembershipInfo;

import app.actions.AppActions;
import i.firebird.FirebirdDbConf;
import app.modules.ModuleAccess;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import system.tools.TMsg;

public final class EbayModule
{
	/**
	 * Passed as the database configuration to every load and connection in the eBay entity
	 * classes.
	 */
	public static Class accountClass = FirebirdDbConf.class;

	public static void initLogging()
	{
		// The guard keeps repeated calls from adding another appender to the root logger, which
		// would print each warning once per appender.
		if ( loggingConfigured )
		{
			return;
		}

		ConsoleAppender console = new ConsoleAppender(); // create appender
		// configure
		String PATTERN = "%d [%p|%c|%C{1}] %m%n";
		console.setLayout( new PatternLayout( PATTERN ) );
		// Only WARN and higher levels reach the console.
		console.setThreshold( Level.WARN );
		console.activateOptions();
		// add appender to the root logger
		Logger.getRootLogger().addAppender( console );

		loggingConfigured = true;
	}

	private static boolean loggingConfigured = false;

	private static boolean membershipVerified = false;

	public static boolean checkModuleAccess()
	{
		if ( membershipVerified )
		{
			return true;
		}

		// Outside embedded mode, access is granted without caching, so the checks run again on the
		// next call.
		if ( !Main.isEmbedded() )
		{
			return true;
		}

		if ( !AppActions.isLicensed( Main.getCachedDatabase() ) )
		{
			TMsg.info( null, null, "Das Modul ist in der Demo-Version nicht nutzbar.", null );
			return false;
		}

		// is the module activated?
		boolean moduleActiviated = isActivated();
		if ( !moduleActiviated )
		{
			TMsg.info( null, null, "Das Modul ist nicht aktiviert.", null );
			return false;
		}

		// check membership
		MembershipInfo membershipInfo = MembershipInfo.getInstance();
		int valid = 0;
		// valid is 1 for an active membership or one expired at most 14 days ago, -1 for a longer
		// expiry, and 0 when the membership is neither active nor expired. For example, 14 days
		// expired passes and 15 days fails.
		if ( membershipInfo.isActive() )
			valid = 1;
		else if ( membershipInfo.isExpired() )
		{
			long gp = membershipInfo.getDaysExpired();
			if ( gp <= 14 )
				valid = 1;
			else
				valid = -1;
		}

		if ( valid == 1 )
		{
			membershipVerified = true;
			return true;
		}
		else if ( valid < 0 )
		{
			String text1 = "Die ebay-Schnittstelle ist nur für Updateclub-Mitglieder verfügbar.\n"
					+ "Ihre Mitgliedschaft ist abgelaufen.";
			TMsg.info( null, null, text1,
					"Zur erneuten Aktivierung wenden Sie sich bitte an uns: info@vendor.example" );
			return false;
		}
		else
		{
			String text2 = "Die ebay-Schnittstelle ist nur für Updateclub-Mitglieder verfügbar.";
			TMsg.info( null, null, text2, "Sie können sich unter Extras -> Updates anmelden." );
			return false;
		}
	}

	public static boolean checkLicense()
	{
		// A failed reload is reported as an error and counts as unlicensed.
		ModuleAccess.setModuleId( 16 );
		boolean reloadOK = ModuleAccess.reloadModules();
		if ( !reloadOK )
		{
			String err = "Der Lizenz-Status konnte nicht abgerufen werden.";
			TMsg.error( null, err );
			return false;
		}
		if ( ModuleAccess.hasMailerModule() )
		{
			return true;
		}
		String err = "Sie haben keine gültige Lizenz für das Modul ebay-Schnittstelle.";
		TMsg.info( null, null, err, null );
		return false;
	}

	/**
	 * Runs the same embedded and license checks as checkModuleAccess, then reports the module
	 * state from ModuleAccess.
	 */
	public static boolean isActivated()
	{
		if ( !Main.isEmbedded() )
		{
			return true;
		}
		if ( !AppActions.isLicensed( Main.getCachedDatabase() ) )
		{
			return false;
		}
		boolean moduleActiviated = ModuleAccess.hasMailerModule();
		return moduleActiviated;
	}
}
