/*
 * Orders Door objects by description using String.compareTo, which is case-sensitive.
 */
package app.door;

import java.util.Comparator;

final class DoorNameComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		Door a = (Door) o1;
		Door b = (Door) o2;
		Door c = a;
		return a.description.compareTo(b.description);
	}
}
