/*
 * Keeps the list of module numbers this installation holds and answers membership queries on it.
 * The list is read lazily from the "Module" setting, a semicolon-separated string of numbers, into
 * a static cache. reloadModules instead fetches the list from the server URL given by
 * AppActions.vendorUrl, replaces the cache and writes it back to the setting. activateModule asks
 * the same server to enable one module and shows the result in a dialog. The mask and has...
 * methods combine hasModule results for fixed groups of numbers.
 */
package app.modules;

import Control.Main;
import Control.database.Settings;
import Tools.files.NumberFormatter;
import app.actions.AppActions;

import java.util.ArrayList;

import system.status.Status;
import system.tools.TC;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TString;
import system.tools.TUrl;
import system.ui.dialogs.MsgStatus;

public final class ModuleAccess extends DbRecord
{
  /**
   * Cached module numbers; null means not yet loaded, and the first hasModule call fills it from
   * the stored setting.
   */
  private static ArrayList modules = null;

  /** Modul, dessen Lizenz beim Hersteller-Server abgefragt wird (0 = alle) */
  private static int moduleId = 0;

  /**
   * Stays in effect for every later reloadModules call until it is set back to 0 or below.
   */
  public static void setModuleId(int id) {
    moduleId = id;
  }
  
  /**
   * Adds a fixed value for each held module from 1 to 5: 1, 2, 4, 8 and 100. With modules 1, 3 and
   * 5 the result is 1 + 4 + 100 = 105.
   */
  public static int getBasicModuleMask() {
    int activeModules = 0;
    if (hasModule(1)) {
      activeModules += 1;
    }
    if (hasModule(2)) {
      activeModules += 2;
    }
    if (hasModule(3)) {
      activeModules += 4;
    }
    if (hasModule(4)) {
      activeModules += 8;
    }
    if (hasModule(5)) {
      activeModules += 100;
    }
    return activeModules;
  }
  
  /**
   * Same scheme for modules 6 to 10, so holding 7 and 10 gives 2 + 100 = 102.
   */
  public static int getNetworkModuleMask() {
    int activeModules = 0;
    if (hasModule(6)) {
      activeModules += 1;
    }
    if (hasModule(7)) {
      activeModules += 2;
    }
    if (hasModule(8)) {
      activeModules += 4;
    }
    if (hasModule(9)) {
      activeModules += 8;
    }
    if (hasModule(10)) {
      activeModules += 100;
    }
    return activeModules;
  } 
  
  /**
   * Once the list exists it is not reread from the settings, so a later change to the stored value
   * is seen only after reloadModules replaces the list. Entries that parse to 0 or less are
   * dropped.
   */
  public static boolean hasModule(int pModuleID) {
    if (modules == null) {
      modules = new ArrayList();
      
      String val = Settings.getStringOrDefault("Module", true);
      if (val != null) {
        String[] a_module = val.split(";");
        for (String vals : a_module) {
          int z = NumberFormatter.toInt(vals);
          if (z > 0) {
            modules.add(z);
          }
        }
      }
    }
    return modules.contains(pModuleID);
  }
  
  /**
   * Returns false and leaves the cached list unchanged when no server URL is configured or the
   * response is an error. On success the list is rebuilt from the reply and saved as the new
   * setting.
   */
  public static boolean reloadModules()
  {
    String url = AppActions.vendorUrl("getModule.php");
    if (url == null) {
      return false;
    }
    String lsSerial = AppActions.getSerialNumber();
    
    TUrl mUrl = new TUrl(url);
    if (lsSerial != null) {
      mUrl.addParameter("serial", lsSerial);
    } else if ((lsSerial == null) && (!Main.isEmbedded())) {
      mUrl.addParameter("debug", "1");
    }
    if (moduleId > 0) {
      mUrl.addParameter("module", String.valueOf(moduleId));
    }
    if (!Main.isEmbedded()) {
      System.out.println(mUrl.toString());
    }
    TUrl.Response resp = mUrl.connect();
        
    if (resp.isError())
    {
      return false;
    }
    
    String val = resp.getContent();
    
    // The old list is replaced, not merged, so modules missing from the reply are no longer held.
    modules = new ArrayList();
    
    String[] a_module = val.split(";");
    for (String vals : a_module) {
      int z = TC.toInt(vals);
      if (z > 0) {
        modules.add(z);
      }
    }
    Settings.saveValue("Module", TList.listToString(modules, ";", true));    
    return true;
  }
  
  @Override
  public String toString()
  {
    int moduleId = 0;
    if (moduleId == 1) {
      return "+Mandant 1";
    }
    if (moduleId == 2) {
      return "+Mandant 2";
    }
    if (moduleId == 3) {
      return "+Mandant 4";
    }
    if (moduleId == 4) {
      return "+Mandant 8";
    }
    if (moduleId == 5) {
      return "+Mandant beliebig";
    }
    
    if (moduleId == 6) {
      return "+Netzwerk 1";
    }
    if (moduleId == 7) {
      return "+Netzwerk 2";
    }
    if (moduleId == 8) {
      return "+Netzwerk 4";
    }
    if (moduleId == 9) {
      return "+Netzwerk 8";
    }
    if (moduleId == 10) {
      return "+Netzwerk beliebig";
    }
    
    if (moduleId == 11) {
      return "Buchhaltung";
    }
    if (moduleId == 12) {
      return "Kasse";
    }
    return null;
  }
  
  public static boolean hasNetworkModule() {
    if ((!hasModule(10)) && (!hasModule(6)) && (!hasModule(7)) && (!hasModule(8)) && (!hasModule(9)))
    {
      return false;
    }
    return true;
  }
  
  public static boolean hasAccountingModule() {
    return hasModule(11);
  }
  
  public static boolean hasCashDeskModule() {
    return hasModule(12);
  }
  
  public static boolean hasMailerModule() {
    return hasModule(16);
  }
  
  public static boolean hasAnimalModule() {
    if ((!hasModule(13)) && (!hasModule(15)) && (!hasModule(14)))
    {
      return false;
    }
    return true;
  }
  
  /**
   * Success needs an OK status and content that starts with OK; anything else shows a dialog with
   * the response code and content. The cached list is not updated here, so hasModule sees the
   * module only after reloadModules.
   */
  public static boolean activateModule(int pModuleId) {
    String lsSerial = AppActions.getSerialNumber();
    String url = AppActions.vendorUrl("activateModule.php");
    if (url == null) {
      TMsg.info(null, null, "Keine Server-Adresse für die Modul-Aktivierung eingestellt.", null);
      return false;
    }
    TUrl mUrl = new TUrl(url);
    mUrl.addParameter("serial", lsSerial);
    mUrl.addParameter("module", String.valueOf(pModuleId));
    TUrl.Response resp = mUrl.connect();
    if ((resp.isOk()) && (TString.isSet(resp.getContent())) && (resp.getContent().startsWith("OK"))) {
      TMsg.info(null, null, "Das Modul wurde erfolgreich aktiviert", null);
      return true;
    }
    Status status = new Status();
    status.addError("Code: " + resp.getCode());
    status.addError(resp.getContent());
    MsgStatus.msg(null, "Fehler aufgetreten beim Aktivieren des Moduls", status);
    return false;
  }
}
