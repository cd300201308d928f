/*
 * Orders Account objects by ascending number; the LedgerBuilder passed to the constructor is
 * ignored.
 */
package app.accounting.model;

import java.util.Comparator;

final class AccountNumberComparator implements Comparator {

	AccountNumberComparator(LedgerBuilder ledgerBuilder) {	}
	
	public final int compare(Object a1, Object a2) {
		Account acc1 = (Account) a1;
		Account acc2 = (Account) a2;
		return Integer.compare(acc1.number, acc2.number);
	}

}
