/*
 * Maps rows of the B_BUCHUNGEN table to Booking objects. save writes the fields through
 * RecordWriter, but without the accounting module it refuses to create new bookings once 50 exist.
 * Bookings go from open (status 0) to posted (status 1) through markPosted, and deleteByIds only
 * removes open ones. validate collects input errors, nextDocumentNo derives the next number per
 * year and number circle, and postItems recalculates the accounts of split bookings from this
 * booking's date onward.
 */
package app.accounting.model;

import Control.Main;

import Tools.files.MessageLog;
import Tools.files.NumberFormatter;

import app.actions.AppActions;
import app.modules.DbRecord;
import app.modules.ModuleAccess;
import app.shop.Offer;
import app.ui.Launcher;
import i.firebird.FirebirdDbConf;

import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import system.db.ConStatus;
import system.db.Conn;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TCal;
import system.tools.TString;

public final class Booking extends DbRecord {

	public static String tableName = "B_BUCHUNGEN";
	/**
	 * Account.getLatestBalance reads the running STAND column from this view, not from the table.
	 */
	public static String viewName = "B_BUCHUNGEN_VIEW";

	public Calendar date;
	public String text;
	/**
	 * 0 means open and 1 means posted, as used by deleteByIds, markPosted and isPosted.
	 */
	public int status;
	public int year;
	public int period;
	public BigDecimal amount;
	public BigDecimal taxRate;
	public BigDecimal fee;
	public String documentCircle;
	public int documentNo;
	public int documentId;
	public int contactId;

	public final int save() {
		
		// record limit reached?
		if (id <= 0 && !ModuleAccess.hasAccountingModule()) {
			// in der Demo-Version dürfen nur bis zu 50 Datensätze angelegt werden
			StringBuilder txt = new StringBuilder();
			txt.append("SELECT COUNT(ID) FROM ");
			txt.append(tableName);
			int count = AppActions.countRows((QueryResult) null, txt.toString());
			if (count >= 50) {
				boolean order = AppActions.confirm(null, "Die in der Demo-Version des Buchhaltungsmoduls maximal zulässige Anzahl an Buchungen ist erreicht.\nUnter Extras -> 'Zusatzmodule & Schulungen' können Sie die Vollversion des Buchhaltungsmoduls bestellen.\n\nJetzt das Bestell-Formular öffnen?");
				if (order) {
					Launcher.open(Offer.class, true);
				}
				// Returning 0 leaves id unchanged and signals that nothing was written.
				return 0;
			}
		}
		
		RecordWriter writer = new RecordWriter(id, tableName);
		writer.set("DATUM", (Object) date);
		writer.set("BUCHUNGSTEXT", text);
		writer.set("JAHR", Integer.valueOf(year));
		writer.set("PERIODE", Integer.valueOf(period));
		writer.set("STATUS", Integer.valueOf(status));
		writer.set("BETRAG", amount);
		writer.set("STEUERSATZ", taxRate, true);
		writer.set("GEBUEHR", fee, true);
		writer.set("ID_DOKUMENT", documentId, true);
		writer.set("ID_KONTAKT", contactId, true);
		writer.set("BELEG_NR_KREIS", documentCircle);
		writer.set("BELEG_NR", Integer.valueOf(documentNo));
		id = writer.save();
		return id;
	}
	
	/**
	 * Returns null for an id of 0 or below, and also when no row matches, because the exception
	 * from get(0) is caught.
	 */
	public static Booking findById(int id) {
		if (id <= 0) {
			return null;
		}
		StringBuilder txt = new StringBuilder();
		txt.append("SELECT * FROM ");
		txt.append(tableName);
		txt.append(" WHERE ID=");
		txt.append(id);
		
		Booking item = null;
		try {
			item = (Booking) queryBookings(txt.toString()).get(0);
		} catch (Exception e) {  }
		return item;
	}

	/**
	 * Unlike the Account loader, this keeps no cache, so each call creates fresh objects.
	 */
	private static ArrayList queryBookings(String query) {

        QueryResult result = Main.getCachedDatabase();
        result.runStatement(query);
        ArrayList items = new ArrayList();
        
        while (result.next2()) {
            Booking b = new Booking();
            b.id = result.getIntValue("ID");
            b.date = result.getCalendarDate("DATUM");
            b.text = result.getText("BUCHUNGSTEXT");
            b.status = result.getIntValue("STATUS");
            b.year = result.getIntValue("JAHR");
            b.period = result.getIntValue("PERIODE");
            b.amount = result.getBigDecimal("BETRAG");
            b.taxRate = result.getBigDecimal("STEUERSATZ");
            b.fee = result.getBigDecimal("GEBUEHR");
            b.contactId = result.getIntValue("ID_KONTAKT");
            b.documentId = result.getIntValue("ID_DOKUMENT");
            b.documentCircle = result.getText("BELEG_NR_KREIS");
            b.documentNo = result.getIntValue("BELEG_NR");
            items.add(b);
        }
        return items;
    }
	
	/**
	 * Only rows whose id is in the list and whose STATUS is still open are deleted, so posted
	 * bookings in the list survive. The statement runs through QueryResult.queryOnNewConnection
	 * instead of the shared cached result.
	 */
	public static void deleteByIds(ArrayList ids) {
		
		if (ids == null || ids.isEmpty()) {
			return;
		}
		
		// only unposted bookings may be deleted
		final int STATUS_OPEN = 0;
		
		QueryBuilder builderBookings = new QueryBuilder();
        builderBookings.whereIn("ID", (List) ids, false);
        builderBookings.addCondition("STATUS", "=", Integer.valueOf(STATUS_OPEN));    
        
        StringBuilder txt = new StringBuilder();
        txt.append("DELETE FROM ");
        txt.append(tableName);
        txt.append(" WHERE ");
    	txt.append(builderBookings.build());
    	
    	QueryResult.queryOnNewConnection(txt.toString());
	}
	
	/**
	 * Sets every open booking to posted, or with a date only those on or before it, since the
	 * comparison is DATUM <= date. Returns the update count, or -1 when no connection is obtained
	 * or the statement does not succeed. Any connection that was obtained is closed either way.
	 */
	public static int markPosted(LocalDate date, Status statout) {
		
		StringBuilder txt = new StringBuilder();
		txt.append("UPDATE ");
		txt.append(tableName);
		txt.append(" SET STATUS=1");
		txt.append(" WHERE STATUS=0");
		
		if (date != null) {
			txt.append(" AND DATUM <= '");
			txt.append(TCal.toSqlDate(date));
			txt.append("'");
		}
		
		Conn con = Dbcp.getCon(FirebirdDbConf.class, statout);
    	int count = -1;
		if (con != null) {
			ConStatus status = con.exec(txt.toString(), statout);
			if (status.isOk()) {
				count = status.getUpdateCount();
			}
			con.close();
		}
		
		return count;
	}

	public final String toString() {
		return "Buchung ID=" + id;
	}

	/**
	 * Each failed rule adds one message. The year must be above 2000, so 2000 itself is rejected.
	 * The tax rate check uses intValue, so 50.9 truncates to 50 and passes, while 51 fails.
	 */
	public final MessageLog validate() {
		MessageLog log = new MessageLog();
		if (date == null) {
			log.add("Datum ungültig");
		}
		if (documentCircle != null && documentCircle.length() > 5) {
			log.add("Belegnummerkreis zu lang (max. 5 Zeichen)");
		}
		if (documentNo <= 0) {
			log.add("Gültige Beleg-Nr. fehlt");
		}
		if (TString.isEmpty(text)) {
			log.add("Buchungstext fehlt");
		}
		if (period <= 0 || year <= 2000) {
			log.add("Buchungsperiode-/Jahr ungültig");
		}
		if (taxRate != null && taxRate.intValue() > 50) {
			log.add("Ungültiger Steuersatz");
		}
		return log;
	}

	// gibt den Buchungszeitraum in der Form 1-2021 (Periode-Jahr) zurück
	public final String getPeriodLabel() {
		return period + "-" + year;
	}

	/**
	 * Recalculates the accounts of the given split bookings starting at the date of this booking
	 */
	public final void postItems(ArrayList items) {
		// A null list does nothing. Each split booking triggers its own recalcFrom call, so an
		// account listed twice is recalculated twice.
		if (items == null) {
			return;
		}
		
		SplitBooking item;
		for (Object obj : items) {
			item = (SplitBooking) obj;
			SplitBooking.recalcFrom(date, item.accountId);
		}
	}

	public final boolean isPosted() {
		return (status == 1);
	}
	
	// searches for the next available document number
	public static int nextDocumentNo(int year, String circle) {
		// Takes the highest BELEG_NR for the year and circle and adds one: 41 gives 42, and no
		// rows gives 1. An empty circle matches only rows with BELEG_NR_KREIS = '', and under SQL
		// rules a NULL circle does not match.
		final String field = "BELEG_NR";
		QueryBuilder builder = new QueryBuilder(tableName);
		builder.addCondition("JAHR", "=", Integer.valueOf(year));
		if (TString.isEmpty(circle)) {
			builder.addCondition("BELEG_NR_KREIS=''", false);
		} else {
			builder.addCondition("BELEG_NR_KREIS", "=", circle);
		}
		builder.orderBy(field + " DESC");
		QueryResult result = Main.getCachedDatabase();
		result.runStatement(builder.buildSelect(field));
		if (result.next2()) {
			return result.getIntValue(field) + 1;
		}
		return 1;
	}
	
	public final String getTaxRateText() {
		// Both a missing rate and a zero rate are shown as "-".
		if (taxRate == null || taxRate.signum() == 0) {
     		return "-";
     	}
     	return NumberFormatter.formatPercent(taxRate, -1);
	}
	
	public final String getDocumentNumber() {
		return TString.concat(documentCircle, "", String.valueOf(documentNo), "");
	}
}
