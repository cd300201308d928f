/*
 * Forwards the save button's action to TenantPanel.saveTenant, which writes the form's tenant
 * data.
 */
package app.planning.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveTenantListener implements ActionListener {
	private TenantPanel owner;
	
	SaveTenantListener(TenantPanel parent) {
		this.owner = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent localActionEvent) {
		this.owner.saveTenant();
	}
}
