/*
 * Static startup helpers that send System.err to an error log file, stage and swap database
 * backups, read ini and network settings, draw progress onto the splash screen, resolve the
 * locale, test whether the database host is this machine, and offer a database setup run when Java
 * and database bitness differ. State is held in static fields and filled lazily or by explicit
 * loads. loadIniFiles must run before getIniValue or getMaxDimension see any values. importBackup
 * only writes a .bck copy, which restoreBackup later moves into place.
 */
package Control;

import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.dialogs.MessageBox;
import app.actions.AppActions;
import system.global.Global;
import system.tools.TRun;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import Control.database.Settings;

public final class AppStartup
 {
	/**
	 * Raw map of ini keys to values, filled by loadIniFiles; it stays null until then, so every
	 * lookup returns null.
	 */
	private static HashMap iniValues = null;
	private static Locale locale = null;
	private static Locale defaultLocale = null;
	/**
	 * True while the locale comes from the JVM default and not from the stored "Locale" setting.
	 */
	private static boolean localeFromSystem = true;
	/**
	 * Holds the outcome of the first successful host comparison; null means not yet determined.
	 */
	private static Boolean localHostCache = null;
	private static PrintStream errorLog = null;


	/**
	 * Replaces System.err with a stream that truncates the log file (append is false), then writes
	 * product name and version as its first line. If opening the file throws, System.err is never
	 * replaced, so the failure message goes to the previous stream and errorLog stays null.
	 */
	protected static void createErrorLog()
	 {
		File file;
		
    	try
    	 {
			if((file = AppConfig.getErrorLogFile()).exists() == false)
			 {
    			file.createNewFile();
			 }
			
    		System.setErr(errorLog = new PrintStream(new FileOutputStream(file, false)));
    		System.err.println(Main.getProductInfo().getName() + " " + Main.getProductInfo().getVersion());
		 }
    	catch(IOException ex1)
    	 {
    		System.err.println("error.log konnte nicht erstellt werden");
		 }
	 }


	public static void closeErrorLog()
	 {
		if(errorLog != null)
		 {
			errorLog.close();
		 }
	 }


	/**
	 * Copies the chosen backup next to the database file with a .bck suffix and does not touch the
	 * live database. Copying is refused when the free space on the database's partition is smaller
	 * than the backup size plus the reserve.
	 */
	public static boolean importBackup(File source)
	 {
		if(source == null)
		 {
			return false;
		 }

		String filePathAndName = AppConfig.getDbFilePath();

		if(source.length() + 104857600L > new File(filePathAndName).getFreeSpace()) // min 100 MB frei lassen
		 {
			MessageBox.showError("Nicht genug freier Platz, um das Backup einzulesen.\n\n" + filePathAndName);
			return false;
		 }

		return FileTools.copyFileWithProgress(source, new File(filePathAndName + ".bck"), true, "Backup wird eingelesen...");
	 }


	/**
	 * Swaps the staged .bck file into the database path. An existing database is renamed to .old
	 * first, after any earlier .old is deleted, so exactly one previous copy is kept. Any failed
	 * delete or rename returns false and leaves later steps undone.
	 */
	public static boolean restoreBackup()
	 {
		String dbFile = AppConfig.getDbFilePath();
		File   newDb  = null;

		// without a pending backup there is nothing to restore
		if((newDb = new File(dbFile + ".bck")).isFile() == false)
		 {
			return true;
		 }

		File   oldDb = null;
		File   temp  = null;
		String path  = dbFile + ".old";

		if((oldDb = new File(dbFile)).isFile() == true)
		 {
			if((temp = new File(path)).isFile() == true && temp.delete() == false)
			 {
				return false;
			 }

			if(oldDb.renameTo(temp) == false)
			 {
				return false;
			 }
		 }

		if(newDb.renameTo(new File(dbFile)) == false)
		 {
			return false;
		 }

		return true;
	 }


	/**
	 * Reads start.ini, then passes its result into the load of "init", whose return value replaces
	 * the map. A "name" entry overrides the product name.
	 */
	public static void loadIniFiles()
	 {
		String name = "";
		File   file = null;

		file = new File(AppConfig.getUserDirPath() + "start.ini");
		iniValues = FileTools.loadProperties(file, null);

		file = new File(AppConfig.getUserDirPath() + "init");
		iniValues = FileTools.loadProperties(file, iniValues);

		if((name = getIniValue("name")) != null)
		 {
			Main.getProductInfo().setName(name);
		 }
	 }


	public static String getIniValue(String key)
	 {
		if(iniValues == null)
		 {
			return null;
		 }

		Object o = null;

		if((o = iniValues.get(key)) == null)
		 {
			return null;
		 }

		return (String) o;
	 }


	/**
	 * Reads Netzwerkversion.ini and hands its HOST, address, path, database and credential entries
	 * to AppConfig. Keys missing from the file are passed on as null. A null map from loading
	 * means the configuration is left unchanged.
	 */
	public static void loadNetworkConfig()
	 {
		File file = new File(AppConfig.getUserDirPath() + "Netzwerkversion.ini");
		HashMap m = FileTools.loadProperties(file, null);

		if(m == null)
		 {
			return;
		 }

		AppConfig.configure((String) m.get("HOST"), (String) m.get("HOST_IPV4"), (String) m.get("HOST_IPV6"), (String) m.get("PATH"), (String) m.get("DB"), (String) m.get("USER"), (String) m.get("PW"));
	 }


	public static void closeSplash()
	 {
		final SplashScreen splash = SplashScreen.getSplashScreen();

		if(splash != null)
		 {
			splash.close();
		 }
	 }


	/**
	 * Repaints the whole splash image on each call: the area is first cleared through
	 * AlphaComposite.Clear, then drawn in white in normal paint mode. The "value von max" line
	 * appears only for value > 0, and the bar only for max > 0, which keeps the divisions below
	 * from dividing by zero.
	 */
	public static void drawSplashProgress(int value, int max, String msg, String info)
	 {
		try
		 {
			final SplashScreen splash = SplashScreen.getSplashScreen();

			if(splash == null)
			 {
				return;
			 }

			Graphics2D g = splash.createGraphics();

			Dimension dim = splash.getSize();

			g.setComposite(AlphaComposite.Clear);
			g.fillRect(0, 0, dim.width, dim.height);
			g.setPaintMode();
			g.setFont(g.getFont().deriveFont(Font.BOLD));
			g.setColor(Color.WHITE);

			g.drawString(msg, 40, 200);

			if(value > 0)
			 {
				g.drawString(info + " " + value + " von " + max + " ...", 40, 215);
			 }

			if(max > 0)
			 {
				// Integer math scales the percentage to a 160-pixel bar. For example, value 3 and
				// max 10 give 30 * 160 / 100 = 48 pixels.
				int w = value * 100 / max * 160 / 100;
				g.fillRect(40 + 20, 220, w, 12);

				g.setColor(Color.WHITE);
				g.draw3DRect(40 + 20, 219, 160, 12, true);

				g.drawString((value * 100 / max) + " %", 65, 160);
			 }

			splash.update();
		 }
		catch(Exception ex1)
		 {
			ex1.printStackTrace();
		 }

		return;
	 }


	public static Locale getDefaultLocale()
	 {
		if(defaultLocale == null)
		 {
			defaultLocale = Locale.getDefault();
		 }

		return defaultLocale;
	 }


	/**
	 * Resolves the locale once and caches it. A stored "Locale" value is matched against
	 * Locale.toString() of each available locale, such as "de_DE". With no stored value, the JVM
	 * default is used and marked as coming from the system.
	 */
	public static Locale getLocale()
	 {
		if(defaultLocale == null)
		 {
			getDefaultLocale();
		 }

		if(locale == null)
		 {
			String code = null;

			if((code = Settings.getStringOrDefault("Locale", true)) != null)
			 {
				for(Locale l : Locale.getAvailableLocales())
				 {
					if(code.equals(l.toString()) == true)
					 {
						locale = l;
						localeFromSystem = false;

						return locale;
					 }
				 }
			 }
			else
			 {
				locale = Locale.getDefault();
				localeFromSystem = true;
			 }
		 }

		return locale;
	 }


	public static boolean isLocaleFromSystem()
	 {
		return localeFromSystem;
	 }


	/**
	 * Persists the choice, or removes the setting for null. Resetting the cached field to null
	 * makes the next getLocale fall back to the system default.
	 */
	public static void setLocale(Locale loc)
	 {
		if(loc == null)
		 {
			Settings.removeGlobalSetting("Locale");
		 }
		else
		 {
			Settings.saveValue("Locale", loc.toString());
		 }

		locale = loc;
	 }


	/**
	 * Uses the screen size unless max_w or max_h from the ini files is positive and smaller. On a
	 * 1920-wide screen, max_w=1280 gives 1280, while max_w=2500 or a missing key keeps 1920.
	 */
	public static Dimension getMaxDimension()
	 {
		int width  = NumberFormatter.toInt(getIniValue("max_w"));
		int height = NumberFormatter.toInt(getIniValue("max_h"));

		Dimension dim   = Toolkit.getDefaultToolkit().getScreenSize();

		if(width > 0 && width < dim.width)
		 {
			dim.width = width;
		 }

		if(height > 0 && height < dim.height)
		 {
			dim.height = height;
		 }

		return dim;
	 }


	 /**
	  * Compares the resolved IP of the database host with this machine's address. The result is
	  * cached only on success. An exception returns false without caching, so the lookup is
	  * retried on the next call.
	  */
	 public static boolean isLocalHost()
	  {
		     if( localHostCache == null)
		      {
				String host = null;

				try
				 {
					 host = AppConfig.getDbHost();
					 localHostCache = InetAddress.getByName(host).getHostAddress().equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress());
				 }
				catch(Exception ex1)
				 {
					return false;
				 }
		      }

		     return localHostCache.booleanValue();
	  }


	 /**
	  * Returns the JVM input arguments in List.toString form, such as "[-Xmx1g]".
	  */
	 public static String getJvmArguments()
	  {

			RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
			List<String> arguments = runtimeMxBean.getInputArguments();
			return  String.valueOf(arguments)  ;

	  }


	 public static void configureSystemProperties()
	  {
	     Properties sysProperties = System.getProperties();
	     System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	     sysProperties.setProperty("mail.mime.decodefilename","true");
	  }


	 /**
	  * Builds a German prompt naming the running Java bitness and the other bitness for the
	  * database. If the user confirms, it launches SetupFirebird.exe, resolved against the working
	  * directory, with the current bitness as argument. The application shuts down as soon as the
	  * process has started, without waiting for it to finish.
	  */
	 public static void showFirebirdSetupDialog()
	  {
	  	boolean is64Bit = Global.get().isJava64Bit();
	  	String  bit     = is64Bit == true ? "64" : "32";
	  	String  notBit  = is64Bit == true ? "32" : "64";
	  	StringBuilder sb = new StringBuilder();
	  	
	  	sb.append("Sie verwenden eine " + bit + "-Bit-Java-Version. ");
	  	sb.append("Die Datenbank ist jedoch f\u00fcr " + notBit + " Bit eingerichtet.\n");
	  	sb.append("Daher kann keine Datenbankverbindung aufgebaut werden.\n\n");
	  	sb.append("Soll die Datenbank jetzt f\u00fcr " + bit + "-Bit eingerichtet werden? (empfohlen)");
	  	
	  	if(AppActions.confirm("Problem mit Datenbankverbindung", sb.toString()) == false)
	  	 {
	  		return;
	  	 }

		Path path = Paths.get("SetupFirebird.exe");
		TRun run = new TRun();

		run.addArg(path);
		run.addArg(bit);

		Process proc = run.run();

		run.print();

		if(proc != null)
		 {
			Main.shutdown();
		 }
	  }
 }
