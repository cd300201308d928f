/*
 * Action for the delete-tenant button. It calls selectCurrentRow on the panel's tenant list and
 * reloads the list only when that returns true.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TenantDeleteListener implements ActionListener {
	private TenantPanel owner;
	
	TenantDeleteListener(TenantPanel parent) {
		this.owner = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent localActionEvent) {
		boolean ok = this.owner.tenantList.selectCurrentRow();
		if (ok) this.owner.tenantList.loadData();
	}
}
