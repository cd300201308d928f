/*
 * Holds one calendar entry's start, end and reminder times with a type code and a reference id,
 * and builds a log string and a detail text from them. The detail text comes from a database view
 * chosen by the type, keyed by the reference id. It is built on first request and then kept in the
 * description field. isOver compares the end time against a given instant or the current time.
 */
package app.appointment;

import Control.Main;
import Control.database.QueryResult;

import Tools.dates.DateShifter;
import Tools.files.DetailBuilder;

import java.util.Calendar;

public final class Appointment {

	public Calendar startDate;
	public Calendar endDate;
	public Calendar reminderDate;
	public int type;
	public int referenceId;
	/**
	 * Cached detail text; it stays null until getDescription finds a matching row, so a lookup
	 * that finds nothing is repeated on the next call.
	 */
	private String description;

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("IDref=" + this.referenceId);
		sb.append(" Typ=" + this.type);
		sb.append(" von=" + DateShifter.format(this.startDate));
		sb.append(" bis=" + DateShifter.format(this.endDate));
		sb.append(" erinnern ab=" + DateShifter.format(this.reminderDate));
		return sb.toString();
	}

	/**
	 * Type 1 reads an interval row with its title, the start and end, and the meeting point. Type
	 * 2 reads an anniversary row with its long date and two name columns trimmed together. Type 3
	 * reads a single-date row with its title and the start. Any other type, or a missing row,
	 * returns null.
	 */
	public final String getDescription() {
		if (this.description == null) {
			QueryResult rs;
			if (this.type == 1) {
				(rs = Main.getCachedDatabase()).runStatement("SELECT * FROM DATE_VIEW_DATEINTERVAL WHERE ID=" + this.referenceId);
				if (rs.next2()) {
					DetailBuilder db;
					(db = new DetailBuilder(3)).setTitle(rs.getText("APPELLATION"));
					db.addRow("von", (Object) DateShifter.format(this.startDate));
					db.addRow("bis", (Object) DateShifter.format(this.endDate));
					db.addRow("Ort", (Object) rs.getText("MEETINGPOINT"));
					this.description = db.build();
				}
			} else if (this.type == 2) {
				(rs = Main.getCachedDatabase()).runStatement("SELECT * FROM DATE_VIEW_ANNIVERSARY WHERE ID=" + this.referenceId);
				if (rs.next2()) {
					DetailBuilder db;
					(db = new DetailBuilder(3)).setTitle(rs.getText("APPELLATION"));
					db.addText(DateShifter.formatLongDate(rs.getCalendarDate("ANNIVERSARYDATE")));
					db.addText((rs.getText("FIRSTCOLUMN") + " " + rs.getText("SECONDCOLUMN")).trim());
					this.description = db.build();
				}
			} else if (this.type == 3) {
				(rs = Main.getCachedDatabase()).runStatement("SELECT APPELLATION FROM DATE_VIEW_SINGLEDATE WHERE ID=" + this.referenceId);
				if (rs.next2()) {
					DetailBuilder db;
					(db = new DetailBuilder(3)).setTitle(rs.getText("APPELLATION"));
					db.addText(DateShifter.format(this.startDate));
					this.description = db.build();
				}
			}
		}
		return this.description;
	}

	/**
	 * Reports whether the end lies strictly before the given instant in milliseconds; a value of 0
	 * means now.
	 */
	public final boolean isOver(long date) {
		if (date == 0L) {
			date = Calendar.getInstance().getTimeInMillis();
		}
		// An appointment that ends exactly at date is not over; endDate must be non-null here.
		if (this.endDate.getTimeInMillis() < date) {
			return true;
		}
		return false;
	}
}
