/*
 * Adds up postings in two lists: entries merges them per account and month, and mergedEntries per
 * account and quarter. toTableModel loads the accounts, sorts them by number and puts each one in
 * column 0 of its row. Monthly postings go into columns 1 to 12 and quarter sums into columns 13
 * to 16. filterTaxAndRevenue builds a new builder that holds only sales tax accounts and revenue
 * accounts merged by tax rate.
 */
package app.accounting.model;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.DefaultTableModel;

import Tools.files.NumberFormatter;

/**
 * Collects postings per account and period and builds a table model from them.
 */
public final class LedgerBuilder {

	private final ArrayList entries = new ArrayList();
	private final ArrayList mergedEntries = new ArrayList();
	private ArrayList accounts = new ArrayList();
	/**
	 * Holds each distinct account key once, in the order first seen; loadAccounts resolves these
	 * keys through Account.findById.
	 */
	private ArrayList accountNumbers = new ArrayList();
	
	private void loadAccounts() {
		accounts.clear();
		for (Integer nr : (ArrayList<Integer>) accountNumbers) {
			accounts.add(Account.findById(nr, true));
		}
		Collections.sort(accounts, new AccountNumberComparator(this));
	}
	
	/**
	 * Adds a posting, merging it with an existing one of the same account
	 * and period (and of the same quarter for the quarter sums)
	 */
	public final void addEntry(Posting entry) {
		
		if (!accountNumbers.contains(entry.accountNumber)) {
			accountNumbers.add(entry.accountNumber);
		}
		
		boolean addNewEntry = true; 
		
		// The first posting added for an account and month becomes the running total, so later
		// adds change that caller-supplied object.
		for (Object acc : entries) {
			Posting e2 = (Posting) acc; 
			if (e2.accountNumber == entry.accountNumber &&
				e2.period == entry.period) {
				e2.merge(entry);
				addNewEntry = false;
				break;
			}
		}
		
		if (addNewEntry) {
			entries.add(entry);
		}
		
		addNewEntry = true;
		// same as above, but grouped by quarter (1..4) instead of period (1..12)
		for (Object acc : mergedEntries) {
			Posting e2 = (Posting) acc; 
			if (e2.accountNumber == entry.accountNumber &&
				e2.getQuarter() == entry.getQuarter()) {
				e2.merge(entry);
				addNewEntry = false;
			}
		}
		if (addNewEntry) {
			// A new posting is created so the quarter sum never shares an object with a monthly
			// posting. Its period is the first month seen, which fixes its quarter: period 5 gives
			// quarter 2.
			Posting	mainEntry = new Posting(this);
            mainEntry.accountNumber = entry.accountNumber;
            mainEntry.period = entry.period;
            mainEntry.merge(entry);
            mergedEntries.add(mainEntry);
		}
	}
	
	// neben den Monatswerten werden Quartalssummen angezeigt
	
	public final DefaultTableModel toTableModel() {
				
		loadAccounts();
		DefaultTableModel model = new DefaultTableModel();
		
		model.setColumnIdentifiers(new String[] {
		           	"Konto",
		           	"1", "2", "3", "4", "5", "6",
		           	"7", "8", "9", "10", "11", "12",
		           	"Q1", "Q2", "Q3", "Q4" });
		
		model.setRowCount(accounts.size());
		
		int pos = 0;
		for (Object obj : accounts) {
			Account acc = (Account) obj;
			model.setValueAt(acc, pos++, 0);
		}
		
		for (Object obj : entries) {
			Posting posting = (Posting) obj;
			// The column is the period itself, so period 3 goes into column "3".
			model.setValueAt(posting, accounts.indexOf(posting.getAccount()), posting.period);
		}
		for (Object obj : mergedEntries) {
			Posting posting = (Posting) obj;
			// 12 plus the quarter, so quarter 2 goes into column 14, "Q2".
			model.setValueAt(posting, accounts.indexOf(posting.getAccount()), 12 + posting.getQuarter());
		}
		return model;
	}

    /**
     * filter all sales tax and revenue accounts
     * @return a new LedgerBuilder with only sales tax and revenue accounts
     */
    public final LedgerBuilder filterTaxAndRevenue() {

    	// Sales tax postings are copied over unchanged. A revenue posting is merged into the first
    	// revenue posting already in the new builder with the same month and an equal account tax
    	// rate, and into its quarter sum. Revenue is therefore summed per rate under the first
    	// such account.
    	loadAccounts();
    	LedgerBuilder builder = new LedgerBuilder();
        
    	for (Object obj : entries) {
    		Posting entry = (Posting) obj;
    		// Works on a copy so that adding to the new builder does not change this builder's
    		// postings.
    		Posting copy = new Posting(this);
    		copy.accountNumber = entry.accountNumber;
    		copy.period = entry.period;
    		copy.merge(entry);
            if (entry.getAccount().isSalesTaxAccount()) {
            	builder.addEntry(copy);
            } else if (entry.getAccount().isRevenueAccount()) {
                
            	boolean addEntry = true; 
            	
                for (Object obj2 : builder.entries) {
                	Posting e2 = (Posting) obj2; 
                    if (e2.getAccount().isRevenueAccount() && 
                        e2.period == entry.period && 
                        NumberFormatter.isEqual(e2.getAccount().taxRate, entry.getAccount().taxRate)) {
                        e2.merge(entry);
                        for (Object obj3 : builder.mergedEntries) {
                        	Posting q = (Posting) obj3;
                        	if (q.accountNumber == e2.accountNumber && q.getQuarter() == e2.getQuarter()) {
                        		q.merge(entry);
                        	}
                        }
                        addEntry = false;
                        break;
                    }
                }
                
                if (addEntry) {
                	builder.addEntry(copy);
                }
            }
        }
        return builder;
    }
}
