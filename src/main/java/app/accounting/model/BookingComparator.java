/*
 * Orders split bookings debit before credit, then by descending amount; a null entry compares
 * equal to anything.
 */
package app.accounting.model;

import java.util.Comparator;

final class BookingComparator implements Comparator
{
	@Override
	public int compare(Object p1, Object p2)
	{
		SplitBooking pt1 = (SplitBooking) p1;
		SplitBooking pt2 = (SplitBooking) p2;

		if (pt1 == null || pt2 == null)
			return 0;

		// Side outranks amount: a credit of 50 against a debit of 10 returns 1, so the debit sorts
		// first.
		if (pt1.isCredit() && pt2.isDebit())
			return 1;

		if (pt1.isDebit() && pt2.isCredit())
			return -1;

		// larger amounts first
		return pt2.amount.compareTo(pt1.amount);
	}
}
