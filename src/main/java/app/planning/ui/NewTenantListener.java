/*
 * Handles the new-tenant button by clearing the tenant table's selection and filling the owning
 * panel's form with a freshly created Tenant.
 */
package app.planning.ui;

import app.planning.model.Tenant;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewTenantListener implements ActionListener {
	private TenantPanel owner;
	
	NewTenantListener(TenantPanel parent) {
		this.owner = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent localActionEvent) {
		this.owner.tenantTable.clearSelection();
		this.owner.showTenant(new Tenant());
	}
}
