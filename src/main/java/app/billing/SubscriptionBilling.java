/*
 * Loads, stores and schedules recurring billing entries kept in table R_ABO, and turns entries
 * that are due into invoice documents. queryRecords maps each result row onto a new instance, and
 * save writes every field back through RecordWriter. The date helpers derive due dates and service
 * periods from a stored anchor date. createInvoices chains these steps: it reloads each requested
 * entry and checks its due date. It then creates and saves a follow-up document, advances lastDate
 * and nextDate, and saves the entry.
 */
package app.billing;

import Control.Main;

import Control.database.QueryResult;

import Control.database.RecordWriter;

import Tools.dates.DateShifter;

import Tools.dialogs.MessageBox;

import app.invoice.InvoiceSettings;

import java.util.ArrayList;
import java.util.Calendar;

public final class SubscriptionBilling {
	/**
	 * Row key; save passes it to RecordWriter and replaces it with the id that the writer's save
	 * returns.
	 */
	public int recordId;
	public int documentId;
	/**
	 * Interval offset: nextDueDate moves month + 1 months past the anchor, so 0 gives the
	 * following month; isValid accepts 0 to 100.
	 */
	public int month;
	/**
	 * Due day of month, 1 to 31 per isValid; it is clamped to the last day of shorter months.
	 */
	public int day;
	public Calendar lastDate;
	public Calendar nextDate;
	/**
	 * nextDueDate returns null for any due date later than this; null means no end.
	 */
	public Calendar endDate;
	/**
	 * Each service bound is a day of month plus a month offset from the anchor; a day outside
	 * 1..31, such as 0, makes serviceStart or serviceEnd return null.
	 */
	public int serviceFromDay;
	public int serviceToDay;
	public int serviceFromMonth;
	public int serviceToMonth;

	/** Alle Abos, nach nächster Fälligkeit sortiert. */
	public static ArrayList listAll() {
		return queryRecords("SELECT * FROM R_ABO ORDER BY NAECHSTE");
	}

	public static SubscriptionBilling findByDocumentId(int documentId) {
		String sql = "SELECT * FROM  R_ABO WHERE ID_DOKUMENT=" + documentId;
		return firstOrNull(queryRecords(sql));
	}

	/**
	 * Returns null for an empty list, because get(0) throws and the exception is caught.
	 */
	private static SubscriptionBilling firstOrNull(ArrayList list) {
		try {
			return (SubscriptionBilling) list.get(0);
		} catch (Exception ex) {
			return null;
		}
	}

	private static ArrayList queryRecords(String sql) {
		QueryResult result;
		(result = Main.getCachedDatabase()).runStatement(sql);
		ArrayList records = new ArrayList();

		// Each row read by next2 becomes a fresh instance, and every column maps to one field.
		while (result.next2()) {
			SubscriptionBilling record;
			(record = new SubscriptionBilling()).recordId = result.getIntValue("ID");
			record.documentId = result.getIntValue("ID_DOKUMENT");
			record.month = result.getIntValue("MONAT");
			record.day = result.getIntValue("TAG");
			record.lastDate = result.getCalendarDate("LETZTE");
			record.nextDate = result.getCalendarDate("NAECHSTE");
			record.endDate = result.getCalendarDate("ENDE");
			record.serviceFromDay = result.getIntValue("LEISTUNG_VON_TAG");
			record.serviceToDay = result.getIntValue("LEISTUNG_BIS_TAG");
			record.serviceFromMonth = result.getIntValue("LEISTUNG_VON_MONAT");
			record.serviceToMonth = result.getIntValue("LEISTUNG_BIS_MONAT");
			records.add(record);
		}

		return records;
	}

	public final void save() {
		RecordWriter writer;
		(writer = new RecordWriter(this.recordId, "R_ABO")).set("ID_DOKUMENT", this.documentId);
		writer.set("ENDE", (Object) this.endDate);
		writer.set("TAG", this.day);
		writer.set("MONAT", this.month);
		writer.set("LETZTE", (Object) this.lastDate);
		writer.set("NAECHSTE", (Object) this.nextDate);
		writer.set("LEISTUNG_VON_TAG", this.serviceFromDay);
		writer.set("LEISTUNG_BIS_TAG", this.serviceToDay);
		writer.set("LEISTUNG_VON_MONAT", this.serviceFromMonth);
		writer.set("LEISTUNG_BIS_MONAT", this.serviceToMonth);
		this.recordId = writer.save();
	}

	public final Calendar serviceStart(Calendar anchorDate) {
		return shiftDate(anchorDate, this.serviceFromDay, this.serviceFromMonth);
	}

	public final Calendar serviceEnd(Calendar anchorDate) {
		return shiftDate(anchorDate, this.serviceToDay, this.serviceToMonth);
	}

	private static Calendar shiftDate(Calendar anchorDate, int dayOfMonth, int monthOffset) {
		if (anchorDate == null) {
			return null;
		} else if (dayOfMonth > 0 && dayOfMonth <= 31) {
			Calendar result;
			(result = Calendar.getInstance()).setTimeInMillis(anchorDate.getTimeInMillis());
			int currentMonth = anchorDate.get(Calendar.MONTH);
			// Day 1 is set before the month moves, so a lenient Calendar cannot overflow: day 31
			// moved into a 30-day month would otherwise land in the month after.
			result.set(Calendar.DATE, 1);
			// Month values past 11 roll into the next year, e.g. month 11 plus offset 2 gives
			// month 1 of the following year.
			result.set(Calendar.MONTH, currentMonth + monthOffset);
			int lastDay = result.getActualMaximum(Calendar.DATE);
			// Clamp, e.g. dayOfMonth 31 in a 30-day month becomes 30.
			if (dayOfMonth > lastDay) {
				dayOfMonth = lastDay;
			}

			result.set(Calendar.DATE, dayOfMonth);
			return result;
		} else {
			return null;
		}
	}

	public final Calendar nextDueDate(Calendar anchorDate) {
		if (anchorDate == null) {
			return null;
		} else {
			// Example: an anchor in month 0 with this.month 2 targets month 3, three months later.
			int targetMonth = anchorDate.get(Calendar.MONTH) + (this.month + 1);
			Calendar result;
			(result = Calendar.getInstance()).setTimeInMillis(anchorDate.getTimeInMillis());
			// Same day-1 step as in shiftDate, so the month change cannot overflow before the
			// clamp below.
			result.set(Calendar.DATE, 1);
			result.set(Calendar.MONTH, targetMonth);
			int lastDay = result.getActualMaximum(Calendar.DATE);
			int dueDay = this.day;
			if (this.day > lastDay) {
				dueDay = lastDay;
			}

			result.set(Calendar.DATE, dueDay);
			// A due date equal to endDate is still returned; only later dates give null.
			if (this.endDate == null
					|| !(result.getTimeInMillis() > this.endDate.getTimeInMillis())) {
				return result;
			}

			return null;
		}
	}

	public final boolean isValid() {
		if (this.documentId <= 0) {
			return false;
		} else if (this.day > 0 && this.day <= 31) {
			// Rejects an end without a start; when nextDate is null, both helpers return null and
			// this check passes.
			if (this.serviceStart(this.nextDate) == null && this.serviceEnd(this.nextDate) != null) {
				return false;
			} else {
				return this.month >= 0 && this.month <= 100;
			}
		} else {
			return false;
		}
	}

	public static ArrayList createInvoices(ArrayList ids) {
		if (ids == null) {
			return null;
		}
		ArrayList result = new ArrayList();
		// -1: not asked yet, 1: create invoices before their due date, 0: skip them
		int confirmAnswer = -1;
		// Every element must be an Integer, or the cast in the loop fails.
		for (Integer id : (ArrayList<Integer>) ids) {
			int subscriptionId = id;
			String sql = "SELECT * FROM  R_ABO WHERE ID=" + subscriptionId;
			SubscriptionBilling current;
			if ((current = firstOrNull(queryRecords(sql))) == null) {
				continue;
			}

			// 5 is the value of Calendar.DATE, the unit passed explicitly where paymentDue is set.
			Calendar today = DateShifter.shift(Calendar.getInstance(), 0, 5);
			Calendar dueDate = current.nextDueDate(current.lastDate);
			if (dueDate == null) {
				continue;
			}
			boolean isDue = today.getTimeInMillis() > dueDate.getTimeInMillis();
			// The question is asked at most once per call; its answer then applies to every later
			// not-yet-due entry in the same loop.
			if (!isDue && confirmAnswer == -1) {
				if (MessageBox.confirm(
						"Der F\u00e4lligkeitstermin f\u00fcr eine oder mehrere Aborechnung(en) ist noch nicht erreicht.\nDiese Rechnung(en) trotzdem anlegen?")) {
					confirmAnswer = 1;
				} else {
					confirmAnswer = 0;
				}
			}
			if (!isDue && confirmAnswer == 0) {
				continue;
			}

			Document2 document;
			if ((document = Document2.findById(current.documentId)) == null) {
				continue;
			}
			if (!current.isValid()) {
				continue;
			}
			Calendar invoiceDate;
			// Same result as dueDate above, since lastDate has not changed yet.
			if ((invoiceDate = current.nextDueDate(current.lastDate)) == null) {
				continue;
			}

			Document2 invoice;
			(invoice = document.createFollowUp(1, true)).date = invoiceDate;
			// The service period comes from the stored nextDate, before that date is advanced
			// below.
			invoice.serviceFrom = current.serviceStart(current.nextDate);
			invoice.serviceTo = current.serviceEnd(current.nextDate);
			invoice.paymentDue = DateShifter.shift(invoiceDate, InvoiceSettings.getDueDays(), Calendar.DATE);
			// The invoice is saved before the entry advances, so an exception here leaves lastDate
			// and nextDate unchanged.
			invoice.save();
			current.lastDate = invoiceDate;
			// After endDate this becomes null; a later run then gets null from nextDueDate and
			// skips the entry.
			current.nextDate = current.nextDueDate(current.lastDate);
			current.save();
			if (invoice != null) {
				result.add(invoice);
			}
		}
		return result;
	}
}
