package app.accounting.model;

import java.util.Comparator;

/**
 * Orders export rows by ascending date. collectRows only adds rows with a date.
 */
final class DateComparator implements Comparator {

	public final int compare(Object obj1, Object obj2) {
		ExportRow item1 = (ExportRow) obj1;
		ExportRow item2 = (ExportRow) obj2;
		return item1.date.compareTo(item2.date);
	}
}
