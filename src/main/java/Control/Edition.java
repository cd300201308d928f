/*
 * Keeps the active product edition number in a static field and maps edition ids to display names
 * per product short name ("Breeder", "Faktura", "Collector"). loadVersion and saveVersion read and
 * write the number through the "version" setting, and saveVersion first turns an entered code into
 * a number with decodeVersion. Building the list for "Collector" clears standardEdition as a side
 * effect, after which getCurrentEditionName returns null.
 */
package Control;

import Control.database.Settings;
import Tools.files.NumberFormatter;
import app.animal.AnimalRecords;
import app.modules.ComboBoxUtil;

import java.util.ArrayList;

public final class Edition
 {


  private static boolean standardEdition = true;
  private static int     version         = 0;


  public static void setVersion(int newVersion)
   {
  	 version = newVersion;
   }


  public static int getVersion()
   {
  	 return version;
   }


  public static ArrayList getEditionList()
   {
  	return editionsFor(Main.getProductInfo().getShortName());
   }


	 /**
	  * List order is the display order and ids are the stored edition numbers, so for "Faktura"
	  * the ids are deliberately not sequential. An unknown product gives an empty list, which is
	  * returned as null.
	  */
	 private static ArrayList editionsFor(String product)
	  {
		if(product == null)
		 {
			return null;
		 }

		ArrayList list = new ArrayList();

		if     (product.equals("Breeder") == true)
		 {
			list.add(new ComboBoxUtil(0, "Z\u00fcchterversion"));
			list.add(new ComboBoxUtil(1, "Halterversion"));
			list.add(new ComboBoxUtil(2, "Tierzucht Pro"));
		 }
		else if(product.equals("Faktura") == true)
		 {
			list.add(new ComboBoxUtil(0, "Standard-Version"));
			list.add(new ComboBoxUtil(1, "Kfz"));
			list.add(new ComboBoxUtil(5, "Handwerker"));
			list.add(new ComboBoxUtil(4, "Hausmeister"));
			list.add(new ComboBoxUtil(8, "Reparatur"));
			list.add(new ComboBoxUtil(6, "Geb\u00e4udereinigung"));
			list.add(new ComboBoxUtil(2, "Stapler"));
			list.add(new ComboBoxUtil(3, "Landtechnik"));
			list.add(new ComboBoxUtil(7, "Schienenfahrzeuge"));
			list.add(new ComboBoxUtil(9, "Gartenbau"));
			list.add(new ComboBoxUtil(10, "Landwirtschaft"));
		 }
		else if(product.equals("Collector") == true)
		 {
			standardEdition = false;
			list.add(new ComboBoxUtil(0, "Standard-Version"));
			list.add(new ComboBoxUtil(1, "1 Sammlung"));
		 }

		if(list.isEmpty() == true)
		 {
			return null;
		 }

		return list;
	  }


  public static String getEditionName(String product, int version)
   {
	ArrayList list = null;

	if((list = editionsFor(product)) == null)
	 {
		return null;
	 }

	for(Object o : list)
	 {
	  ComboBoxUtil cb = (ComboBoxUtil) o;

	  if(cb.id == version)
	   {
		 return cb.text;
	   }
 	 }

	return null;
   }


  /**
   * Simple equality check against the edition loaded or saved most recently.
   */
  public static boolean isVersion(int edition)
   {
  	 if(version == edition)
  	  {
  		return true;
  	  }

  	 return false;
   }
  
  
  /**
   * Looks up the display name of the current edition for the running product. It returns null if
   * the edition list has marked the product as non-standard, or if no entry has the current id.
   */
  public static String getCurrentEditionName()
   {
  	 ArrayList list = null;
  	 
  	 if(standardEdition == false)
  	  {
  		 return null;
  	  }
  	 
  	 if((list = getEditionList()) == null)
  	  {
  		 return null;
  	  }
  	 
  	 for(Object o : list)
  	  {
       ComboBoxUtil cb = (ComboBoxUtil) o;
       
       if(cb.id == version)
        {
      	 return cb.text;
      	}
  	  }
  	 
  	 return null;
   }


  /**
   * For "Breeder", a pro trial state of 1 forces edition 2 without reading the setting. Otherwise
   * the stored "version" text is converted to an int and cached.
   */
  public static int loadVersion()
   {
	int proStatus = 0;

	if(Main.getProductInfo().matchesShortName("Breeder") == true)
	 {
		if((proStatus = AnimalRecords.getProTrialState()) == 1)
		 {
			version = 2;
			return 2;
		 }
	 }

	version = NumberFormatter.toInt(Settings.getStringOrDefault("version", false));

	return version;
   }


  public static void saveVersion(String code)
  {
	int number = decodeVersion(code);

	version = number;

	Settings.saveValue("version", number);
  }


  /**
   * The code must have at least 16 characters, because the substrings are taken before the try
   * block and would otherwise throw. Characters 12 to 15 must start with "X". The rest is read as
   * hex and reduced by the byte sum of the first 12 characters. For example, a byte sum of 900
   * with "X3A6" gives 0x3A6 = 934, and 934 - 900 = 34. Results outside 0..100, or hex that does
   * not parse, give 0.
   */
  public static int decodeVersion(String code)
   {
	String name = code.substring(0, 12);
	String number = code.substring(12, 16);

	if(number.startsWith("X") == false)
	 {
		return 0;
	 }

	number = number.replaceFirst("X", "");

	int  sum = 0;

	for(byte b : name.getBytes())
	 {
		sum += b;
	 }

	try
	 {
		int version = Integer.parseInt(number, 16);

		version = version - sum;

		if(version < 0 || version > 100)
		 {
			return 0;
		 }

		return version;
	 }
	catch(Exception ex)
	 {
		return 0;
	 }
  }


 }
