/*
 * Keeps the tenant form in step with the list. On each selection change it looks up the Tenant for
 * the selected row id and shows it, and showTenant turns a null result into a blank form.
 */
package app.planning.ui;

import app.planning.model.Tenant;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TenantSelectionListener implements ListSelectionListener {
	private TenantPanel owner;
	
	TenantSelectionListener(TenantPanel parent) {
		this.owner = parent;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int tenantId = this.owner.tenantList.getSelectedRowId();
		Tenant tenant = Tenant.findById(tenantId);
		this.owner.showTenant(tenant);
	}
}
