package app.accounting.model;

import Tools.files.MessageLog;
import app.accounting.settings.AccountingSettings;
import app.invoice.ShippingUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * This class encapsulates the data that is needed for a
 * simple 2-account posting. It can be used to create the
 * SplitBooking entries that are generated in this
 * case (debit and credit side, plus tax entries).
 */
public final class Posting2
{
	/**
	 * Despite the name, validate() resolves these with Account.findByNumber.
	 */
	public int debitAccountId = 0;
	public int creditAccountId = 0;

	/**
	 * The account that collects the tax amounts.
	 */
	public Account taxAccount = null;

	/**
	 * The amount must be non-null and non-zero; taxRate may stay null.
	 */
	public BigDecimal amount = null;
	public BigDecimal taxRate = null;

	/**
	 * An optional extra amount.
	 */
	public BigDecimal extraAmount = null;

	// loaded objects
	private Account debitAccount = null;
	private Account creditAccount = null;

	// result objects
	private ArrayList<SplitBooking> entries = null;

	/**
	 * The default constructor.
	 */
	public Posting2()
	{
	}

	/**
	 * Checks all the set parameters.
	 * Verifies that all the required fields have valid values.
	 */
	public MessageLog validate()
	{
		MessageLog errors = new MessageLog();

		if (amount == null || amount.signum() == 0)
			errors.add("Betrag fehlt");

		if (debitAccountId <= 0)
			errors.add("Soll-Konto ung\u00fcltig");
		if (creditAccountId <= 0)
			errors.add("Haben-Konto ung\u00fcltig");

		if (creditAccountId > 0 && debitAccountId > 0)
		{
			if (debitAccountId == creditAccountId)
				errors.add("Soll- und Haben-Konto sind identisch");
		}

		// The account lookups run only once the IDs pass, so on early errors the loaded accounts
		// keep their previous values.
		if (errors.hasErrors())
			return errors;

		// check, if the accounts, which are set, are valid
		debitAccount = Account.findByNumber(debitAccountId, true);
		creditAccount = Account.findByNumber(creditAccountId, true);

		if (debitAccount == null)
			errors.add("Soll-Konto existiert nicht");
		if (creditAccount == null)
			errors.add("Haben-Konto existiert nicht");

		// A tax account is required only for a positive tax rate.
		if (taxAccount == null)
		{
			if (taxRate != null)
			{
				if (taxRate.signum() > 0)
					errors.add("Steuer-Sammelkonto fehlt");
			}
		}

		return errors;
	}

	/**
	 * Returns the list of account postings that shall be created by this class.
	 * Side 1 is debit, side 2 is credit.
	 */
	public ArrayList<SplitBooking> buildEntries()
	{
		// The result is cached. Later calls return the same list even if fields have changed, and
		// a failed validation caches an empty list.
		if (entries == null)
		{
			entries = new ArrayList<SplitBooking>();

			// check if there are missing values - if yes, return an empty array list
			if (validate().hasErrors())
				return entries;
		}
		else
			return entries;

		// Branches are tested in order, and the first matching account pair decides the split.
		if (debitAccount.isFinanceAccount() && creditAccount.isRevenueAccount())
		{
			// booking for a revenue. First, determine the net value (the pure
			// revenue), then calculate the VAT part
			BigDecimal netAmount = amount;
			BigDecimal revenueAmount = ShippingUtils.grossToNet(amount, taxRate);
			// The entries balance: the full amount on the debit side equals the revenue plus the
			// tax part on the credit side.
			BigDecimal vatAmount = netAmount.subtract(revenueAmount);

			SplitBooking taxEntry = null;
			// taxAccount is read only when the tax part is non-zero.
			if (vatAmount.signum() != 0)
				taxEntry = new SplitBooking(taxAccount.id, vatAmount, taxRate, 2);

			entries.add(new SplitBooking(debitAccount.id, netAmount, taxRate, 1));
			entries.add(new SplitBooking(creditAccount.id, revenueAmount, taxRate, 2));
			if (taxEntry != null)
				entries.add(taxEntry);

			// The extra amount is credited to the debit account and debited to the profit account,
			// so the pair balances itself.
			if (extraAmount != null && extraAmount.signum() > 0)
			{
				final int gewinn = AccountingSettings.getProfitAccountId();
				entries.add(new SplitBooking(debitAccount.id, extraAmount, null, 2));
				entries.add(new SplitBooking(gewinn, extraAmount, null, 1));
			}
		}
		else if (debitAccount.isRevenueAccount() && creditAccount.isFinanceAccount())
		{
			// First determine the net amount, then calculate the VAT part.
			BigDecimal revenue = amount;
			BigDecimal netAmount = ShippingUtils.grossToNet(amount, taxRate);
			// Here net plus tax on the debit side equals the full amount on the credit side.
			BigDecimal vatAmount = revenue.subtract(netAmount);

			SplitBooking taxEntry = null;
			if (vatAmount.signum() != 0)
				taxEntry = new SplitBooking(taxAccount.id, vatAmount, taxRate, 1);

			entries.add(new SplitBooking(debitAccount.id, netAmount, taxRate, 1));
			entries.add(new SplitBooking(creditAccount.id, revenue, taxRate, 2));
			if (taxEntry != null)
				entries.add(taxEntry);
		}
		else if (debitAccount.isFinanceAccount() && creditAccount.isFinanceAccount())
		{
			// Post to finance accounts
			entries.add(new SplitBooking(debitAccount.id, amount, taxRate, 1));
			entries.add(new SplitBooking(creditAccount.id, amount, taxRate, 2));
		}
		else if (debitAccount.isExpenseAccount() && creditAccount.isFinanceAccount())
		{
			addTaxEntries();
		}
		else if (debitAccount.isGoodsAccount() && creditAccount.isFinanceAccount())
		{
			addTaxEntries();
		}
		else if (debitAccount.isFinanceAccount() && creditAccount.isCarryoverAccount())
		{
			// the side follows the sign of the amount;
			// the credit account takes the opposite side
			SplitBooking booking = new SplitBooking(debitAccount.id, amount);
			entries.add(booking);

			booking = new SplitBooking(creditAccount.id, amount);
			if (booking.side == 1)
				booking.side = 2;
			else
				booking.side = 1;
			entries.add(booking);
		}
		else
		{
			entries.add(new SplitBooking(debitAccount.id, amount, taxRate, 1));
			entries.add(new SplitBooking(creditAccount.id, amount, taxRate, 2));
		}

		return entries;
	}

	/**
	 * Adds the net, gross and tax entries for a payment from a finance account.
	 */
	private void addTaxEntries()
	{
		/*
		 * The debit account will get the net value with the given tax rate.
		 * The tax account will get the tax value: gross minus net.
		 * The credit account will get the payment.
		 */
		BigDecimal grossAmount = amount;
		// Net plus tax always equals the gross amount, so the debit and credit sides balance.
		BigDecimal netAmount = ShippingUtils.grossToNet(amount, taxRate);
		BigDecimal vatAmount = grossAmount.subtract(netAmount);

		SplitBooking taxEntry = null;
		if (vatAmount.signum() != 0)
			taxEntry = new SplitBooking(taxAccount.id, vatAmount, taxRate, 1);

		entries.add(new SplitBooking(debitAccount.id, netAmount, taxRate, 1));
		entries.add(new SplitBooking(creditAccount.id, grossAmount, taxRate, 2));
		if (taxEntry != null)
			entries.add(taxEntry);
	}
}
