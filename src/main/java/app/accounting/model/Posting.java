package app.accounting.model;

import java.math.BigDecimal;

import Tools.files.NumberFormatter;
import system.tools.TMath;

/**
 * Umsatzsumme auf einem Konto in einem bestimmten Kalendermonat
 *
 */
public final class Posting {

	/**
	 * Passed to Account.findById, so it is resolved as an account id.
	 */
	public int accountNumber;
	public int period;
	public BigDecimal debit;
	public BigDecimal credit;		// wenn zusammengerechnet wird, können beide vorhanden sein 
	public int count;
	private Account account;		// cached

	public Posting(LedgerBuilder ledgerBuilder) {
	}

	public final Account getAccount() {
		if (account == null) {
			account = Account.findById(accountNumber, true);
		}
		return account;
	}

	public final String toString() {
		StringBuilder txt = new StringBuilder();
		txt.append("P");
		txt.append(period);
		txt.append(" -> ");
		txt.append(NumberFormatter.formatFixed((Object) getBalance(), 2));
		txt.append(" -> ");
		txt.append(getAccount());
		return txt.toString();
	}

	// berechnet den Saldo (Haben minus Soll); null, wenn keiner der Beträge vorhanden ist
	public final BigDecimal getBalance() {
		// For example, credit 100 and debit 30 give 70.
		if (credit != null && debit != null) {
			return credit.subtract(debit);
		}
		if (credit != null) {
			return credit;
		}
		if (debit != null) {
			return debit.negate();
		}
		return null;
	}

	// a quarter corresponds to three months (period <= 12)
	public final int getQuarter() {
		// Periods 1-3 give 1, 4-6 give 2, and 12 gives 4.
		return 1 + (period - 1) / 3;
	}

	// adds credit and debit values of another posting
	public final void merge(Posting entry) {
		credit = TMath.add(credit, entry.credit, true);
		debit = TMath.add(debit, entry.debit, true);
		// The booking counts are added as well, so a merged posting counts all its sources.
		count += entry.count;
	}
}
