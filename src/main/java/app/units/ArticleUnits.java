/*
 * Groups several static helpers. There is a fixed table mapping unit numbers to German labels,
 * with a reverse lookup and a picker list built from it. Other helpers read, write and delete the
 * component rows of article groups in R_ARTIKEL_GRUPPIERUNG and sum their purchase or selling
 * prices, with or without VAT. Some look up user_account rows by id or name. An instance holds one
 * user id and answers read and write checks from that user's user_access rows.
 */
package app.units;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;
import Tools.dialogs.SelectionDialog;

import app.invoice.ShippingUtils;
import app.model.Article;
import app.modules.ComboBoxUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import system.tools.TDatabase;
import system.tools.TList;

public class ArticleUnits
{
  /**
   * Returned by canRead and canWrite for any stored right other than 0, readLevel and writeLevel.
   */
  private boolean defaultAccess = true;
  private int userId = 0;
  private int flags = 0;
  private int readLevel = 1;
  private int writeLevel = 2;
  
  /**
   * Scans unit numbers from 0 until getUnitName returns null, comparing case-insensitively, so
   * 'KG' yields 4. An unknown name is next looked up in unitIdsByName; failing that, the user
   * picks a replacement from the sorted unit list. The choice is remembered under the exact name
   * given, so 'Box' and 'box' each prompt once.
   */
  public static int getUnitId(String pUnitName) {
    if ((pUnitName == null) || (pUnitName.isEmpty())) {
      return 0;
    }
    String unitName = null;
    int unitNumber = 0;
    do {
      unitName = getUnitName(unitNumber, false);
      if ((unitName != null) && (unitName.toLowerCase().equals(pUnitName.toLowerCase()))) {
        return unitNumber;
      }
      unitNumber++;
    } while (unitName != null);
    if (unitIdsByName == null) {
      unitIdsByName = new HashMap();
    }
    Object o = unitIdsByName.get(pUnitName);
    if (o != null) {
      return ((Integer)o).intValue();
    }
    String msg = "Die Einheit '" + pUnitName + "' ist unbekannt.";
    ComboBoxUtil cp = (ComboBoxUtil)SelectionDialog.select(getUnitList(true), msg, "Welche Einheit soll stattdessen verwendet werden?");
    unitIdsByName.put(pUnitName, Integer.valueOf(cp.id));
    int newId = cp.id;
    return newId;
  }
  
  /**
   * Maps each component article id to its quantity, in order of first appearance by row ID.
   * Repeated rows for one article are summed, so rows (7, 2) and (7, 3) give 7 → 5.
   */
  public static LinkedHashMap loadArticleGroupItems(int pArticleGroupId)
  {
    QueryResult query = Main.getCachedDatabase();
    query.runStatement("SELECT ID_TEILARTIKEL, MENGE FROM R_ARTIKEL_GRUPPIERUNG WHERE ID_GRUPPENARTIKEL=" + pArticleGroupId + " ORDER BY ID ASC");
    LinkedHashMap items = new LinkedHashMap();
    while (query.next2()) {
      int articleId = query.getIntValue("ID_TEILARTIKEL");
      BigDecimal amount = query.getBigDecimal("MENGE");
      BigDecimal existingAmount = (BigDecimal)items.get(articleId);
      if (existingAmount != null) {
        amount = amount.add(existingAmount);
      }
      items.put(articleId, amount);
    }
    return items;
  }
  
  public static void saveArticleGroupItem(int pArticleGroupId, int pArticleId, BigDecimal pAmount)
  {
    // Writes nothing for a group containing itself, for a zero id, or for a null or zero quantity.
    if ((pArticleGroupId == pArticleId) || (pArticleGroupId == 0) || (pArticleId == 0) || (pAmount == null) || (pAmount.signum() == 0))
    {
      return;
    }
    RecordWriter rW = new RecordWriter(0, "R_ARTIKEL_GRUPPIERUNG", "GEN_RECHNUNGSWESEN");
    rW.set("ID_GRUPPENARTIKEL", Integer.valueOf(pArticleGroupId));
    rW.set("ID_TEILARTIKEL", Integer.valueOf(pArticleId));
    rW.set("MENGE", pAmount);
    rW.save();
  }
  
  /**
   * Removes every component row of the listed group articles in one DELETE with an IN clause; an
   * empty list does nothing.
   */
  public static void deleteArticleGroupItems(ArrayList pArticleGroupIds) {
    if (TList.isEmpty(pArticleGroupIds)) {
      return;
    }
    QueryBuilder b = new QueryBuilder();
    b.whereIn("ID_GRUPPENARTIKEL", pArticleGroupIds, false);
    String sql = "DELETE FROM R_ARTIKEL_GRUPPIERUNG WHERE " + b.build();
    Main.getCachedDatabase().runStatement(sql);
  }
  
  public ArticleUnits(int userId) {
    this.userId = userId;
  }
  
  /**
   * User ids of 1 and below get writeLevel without a query. For other users a missing user_access
   * row also yields 2, so having no row means write access.
   */
  private int getAccessRight(int typeID)
  {
    int typeAdmin = 2;
    if (this.userId <= 1) {
      return this.writeLevel;
    }
    
    QueryResult qResult = Main.getDatabase();
    qResult.runStatement("SELECT accessright FROM user_access WHERE userId = " + this.userId + " AND moduleId = " + typeID + ";");
    if (qResult.next2()) {
      typeAdmin = qResult.getIntValue("accessright");
    }
    return typeAdmin;
  }
  
  /**
   * A right of 0 denies, 1 or 2 allows, and any other stored value falls back to defaultAccess.
   */
  public boolean canRead(int typeID) {
    int right = getAccessRight(typeID);
    if (right == 0) {
      return false;
    }
    if ((right == this.readLevel) || (right == this.writeLevel)) {
      return true;
    }
    return this.defaultAccess;
  }
  
  /**
   * Rights 0 and 1 deny, 2 allows, and other values fall back to defaultAccess, so with the
   * defaults a stored 3 allows both reading and writing.
   */
  public boolean canWrite(int typeID) {
    int right = getAccessRight(typeID);
    if ((right == 0) || (right == this.readLevel)) {
      return false;
    }
    if (right == this.writeLevel) {
      return true;
    }
    return this.defaultAccess;
  }
  

  /**
   * Replaces each id from loadArticleGroupItems with its Article, keeping the order and dropping
   * ids for which findById returns null.
   */
  public static LinkedHashMap loadArticleGroupItemsWithArticles(int pArticleGroupId)
  {
    LinkedHashMap articleIds = loadArticleGroupItems(pArticleGroupId);
    LinkedHashMap items = new LinkedHashMap();
    for (Iterator i = articleIds.keySet().iterator(); i.hasNext();) {
      int articleId = ((Integer)i.next()).intValue();
      Article article = Article.findById(articleId);
      if (article != null) {
        items.put(article, articleIds.get(Integer.valueOf(articleId)));
      }
    }
    return items;
  }
  
  /**
   * Adds count × purchase price for each article that has a purchase price, then rounds half up to
   * 2 places (mode 4). For example, 3 × 1.335 = 4.005 becomes 4.01.
   */
  public static BigDecimal sumTotal(HashMap pItems) {
    if (pItems == null) {
      return new BigDecimal(0);
    }
    BigDecimal sum = new BigDecimal(0);
    for (Iterator i = pItems.keySet().iterator(); i.hasNext();) {
      Article a = (Article)i.next();
      BigDecimal count = (BigDecimal)pItems.get(a);
      if (a.purchasePrice != null) {
        BigDecimal articleSum = count.multiply(a.purchasePrice);
        sum = sum.add(articleSum);
      }
    }
    return sum.setScale(2, 4);
  }
  
  /**
   * Each line is selling price × count. When pIsRegularCustomer is true, a net article gets VAT
   * added; when it is false, a gross article gets VAT removed. With VAT 19, net 10.00 becomes
   * 10.00 × 119 / 100 = 11.90, and gross 11.90 becomes 1190 / 119 = 10.00. Lines are rounded
   * before summing, so the total can differ from rounding the sum once.
   */
  public static BigDecimal sumTotalWithTax(HashMap pItems, boolean pIsRegularCustomer) {
    if (pItems == null) {
      return new BigDecimal(0);
    }
    BigDecimal sum = new BigDecimal(0);
    for (Iterator i = pItems.keySet().iterator(); i.hasNext();) {
      Article a = (Article)i.next();
      BigDecimal count = (BigDecimal)pItems.get(a);
      BigDecimal articleSum = BigDecimal.ZERO;
      if (a.sellingPrice != null) {
        articleSum = a.sellingPrice.multiply(count);
      }
      BigDecimal vat = ShippingUtils.getVatRate(a.taxRateId);
      if ((pIsRegularCustomer) && (!a.gross) && (vat.intValue() != 0))
      {
        BigDecimal total = vat.add(new BigDecimal(100));
        articleSum = articleSum.multiply(total).divide(new BigDecimal(100), 2, 4);
      }
      else if ((!pIsRegularCustomer) && (a.gross) && (vat.intValue() != 0))
      {
        BigDecimal total = vat.add(new BigDecimal(100));
        articleSum = articleSum.multiply(new BigDecimal(100)).divide(total, 2, 4);
      }
      sum = sum.add(articleSum.setScale(2, 4));
    }
    return sum.setScale(2, 4);
  }
  
  /**
   * Per-run cache mapping unknown unit names to the id the user chose for them; getUnitId creates
   * it on first use.
   */
  private static HashMap unitIdsByName = null;
  
  /**
   * Lists units from 0 upward until the first null name, each as id plus label. Sorting orders
   * them by label, ignoring case, instead of by number.
   */
  public static ArrayList getUnitList(boolean pSorted) {
    ArrayList units = new ArrayList();
    int i = 0;
    for (String item = getUnitName(i, false); item != null; item = getUnitName(i, false)) {
      units.add(new ComboBoxUtil(i, item));
      i++;
    }
    if (pSorted) {
      Collections.sort(units, new UnitNameComparator());
    }
    return units;
  }
  
  /**
   * Returns an empty string when no row matches; if several match, the last row read wins. Uses
   * its own duplicate query and closes it.
   */
  public static String getUserName(int pId) {
    String name = new String();
    QueryResult query = Main.getDatabase().duplicate();
    query.setSql("SELECT appellation FROM user_account WHERE id = " + pId);
    query.executeSql();
    while (query.next2()) {
      name = query.getText("appellation");
    }
    query.close();
    return name;
  }
  
  /**
   * Matches with LIKE and returns -1 when nothing matches, or else the id of the last matching row
   * read.
   */
  public static int getUserIdByName(String pName) {
    int id = -1;
    QueryResult query = Main.getDatabase().duplicate();
    query.setSql("SELECT id FROM user_account WHERE appellation LIKE '" + (pName != null ? TDatabase.escape(pName) : pName) + "'");
    query.executeSql();
    while (query.next2()) {
      id = query.getIntValue("id");
    }
    query.close();
    return id;
  }
  
  public static int getPasswordHash(int pId) {
    QueryResult query = Main.getDatabase().duplicate();
    query.setSql("SELECT pwdhash FROM user_account WHERE id = " + pId + ";");
    query.executeSql();
    query.next2();
    int hash = query.getIntValue("pwdhash");
    query.close();
    return hash;
  }
  
  /**
   * Units 0 to 53 are all defined, and 54 or any negative number returns null. getUnitId and
   * getUnitList stop at the first null, so a gap in the numbering would hide every unit above it.
   * pSingular matters only for units with a separate plural form, such as 12 Satz/Sätze.
   */
  public static String getUnitName(int pUnit, boolean pSingular)
  {
    if (pUnit == 0)
      return "Stk.";
    if (pUnit == 1)
      return "Min.";
    if (pUnit == 2)
      return "Std.";
    if (pUnit == 3)
      return "g";
    if (pUnit == 4)
      return "kg";
    if (pUnit == 5)
      return "ml";
    if (pUnit == 6)
      return "l";
    if (pUnit == 7)
      return "mm";
    if (pUnit == 8)
      return "cm";
    if (pUnit == 9)
      return "m";
    if (pUnit == 10)
      return "km";
    if (pUnit == 11)
      return "Zoll";
    if (pUnit == 12) {
      if (pSingular) {
        return "Satz";
      }
      return "Sätze";
    }
    if (pUnit == 41) {
      if (pSingular) {
        return "Tagessatz";
      }
      return "Tagessätze";
    }
    if (pUnit == 13) {
      if (pSingular) {
        return "Dose";
      }
      return "Dosen";
    }
    if (pUnit == 14)
      return "pauschal";
    if (pUnit == 15) {
      if (pSingular) {
        return "Tag";
      }
      return "Tage";
    }
    if (pUnit == 16) {
      if (pSingular) {
        return "Monat";
      }
      return "Monate";
    }
    if (pUnit == 17) {
      if (pSingular) {
        return "Jahr";
      }
      return "Jahre";
    }
    if (pUnit == 21)
      return "m²";
    if (pUnit == 19)
      return "t";
    if (pUnit == 20)
      return "m³";
    if (pUnit == 18)
      return "Aw";
    if (pUnit == 22)
      return "Sack";
    if (pUnit == 23) {
      if (pSingular) {
        return "Rolle";
      }
      return "Rollen";
    }
    if (pUnit == 24)
      return "Pers.";
    if (pUnit == 25)
      return "ha";
    if (pUnit == 26)
      return "fm";
    if (pUnit == 27)
      return "%";
    if (pUnit == 28)
      return "";
    if (pUnit == 29)
      return "mal";
    if (pUnit == 30)
      return "Paar";
    if (pUnit == 31) {
      if (pSingular) {
        return "Ticket";
      }
      return "Tickets";
    }
    if (pUnit == 32)
      return "RM";
    if (pUnit == 42)
      return "SRM";
    if (pUnit == 33)
      return "Gebühr";
    if (pUnit == 34)
      return "Pack.";
    if (pUnit == 35)
      return "Kart.";
    if (pUnit == 36)
      return "Geb.";
    if (pUnit == 37)
      return "kW";
    if (pUnit == 38)
      return "kWp";
    if (pUnit == 39)
      return "lfdm";
    if (pUnit == 47)
      return "Beutel";
    if (pUnit == 48)
      return "Blister";
    if (pUnit == 49)
      return "kWh";
    if (pUnit == 50)
      return "Pcs.";
    if (pUnit == 51)
      return "Ar";
    if (pUnit == 40) {
      if (pSingular) {
        return "Objekt";
      }
      return "Objekte";
    }
    if (pUnit == 43) {
      if (pSingular) {
        return "Reinigung";
      }
      return "Reinigungen";
    }
    if (pUnit == 44) {
      if (pSingular) {
        return "Kit";
      }
      return "Kits";
    }
    if (pUnit == 45) {
      if (pSingular) {
        return "Set";
      }
      return "Sets";
    }
    if (pUnit == 46) {
      if (pSingular) {
        return "Füllung";
      }
      return "Füllungen";
    }
    if (pUnit == 52) {
      if (pSingular) {
        return "Woche";
      }
      return "Wochen";
    }
    if (pUnit == 53) {
      if (pSingular) {
        return "Einsatz";
      }
      return "Einsätze";
    }
    return null;
  }
}
