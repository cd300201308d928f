/*
 * Reads and writes named settings as text rows of the SETTINGS table. USERID 0 holds global values
 * and the session id holds per-user values. Booleans are stored as "1" or "0", and Calendars as
 * ISO date text. getBoolean and getString keep a static cache of global values. put writes only
 * when the cached value differs, and removeGlobalSetting clears the cache entry along with the
 * row.
 */
package Control.database;

import Control.AppConfig;
import Control.Main;
import Tools.dates.DateShifter;
import Tools.files.NumberFormatter;
import app.actions.AppActions;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

public final class Settings
 {
	/**
	 * Shared cache of setting name to value. Entries from getBoolean are Booleans, and entries
	 * from getString may be Strings or null.
	 */
	private static HashMap cache = new HashMap();


	public static String skinSetting        = "skin";
	public static String typeSearchSetting  = "TypeSearch";
	public static String showStartUpSetting = "ShowStartUp";
	public static String sortAlphaNumSetting = "SortAlphaNum";
	public static String swissRoundsSetting = "SchweizerRunden";
	public static String ebayDisplaySetting = "ebayAnzeigen";

  public static boolean isTypeSearch()
   {
  	 if(AppConfig.isInfoMode() == true)
  	  {
  		 return false;
  	  }

  	return getBoolean(typeSearchSetting, true);
   }


  public static boolean getBoolean(String setting, boolean defaultValue)
   {
	 Object o = null;

	 // A cached Boolean wins. Otherwise the database is read, and the result, including the
	 // default used when no row exists, is cached for later calls.
	 if((o = cache.get(setting)) instanceof Boolean)
	  {
		return ((Boolean) o).booleanValue();
	  }

     boolean b = getGlobalBoolean(setting, defaultValue);

     cache.put(setting, Boolean.valueOf(b));

     return b;
   }


  public static String getString(String setting)
   {
	  if(setting == null)
	   {
		 return null;
	   }

	  Object o = null;

	  // A cached value that is neither a String nor null, such as a Boolean, is not returned. The
	  // database is read again on each such call, and the cache is not updated.
	  if((o = cache.get(setting)) instanceof String)
	   {
		 return String.valueOf(o);
	   }
	  else if(o == null)
	   {
		 String s = readSetting(setting, 0, true);

		 cache.put(setting, s);

		 return s;
	   }

	  return readSetting(setting, 0, true);
   }


	public static BigDecimal getDecimal(String setting, BigDecimal defaultValue)
	 {
		String value = null;

		if((value = getString(setting)) == null)
		 {
			return defaultValue;
		 }

		return NumberFormatter.parseBigDecimal(value, false);
	 }


  /**
   * Skips both cache and database when the cached value equals the new one, so repeated puts of
   * the same value cost no write.
   */
  public static void put(String name, Object value)
   {
	 Object cacheItem = null;

	 if((cacheItem = cache.get(name)) != null && cacheItem.equals(value) == true)
	  {
		return;
	  }

	 cache.put(name, value);

	 saveValue(name, value);
   }


  public static boolean saveValue(String name, Object value)
   {
     if(value instanceof Boolean)
      {
    	if(((Boolean) value).booleanValue())
    	 {
    		value = "1";
    	 }
        else
    	 {
    	    value = "0";
    	 }
      }
     else if(value instanceof Calendar)
      {
    	value = AppActions.formatIsoDate((Calendar) value);
      }

     return writeSetting(name, String.valueOf(value), 0);
   }


  public static void saveUserValue(String name, Object value)
   {
	 if(value instanceof Boolean)
	  {
		if(((Boolean) value).booleanValue())
		 {
		   value = "1";
		 }
	   else
		 {
		   value = "0";
		 }
	  }

	 writeSetting(name, String.valueOf(value), Main.getSessionId());
   }


  /**
   * Looks up an existing row by name and user id, with single quotes doubled. id stays -1 when no
   * row matches, and that id is what the record is set up with. Any exception is printed to
   * System.err and reported as false.
   */
  private static boolean writeSetting(String name, String value, int userId)
   {
	  QueryResult db    = Main.getCachedDatabase();
	  int         id    = -1;

	  try
	   {
	  	 DbRecord entry = new DbRecord();

	  	 db.setSql("SELECT id FROM SETTINGS WHERE NAME LIKE '" + String.valueOf(name).replace("'", "''") + "' AND USERID=" + userId);
	  	 db.executeSql();
	  	 if(db.next2() == true)
	  	  {
	  		id = db.getIntValue("id");
	  	  }

	  	 entry.setTable("SETTINGS", id);
	  	 entry.setString("NAME", name);
	  	 entry.setString("VAL", value);
	  	 entry.setInt("USERID", userId);

	  	 entry.prepare();

	  	 db.executeCommand(entry);

	  	 return true;
	   }
	  catch(Exception ex1)
	   {
	  	System.err.println(ex1);
	   }

	  return false;
   }


  public static String getStringOrDefault(String name, boolean allowNull)
  {
	return readSetting(name, 0, allowNull);
  }


  public static Calendar getCalendar(String name)
   {
	 String s = null;

	 return DateShifter.parseDate(s = readSetting(name, 0, true));
   }


  public static boolean getUserBoolean(String name, boolean dflt)
   {
	String setting = null;

	if((setting = readSetting(name, Main.getSessionId(), true)) == null)
	 {
	   return dflt;
	 }

	// Only the exact text "1" counts as true. Any other stored value, including "0" or an empty
	// string, gives false.
	if(setting.equals("1") == true)
	 {
	   return true;
	 }

	return false;
   }


  public static boolean getGlobalBoolean(String name, boolean dflt)
   {
 	String setting = null;

	if((setting = readSetting(name, 0, true)) == null)
	 {
	   return dflt;
	 }

	if(setting.equals("1") == true)
	 {
	   return true;
	 }

	return false;
   }


  public static String getUserString(String name)
  {
    return readSetting(name, Main.getSessionId(), false);
  }


  public static String getUserStringOrDefault(String name, boolean allowNull)
  {
    return readSetting(name, Main.getSessionId(), allowNull);
  }


  /**
   * Returns the VAL of the first matching row. With allowNull false, a missing row gives an empty
   * string instead of null.
   */
  private static String readSetting(String name, int userId, boolean allowNull)
  {
    QueryResult db      = Main.getCachedDatabase();
    String      setting = null;

    db.setSql("SELECT VAL FROM SETTINGS WHERE USERID=" + userId + " AND NAME = '" + String.valueOf(name).replace("'", "''") + "'");
    db.executeSql();
    if(db.next2() == true)
    {
      setting = db.getText("val");
    }

    if(setting == null && allowNull == false)
    {
    	return new String();
    }

    return setting;
  }


  public static void removeUserSetting(String name)
   {
	 deleteSetting(name, Main.getSessionId());
   }


  /**
   * Dropping the cache entry first keeps getBoolean and getString from returning the removed
   * value.
   */
  public static void removeGlobalSetting(String name)
   {
	 cache.remove(name);
	 deleteSetting(name, 0);
   }


  private static void deleteSetting(String name, int userId)
   {
     QueryResult db = Main.getCachedDatabase();

     db.setSql("DELETE FROM SETTINGS WHERE USERID=" + userId + " AND NAME = '" + String.valueOf(name).replace("'", "''") + "'");
     db.executeSql();
   }


 }
