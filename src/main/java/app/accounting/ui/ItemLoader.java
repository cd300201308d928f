/*
 * Reuses the AccountRow that one LedgerView has cached for an account, or creates one for another
 * view, then appends it to the first view's rows.
 */
package app.accounting.ui;

import app.accounting.model.Account;

final class ItemLoader implements Runnable {

	private Account account;
	private LedgerView cache;
	private LedgerView view;
	
	ItemLoader(LedgerView cachePanel, Account account, LedgerView parentView) {
		cache = cachePanel;
		this.account = account;
		this.view = parentView;
	}
	
	public final void run() {
		AccountRow row;
		if ((row = (AccountRow) cache.rowsByAccount.get(account)) == null) {
			row = new AccountRow(view);
			row.setAccount(account);
		}
		cache.rows.add(row);
	}
}
