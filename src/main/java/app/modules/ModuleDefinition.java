/*
 * Builds a fixed registry of module presets when the class loads. The static block calls the
 * private constructor once per type number. Each call fills the name, short name, version,
 * database file, window class and title for its type, keeps the field defaults for everything it
 * leaves out, and appends itself to the shared list that getAll returns. INVOICE holds the type 0
 * entry, and the other methods read or test the preset values.
 */
package app.modules;

import Control.Edition;
import Control.Main;

import app.admin.AdminFrame;
import app.breeder.ui.BreederFrame;
import app.collector.gui.CollectorFrame;
import app.dates.ui.DateDialog;
import app.invoice.ShippingUtils;
import app.invoice.ui.InvoiceModule;
import app.keys.KeyFrame;
import app.roster.ui.RosterFrame;
import app.trainer.ui.TrainerFrame;

public final class ModuleDefinition
{
  private ShippingUtils settings = new ShippingUtils();
  private String name = "";
  private String dbFile = "SFW.FDB";
  public static final ModuleDefinition INVOICE ;
  private String wikiUrl = "https://wiki.vendor.example";
  private String videoUrl = null;
  private String shortName = null;
  private String extraUrl = null;
  private String version = "";
  private boolean visible = true;
  public Class moduleClass;
  public String title;
  public String icon = "/background/windowicon_scout.png";
  
  public boolean showInMenu = false;
  public Class startPage = null;
  public String startPageTitle = null;
  /**
   * Must stay above the static block: static initializers run in textual order, and each
   * constructor appends to this list, so moving the block above this declaration would leave the
   * list null when the first preset is added.
   */
  private static final java.util.ArrayList<ModuleDefinition> all = new java.util.ArrayList<>();
  
  static {
    INVOICE = new ModuleDefinition(0);
    new ModuleDefinition(1);
    new ModuleDefinition(11);
    new ModuleDefinition(12);
    new ModuleDefinition(14);
    new ModuleDefinition(16);
    new ModuleDefinition(17);
    new ModuleDefinition(18);
    new ModuleDefinition(100);
    new ModuleDefinition(101);
  }
  
  /**
   * Field initializers run before this body, so a case only overrides what differs. For example,
   * type 12 keeps dbFile SFW.FDB, and every case except 17 keeps the default icon. An unlisted
   * type is still registered, with those defaults and a null class and title.
   */
  private ModuleDefinition(int type)
  {
    switch (type)
    {
    case 0: 
      this.moduleClass = app.invoice.ui.InvoiceModule.class;
      Main.isEmbedded();
      
      this.title = "Faktura";
      this.name = "FakturaManager";
      this.videoUrl = "https://wiki.vendor.example/index.php/Faktura_Lernvideos";
      this.shortName = "Faktura";
      this.version = "3.6.5";
      
      this.dbFile = "SFW.FDB";
      this.wikiUrl = "https://wiki.vendor.example/index.php/Faktura";
      break;
    

    case 1: 
      this.moduleClass = RosterFrame.class;
      this.title = "Dienstplaner";
      this.dbFile = "SFW_DP.FDB";
      this.name = "Dienstplaner";
      this.shortName = "Dienstplaner";
      this.version = "0.0.1";

      break;

    case 11: 
      this.name = "SammlerScout";
      this.dbFile = "TECHNIK.FDB";
      this.shortName = "Collector";
      this.videoUrl = "https://wiki.vendor.example/index.php/Sammler_Lernvideos";
      this.version = "3.7.0";
      
      this.moduleClass = CollectorFrame.class;
      this.title = "Sammlung";
      break;
    case 12: 
      this.name = "Trainerscout";
      this.moduleClass = TrainerFrame.class;
      this.title = "Trainer";
      this.shortName = "Trainer";
      this.version = "2.4.0";
      break;

    case 14: 
      this.name = "Breeder Software";
      this.moduleClass = BreederFrame.class;
      this.title = "Tiere";
      this.shortName = "Breeder";
      this.videoUrl = "https://wiki.vendor.example/index.php/Tierzucht_Lernvideos";
      this.version = "3.2.0";
      
      break;

    case 16: 
      this.name = "Newsletter & Kontakte";
      this.shortName = "Mailer";
      this.version = "3.1.0";
      this.title = "Kalender";
      this.moduleClass = DateDialog.class;
      break;
    case 18: 
      this.name = "Schlüsselverwaltung";
      this.shortName = "Schluessel";
      this.version = "3.2.0";
      this.title = "Schlüssel";
      this.moduleClass = KeyFrame.class;
      
    


      break;
    case 17: 
      this.name = "ScoutAdmin";
      this.shortName = "ScoutAdmin";
      this.dbFile = "SFW_ADMIN.FDB";
      this.version = "3.0.0";
      this.visible = false;
      this.title = "Updateclub";
      this.moduleClass = AdminFrame.class;
      this.icon = "/background/logoRot32.png";
      break;
    
    case 100: 
      this.name = "Test";
      this.title = "Test";
      this.dbFile = "SFW_TEST.FDB";
      this.visible = false;
      this.shortName = "Test";
      this.version = "0.0.1";
      break;

    case 101: 
      this.name = "Test 2";
      this.title = "Test";
      this.dbFile = "SFW_TEST2.FDB";
      this.visible = false;
      this.shortName = "Test";
      this.version = "0.0.1";
      break;
    }
    all.add(this);
  }
  
  /**
   * Returns the shared list itself, so a caller that modifies it changes the registry for every
   * later caller.
   */
  public static java.util.List<ModuleDefinition> getAll()
  {
    return all;
  }
  
  public String getDbFile()
  {
    return this.dbFile;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  

  /**
   * Each definition creates its own ShippingUtils instance when it is constructed.
   */
  public ShippingUtils getSettings()
  {
    return this.settings;
  }
  



  public String getShortName()
  {
    return this.shortName;
  }
  
  public String getVersion() {
    return this.version;
  }
  
  /**
   * Matches case-insensitively against shortName or extraUrl. A null field does not match, because
   * equalsIgnoreCase returns false for null, but a null argument throws.
   */
  public boolean matchesShortName(String pShortName) {
    if (pShortName.equalsIgnoreCase(this.shortName)) {
      return true;
    }
    if (pShortName.equalsIgnoreCase(this.extraUrl)) {
      return true;
    }
    return false;
  }
  
  public String getWikiUrl() {
    return this.wikiUrl;
  }
  


  public boolean isVisible()
  {
    return this.visible;
  }
  
  /**
   * Faktura is accessible without conditions, and Breeder only when Edition.isVersion(2) holds;
   * every other preset returns false.
   */
  public boolean isAccessible()
  {
    if (this.shortName.equals("Faktura"))
    {
      return true;
    }
    if ((this.shortName.equals("Breeder")) && (Edition.isVersion(2)))
    {
      return true;
    }
    


    return false;
  }
  
  public String getVideoUrl() {
    return this.videoUrl;
  }
}
