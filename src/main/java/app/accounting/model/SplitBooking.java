package app.accounting.model;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;
import Tools.files.AmountMap;
import Tools.files.MessageLog;
import Tools.files.NumberFormatter;
import app.accounting.ui.BookingHelper;
import app.modules.DbRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * One part of a booking
 */
public final class SplitBooking extends DbRecord
{
	/**
	 * Name of the table where the splitBookings are stored.
	 */
	public static String g_tableName = "B_TEILBUCHUNGEN";
	/**
	 * Queries that filter or order by DATUM go through this view.
	 */
	public static String g_viewName = "B_TEILBUCHUNGEN_VIEW";

	/**
	 * ID of the account that will be updated.
	 */
	public int accountId;

	/**
	 * The amount of the partial booking.
	 */
	public BigDecimal amount = null;
	/**
	 * Only the four-argument constructor and fromQuery set this; the sign-based constructor leaves
	 * it null.
	 */
	private BigDecimal taxRate = null;

	public int bookingId;

	/**
	 * Booking side.
	 * Possible values: 1 (debit) or 2 (credit)
	 */
	public int side;

	/*
	 * These values are the balance status after the
	 * booking on this entry has taken place.
	 */
	private BigDecimal balanceDebit = null; // Account state - debit side
	/**
	 * These are running totals for this account after this row. The balance is debit minus credit,
	 * made absolute for non-finance accounts.
	 */
	private BigDecimal balanceCredit = null; // Account state - credit side
	public BigDecimal balance = null; // Account state - final balance

	// helper objects
	private BookingHelper m_helper = null;

	/**
	 * Constructor.
	 */
	public SplitBooking()
	{
	}

	/**
	 * Creates a partial posting to the given account,
	 * with the given amount.
	 */
	public SplitBooking(int account_id, BigDecimal amount, BigDecimal taxRate, int side)
	{
		// IDs of the accounts, which are posted to
		this.accountId = account_id;
		this.amount = amount;
		this.taxRate = taxRate;
		this.side = side;
	}

	/**
	 * Creates a new booking.
	 * If the sign of the amount is positive,
	 * the booking will go to the debit side.
	 * If it is negative, it will go to the credit.
	 */
	public SplitBooking(int account_id, BigDecimal amount)
	{
		this.accountId = account_id;

		// Zero counts as debit. Example: -25.00 gives side 2 with an amount of 25.00. The amount
		// must not be null.
		if (amount.signum() < 0)
			this.side = 2;
		else
			this.side = 1;

		// we always take positive amounts
		this.amount = amount.abs();
	}

	/**
	 * Stores the partial booking in the database.
	 */
	public int save()
	{
		/*
		 * If we save a new instance and we don't have any balance value,
		 * then fix this by simply setting it to zero.
		 */
		if (balanceDebit == null)
			balanceDebit = BigDecimal.ZERO;

		if (balanceCredit == null)
			balanceCredit = BigDecimal.ZERO;

		if (balance == null)
			balance = BigDecimal.ZERO;

		final RecordWriter writer = new RecordWriter(id, g_tableName);
		writer.set("ID_BUCHUNG", this.bookingId);
		writer.set("ID_KONTO", this.accountId);
		writer.set("BETRAG", this.amount);
		writer.set("STEUERSATZ", this.taxRate);
		writer.set("SOLL_HABEN", this.side);

		writer.set("STAND_SOLL", this.balanceDebit);
		writer.set("STAND_HABEN", this.balanceCredit);
		writer.set("STAND", this.balance);

		// The ID returned by the writer replaces the current one.
		return (this.id = writer.save());
	}

	/**
	 * Returns the bookings selected by the given query.
	 */
	public static ArrayList<SplitBooking> fromQuery(String sql)
	{
		final QueryResult result = Main.getCachedDatabase();
		result.runStatement(sql);

		ArrayList<SplitBooking> list = new ArrayList<SplitBooking>();

		while (result.next2())
		{
			SplitBooking record = new SplitBooking();
			record.id = result.getIntValue("ID");
			record.amount = result.getBigDecimal("BETRAG");
			record.taxRate = result.getBigDecimal("STEUERSATZ");
			record.accountId = result.getIntValue("ID_KONTO");
			record.bookingId = result.getIntValue("ID_BUCHUNG");
			record.side = result.getIntValue("SOLL_HABEN");

			record.balanceCredit = result.getBigDecimal("STAND_HABEN");
			record.balanceDebit = result.getBigDecimal("STAND_SOLL");
			record.balance = result.getBigDecimal("STAND");

			list.add(record);
		}

		return list;
	}

	/**
	 * Static method to return a single booking from the database.
	 */
	public static SplitBooking findById(int partBookingId)
	{
		// Non-positive IDs return null without running a query.
		if (partBookingId <= 0)
			return null;

		String sql = "SELECT * FROM " + g_tableName + " WHERE ID=" + partBookingId;

		// Get the booking from the database
		try
		{
			// An empty result makes get(0) throw; the catch turns that, and any query failure,
			// into null.
			final ArrayList<SplitBooking> list = fromQuery(sql);
			return((SplitBooking) list.get(0));
		}
		catch(Exception exc)
		{
		}

		return null;
	}

	/**
	 * Liefert ein Array mit allen Teilbuchungen, die zu einer
	 * Buchung geh\u00f6ren.
	 */
	public static ArrayList<SplitBooking> findByBookingId(int booking_id)
	{
		// Returns null, not an empty list, for a non-positive ID.
		if (booking_id <= 0)
			return null;

		final String sql = "SELECT * FROM " + g_tableName + " WHERE ID_BUCHUNG=" + booking_id;
		return fromQuery(sql);
	}

	/**
	 * Recalculates the running balances of all booking rows.
	 * 
	 * @return the number of updated rows
	 */
	public static int recalcBalances()
	{
		AmountMap pointerCredit = new AmountMap();
		AmountMap pointerDebit = new AmountMap();

		QueryBuilder builder = new QueryBuilder(g_viewName);
		// Balances are running totals, so rows must be processed by date and then by ID; any other
		// order changes every stored balance.
		builder.orderBy("DATUM ASC, ID ASC");

		ArrayList<SplitBooking> entries = SplitBooking.fromQuery(builder.build());

		int rowCount = 0;

		for (SplitBooking record : entries)
		{
			// debit and credit totals are kept in separate maps
			if (record.side == 1)
			{
				// Rows with a side other than 1 or 2 add nothing, but they still get the current
				// totals stored.
				pointerDebit.put(record.accountId, record.amount, false);
			}
			else
			if (record.side == 2)
				pointerCredit.put(record.accountId, record.amount, false);

			BigDecimal tmpCredit = pointerCredit.get(record.accountId, false);
			BigDecimal tmpDebit = pointerDebit.get(record.accountId, false);
			// Example: a debit total of 100.00 and a credit total of 30.00 give 70.00. A debit of
			// 30.00 against a credit of 100.00 gives -70.00, which is stored as 70.00 on
			// non-finance accounts.
			BigDecimal tmpBalance = tmpDebit.subtract(tmpCredit);

			// only rows whose stored balances differ are updated
			if (NumberFormatter.isEqual(tmpDebit, record.balanceDebit) == false
				|| NumberFormatter.isEqual(tmpCredit, record.balanceCredit) == false
				|| NumberFormatter.isEqual(tmpBalance, record.balance) == false)
			{
				/*
				 * Only update the values if something has really changed.
				 */
				record.balanceCredit = pointerCredit.get(record.accountId, false);
				record.balanceDebit = pointerDebit.get(record.accountId, false);
				record.balance = tmpDebit.subtract(tmpCredit);

				/*
				 * Accounts that are not finance accounts keep
				 * the balance as an absolute value.
				 */
				final Account account = Account.findById(record.accountId, true);
				if (account.isFinanceAccount() == false)
					if (record.balance.signum() < 0)
						record.balance = record.balance.abs();

				// Save the updated balances
				record.save();

				// Counts only rows that were actually saved, not rows that were read.
				rowCount++;
			}
		}

		return rowCount;
	}

	/**
	 * Recalculates all balances for the booking rows after the given
	 * date and from the given account.
	 */
	protected static void recalcFrom(Calendar start_from, int accountId)
	{
		/*
		 * Find the date of the last booking on this account
		 * before the given date
		 */
		Calendar day_before = null;
		// Without a start date, day_before stays null and the account is recalculated from its
		// first booking.
		if (start_from != null)
		{
			QueryBuilder builder = new QueryBuilder(g_viewName);
			builder.addCondition("DATUM", "<", start_from);
			builder.addCondition("ID_KONTO", "=", accountId);
			builder.orderBy("DATUM DESC");
			builder.setLimit(1);

			QueryResult result = Main.getCachedDatabase();
			result.runStatement(builder.build());

			// If no booking precedes the start date, the recalculation also begins at the first
			// booking.
			if (result.next2())
				// if a booking was found before the given date
				day_before = result.getCalendarDate("DATUM");
		}

		AmountMap pointerCredit = new AmountMap();
		AmountMap pointerDebit = new AmountMap();

		/*
		 * We only consider bookings to the given account, as the
		 * balance values only make sense for the same account.
		 */
		QueryBuilder builder = new QueryBuilder(g_viewName);
		builder.orderBy("DATUM ASC, ID ASC");
		builder.addCondition("ID_KONTO", "=", accountId);

		if (day_before != null)
			builder.addCondition("DATUM", ">=", day_before);

		ArrayList<SplitBooking> entries = SplitBooking.fromQuery(builder.build());
		boolean first_row = true;

		/*
		 * Now iterate through all entries and recalculate
		 * the balance for those rows, which are after the given
		 * start date.
		 */
		for (SplitBooking record : entries)
		{
			if (first_row)
			{
				first_row = false;
				if (day_before != null)
				{
					// The first row by date and ID on day_before is taken as correct; later rows
					// on that day are recalculated.
					pointerCredit.put(record.accountId, record.balanceCredit, true);
					pointerDebit.put(record.accountId, record.balanceDebit, true);
					continue;	// its stored balances already hold its own amount
				}
			}

			// debit and credit totals are kept in separate maps
			if (record.side == 1)
			{
				pointerDebit.put(record.accountId, record.amount, false);
			}
			else
			if (record.side == 2)
				pointerCredit.put(record.accountId, record.amount, false);

			BigDecimal tmpCredit = pointerCredit.get(record.accountId, false);
			BigDecimal tmpDebit = pointerDebit.get(record.accountId, false);
			BigDecimal tmpBalance = tmpDebit.subtract(tmpCredit);

			// only rows whose stored balances differ are updated
			if (NumberFormatter.isEqual(tmpDebit, record.balanceDebit) == false
				|| NumberFormatter.isEqual(tmpCredit, record.balanceCredit) == false
				|| NumberFormatter.isEqual(tmpBalance, record.balance) == false)
			{
				/*
				 * Only update the values if something has really changed.
				 */
				record.balanceCredit = pointerCredit.get(record.accountId, false);
				record.balanceDebit = pointerDebit.get(record.accountId, false);
				record.balance = tmpDebit.subtract(tmpCredit);

				/*
				 * Accounts that are not finance accounts keep
				 * the balance as an absolute value.
				 */
				final Account account = Account.findById(record.accountId, true);
				if (account.isFinanceAccount() == false)
					if (record.balance.signum() < 0)
						record.balance = record.balance.abs();

				// Save the updated balances
				record.save();
			}
		}
	}

	public BookingHelper getHelper()
	{
		// Created once per instance and bound to this booking.
		if (m_helper == null)
		{
			m_helper = new BookingHelper();
			m_helper.setBooking(this);
		}

		return m_helper;
	}

	/**
	 * Returns a String for the property "side": "S" or "H".
	 */
	public String getSideLabel()
	{
		if (this.side == 1)
			return "S";

		if (this.side == 2)
			return "H";

		// Any side other than 1 or 2 shows as "X".
		return "X";
	}

	@Override
	public String toString()
	{
		return "TB ID=" + id + " - " + getSideLabel() + " " + NumberFormatter.formatFixed((Object) amount, 2);
	}

	/**
	 * Sorts the booking records in debit - credit order.
	 */
	public static void sortBookings(ArrayList<SplitBooking> bookings)
	{
		if (bookings == null)
			return;

		// Collections.sort is stable, so entries with the same side and amount keep their relative
		// order.
		Collections.sort(bookings, new BookingComparator());
	}

	/**
	 * Returns true if this booking is on the debit side.
	 */
	public boolean isDebit()
	{
		return this.side == 1;
	}

	/**
	 * Returns true if this booking is on the credit side.
	 */
	public boolean isCredit()
	{
		return this.side == 2;
	}

	/**
	 * Checks all the required properties.
	 */
	public MessageLog validate()
	{
		MessageLog errors = new MessageLog();

		if (accountId <= 0)
			errors.add("kein Konto angegeben");

		// A missing, zero or negative amount is an error; it is marked fatal only when the account
		// is missing too.
		if (amount == null || amount.signum() <= 0)
		{
			errors.add("Betrag muss gr\u00f6\u00dfer als 0 sein");
			if (accountId <= 0)
				errors.markFatal();
		}

		return errors;
	}

	/**
	 * Returns the account that is associated to this booking.
	 */
	public Account getAccount()
	{
		return Account.findById(accountId, true);
	}
}
