/*
 * Maps rows of the B_KONTEN table to Account objects and keeps every account that is saved or
 * loaded in two shared static caches, one keyed by id and one by number. save writes the fields
 * through RecordWriter, and queryAccounts turns each result row into an Account and caches it.
 * findById and findByNumber check those caches before querying when fromCache is true. The CLASS_*
 * ids map to display names and number ranges for selection lists. Static helpers find tax accounts
 * by type and rate, delete unused accounts and read an account's latest balance from the booking
 * view.
 */
package app.accounting.model;

import Control.Main;

import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;
import app.modules.ComboBoxUtil;
import app.modules.DbRecord;

import system.tools.TString;

/**
 * Buchführungskonto
 * 
 */
public final class Account extends DbRecord {

	/**
	 * Every statement in this class is built from this name, so changing it redirects all reads,
	 * writes and deletes.
	 */
	public static String tableName = "B_KONTEN";
	public static int STATUS_ACTIVE = 1;
	
	/**
	 * Ids 5 and 6 have no class here, so getClassName and getClassRange return null for them.
	 */
	private static int CLASS_CAPITAL = 0;		// Anlage & Kapital (1-999)
	public static int CLASS_FINANCE = 1;		// Finanzkonten (1000-1999)
	private static int CLASS_DEFERRAL = 2;		// Abgrenzungskonten (2000-2999)
	public static int CLASS_GOODS = 3;			// Wareneingang und Bestand (3000-3999)
	public static int CLASS_EXPENSE = 4;		// Betriebs-Ausgaben (4000-4999)
	private static int CLASS_STOCK = 7;			// Bestand an Erzeugnissen (7000-7999)
	public static int CLASS_REVENUE = 8;		// Erlös (8000-8999)	
	public static int CLASS_CARRYOVER = 9;		// Vortrag und Korrektur (9000-9999)
	private static int CLASS_DEBTOR = 10;		// Debitoren (Kunden) (10000-69999)
	private static int CLASS_CREDITOR = 11;		// Kreditoren (Lieferanten) (70000-99999)
	
	/**
	 * These values are stored in the TYP column: findTaxAccounts filters on them, and deleteByIds
	 * only removes accounts with type 0.
	 */
	private static int TYPE_NONE = 0;
	private static int TYPE_SALES_TAX = 1;
	private static int TYPE_PURCHASE_TAX = 2;
	
	public int skr;
	public int number;
	public String name;
	public String remark;
	public int type;
	public int status = STATUS_ACTIVE;
	public BigDecimal taxRate;
	/**
	 * The class is stored in its own column and is not derived from the account number.
	 */
	public int accountClass;			// Kontenklasse (CLASS_*)
	
	/**
	 * Both maps hold the same Account instance under a boxed Integer key, so a caller that changes
	 * a cached account changes it for every later cache hit; only deleteByIds clears them.
	 */
	private static final HashMap cacheById = new HashMap();
	private static final HashMap cacheByNumber = new HashMap();
	
	/**
	 * Loops over ids 0 to 11 so that the debtor (10) and creditor (11) classes are included; ids
	 * with no name (5 and 6) are skipped. With addAll, a -1 entry for all accounts comes first.
	 */
	public static ArrayList listClassItems(boolean addAll) {
		ArrayList items = new ArrayList();
		if (addAll) {
			items.add(new ComboBoxUtil(-1, "Alle Konten"));
		}
		String txt;
		for (int n = 0; n < 12; n++) {
			txt = getClassName(n);
			if (txt != null) {
				items.add(new ComboBoxUtil(n, txt));
			}
		}
		return items;
	}
	
	/**
	 * A null result for an unknown id is what listClassItems uses to skip that id.
	 */
	public static String getClassName(int classId) {
		if (classId == CLASS_CAPITAL) {
			return "Anlage und Kapital";
		}
		if (classId == CLASS_FINANCE) {
			return "Finanzkonten";
		}
		if (classId == CLASS_DEFERRAL) {
			return "Abgrenzungskonten";
		}
		if (classId == CLASS_GOODS) {
			return "Wareneingang und Bestand";
		}
		if (classId == CLASS_EXPENSE) {
			return "Betriebsausgaben";
		}
		if (classId == CLASS_STOCK) {
			return "Beständ an Erzeugnissen";
		}
		if (classId == CLASS_REVENUE) {
			return "Erlöse";
		}
		if (classId == CLASS_CARRYOVER) {
			return "Vortrag und Korrektur";
		}
		if (classId == CLASS_DEBTOR) {
			return "Debitoren";
		}
		if (classId == CLASS_CREDITOR) {
			return "Kreditoren";
		}
		return null;
	}
	
	/**
	 * The Point holds the inclusive lowest number in x and the highest in y; for example,
	 * CLASS_DEBTOR gives x=10000 and y=69999. Unknown ids give null.
	 */
	public static Point getClassRange(int classId) {
		if (classId == CLASS_CAPITAL) {
			return new Point(1, 999);
		}
		if (classId == CLASS_FINANCE) {
			return new Point(1000, 1999);
		}
		if (classId == CLASS_DEFERRAL) {
			return new Point(2000, 2999);
		}
		if (classId == CLASS_GOODS) {
			return new Point(3000, 3999);
		}
		if (classId == CLASS_EXPENSE) {
			return new Point(4000, 4999);
		}
		if (classId == CLASS_STOCK) {
			return new Point(7000, 7999);
		}
		if (classId == CLASS_REVENUE) {
			return new Point(8000, 8999);
		}
		if (classId == CLASS_CARRYOVER) {
			return new Point(9000, 9999);
		}
		if (classId == CLASS_DEBTOR) {
			return new Point(10000, 69999);
		}
		if (classId == CLASS_CREDITOR) {
			return new Point(70000, 99999);
		}
		return null;
	}
	
	/**
	 * The id returned by the writer is stored before cache() runs, so a newly inserted account is
	 * cached under its real id rather than 0. The method returns that id.
	 */
	public final int save() {
		RecordWriter writer = new RecordWriter(id, tableName);
		writer.set("NR", Integer.valueOf(number));
		writer.set("BEZEICHNUNG", name);
		writer.set("SKR", Integer.valueOf(skr));
		writer.set("ANMERKUNG", remark);
		writer.set("STATUS", Integer.valueOf(status));
		writer.set("TYP", Integer.valueOf(type));
		writer.set("STEUERSATZ", taxRate);
		writer.set("KLASSE", Integer.valueOf(accountClass));
		id = writer.save();
		cache();
		return id;
	}
	
	/**
	 * Reads through the shared cached database result and caches each row as it is read, so any
	 * listing also refreshes both caches.
	 */
	private static ArrayList queryAccounts(String query) {

        QueryResult result = Main.getCachedDatabase();
        result.runStatement(query);
        ArrayList items = new ArrayList();
        
        while (result.next2()) {
            Account a = new Account();
            a.id = result.getIntValue("ID");
            a.name = result.getText("BEZEICHNUNG");
            a.number = result.getIntValue("NR");
            a.remark = result.getText("ANMERKUNG");
            a.skr = result.getIntValue("SKR");
            a.status = result.getIntValue("STATUS");
            a.type = result.getIntValue("TYP");
            a.taxRate = result.getBigDecimal("STEUERSATZ");
            a.accountClass = result.getIntValue("KLASSE");
            items.add(a);
            a.cache();
        }
        return items;
    }
	
    public static ArrayList findAll() {
    	StringBuilder txt = new StringBuilder();
		txt.append("SELECT * FROM ");
		txt.append(tableName);
		txt.append(" ORDER BY NR");
		return queryAccounts(txt.toString());
	}
    
	/**
	 * Returns null without querying when id is 0 or negative. When no row matches, get(0) throws;
	 * the exception is caught and null is returned.
	 */
	public static Account findById(int id, boolean fromCache) {
		if (id <= 0) {
			return null;
		}
		
		Account item;
		if (fromCache) {
			item = (Account) cacheById.get(id);
			if (item != null) {
				return item;
			}
		}
		
		StringBuilder txt = new StringBuilder();
		txt.append("SELECT * FROM ");
		txt.append(tableName);
		txt.append(" WHERE ID=");
		txt.append(id);
		
		item = null;
		try {
			item = (Account) queryAccounts(txt.toString()).get(0);
			item.cache();
		} catch (Exception e) {  }
		return item;
	}
	
	/**
	 * Works the same way as findById but uses the NR column and the number cache.
	 */
	public static Account findByNumber(int number, boolean fromCache) {
		if (number <= 0) {
			return null;
		}
		
		Account item;
		if (fromCache) {
			item = (Account) cacheByNumber.get(number);
			if (item != null) {
				return item;
			}
		}
		
		StringBuilder txt = new StringBuilder();
		txt.append("SELECT * FROM ");
		txt.append(tableName);
		txt.append(" WHERE NR=");
		txt.append(number);
		
		item = null;
		try {
			item = (Account) queryAccounts(txt.toString()).get(0);
			item.cache();
		} catch (Exception e) {  }
		return item;
	}
	
    // determines if it is a value added tax account
    public final boolean isSalesTaxAccount() {
        // An account is a sales tax account only if it is in the finance class and its remark
        // matches "S" through TString.equals.
        return (isFinanceAccount() && TString.equals(remark, false, new String[] {"S"}));
    }
    
    public final boolean isFinanceAccount() {
        return (this.accountClass == CLASS_FINANCE);
    }
    
    public final boolean isExpenseAccount() {
        return (this.accountClass == CLASS_EXPENSE);
    }
    
    public final boolean isGoodsAccount() {
        return (this.accountClass == CLASS_GOODS);
    }
    
    public final boolean isRevenueAccount() {
        return (this.accountClass == CLASS_REVENUE);
    }
    
    public final boolean isCarryoverAccount() {
        return (this.accountClass == CLASS_CARRYOVER);
    }
    
    // Nummer mit führenden Nullen
	public final String getNumberText() {
    	return padNumber(number);
    }
	
	/**
	 * Returns an empty string for 0 or negative numbers and otherwise pads to at least four
	 * digits: 7 gives "0007" and 12345 stays "12345".
	 */
	public static String padNumber(int n) {
		if (n <= 0) {
			return new String();
		}
		String txt = String.valueOf(n);
		while (txt.length() > 0 && txt.length() < 4) {
			txt = "0" + txt;
		}
		return txt;
	}
	
	// Umsatzsteuer-Konten zur angegebenen Steuersatz finden
    public static ArrayList findSalesTaxAccounts(BigDecimal rate) {
		return findTaxAccounts(rate, TYPE_SALES_TAX);
	}
	
    // Vorsteuer-Konten zur angegebenen Steuersatz finden
	public static ArrayList findPurchaseTaxAccounts(BigDecimal rate) {
		return findTaxAccounts(rate, TYPE_PURCHASE_TAX);
	}
	
	/**
	 * A null, zero or negative rate returns null, not an empty list. Accounts of the given type
	 * match if their STEUERSATZ equals the rate or is NULL, so accounts without a rate match every
	 * rate.
	 */
	private static ArrayList findTaxAccounts(BigDecimal rate, int type) {
		
		if (rate == null || rate.signum() != 1) {
			return null;
		}
		QueryBuilder builderType = new QueryBuilder(tableName);
		builderType.addCondition("TYP", "=", Integer.valueOf(type));
        
        // matching rate or no rate at all
        QueryBuilder taxRate = new QueryBuilder();
        taxRate.setJoin("OR");
        taxRate.addCondition("STEUERSATZ", "=", rate);
        taxRate.addCondition("STEUERSATZ IS NULL", false);
        builderType.addCondition(taxRate.build(), true);
        
        // loading the accounts
        String query = builderType.build();
        return queryAccounts(query);
	}
	
	/**
	 * Deletes accounts with the given IDs, restricted by their use in split bookings,
	 * their type and their status
	 */
	public static ArrayList deleteByIds(ArrayList ids) {
		
		// A null or empty id list returns before any statement is built.
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		
		// accounts referenced by split bookings
		QueryBuilder bookings = new QueryBuilder(SplitBooking.g_tableName);
        // This subquery collects the distinct account ids among the given ids that split bookings
        // refer to; it is attached to the ID condition of the delete.
        bookings.whereIn("ID_KONTO", (List) ids, false);
        String query = bookings.buildSelect("DISTINCT(ID_KONTO)");
        
        QueryResult result = Main.getCachedDatabase();
        
        QueryBuilder mainItems = new QueryBuilder();
        mainItems.whereIn("ID", (List) ids, true);
        mainItems.addSubquery("ID", query, true);
        // Beyond the subquery, only accounts with type 0 and active status are deleted, so tax
        // accounts and inactive accounts stay.
        mainItems.addCondition("TYP", "=", Integer.valueOf(0));		// nur Konten ohne Steuer-Typ
        mainItems.addCondition("STATUS", "=", Integer.valueOf(STATUS_ACTIVE));	// nur aktive Konten
        query = "WHERE " + mainItems.build();
        result.runStatement("DELETE FROM " + tableName + " " + query);
        // Both caches are cleared because the deleted ids are not known here; later lookups fill
        // them again from the database.
        cacheById.clear();
        cacheByNumber.clear();
        return null;
	}
	
	/**
	 * Uses Firebird's FIRST 1 to take STAND from the newest row of the booking view. When two rows
	 * share a date, the higher id wins. An account with no bookings gives 0.
	 */
	public static BigDecimal getLatestBalance(int accountId) {
		StringBuilder txt = new StringBuilder();
		txt.append("SELECT FIRST 1 STAND FROM ");
		txt.append(Booking.viewName);
		txt.append(" WHERE ID_KONTO=");
		txt.append(accountId);
		txt.append(" ORDER BY DATUM DESC, ID DESC");

		QueryResult result = Main.getCachedDatabase();
		result.runStatement(txt.toString());
		
		if (result.next2()) {
			final String field = "STAND";
			return result.getBigDecimal(field);
		} else {
			return new BigDecimal(0);
		}
	}
	
	/**
	 * Returns -1 both when no account has the number and when the number is 0 or negative; the
	 * lookup goes through the cache.
	 */
	public static int findIdByNumber(int accountNo) {
		Account account = findByNumber(accountNo, true);
		return (account != null ? account.id : -1);
	}

	/**
	 * For example, number 42 with name "Bank" gives "0042  Bank".
	 */
	public final String toString() {
	    return getNumberText() + "  " + name;
	}
	
	/**
	 * If an account's number changes, it stays in the number cache under its old key as well as
	 * its new one.
	 */
	private void cache() {
		cacheById.put(id, this);
		cacheByNumber.put(number, this);
	}
}
