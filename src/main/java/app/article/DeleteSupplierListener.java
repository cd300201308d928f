/*
 * Forwards a click on the supplier panel's delete button to SupplierPanel.deleteSupplier, which
 * reloads the table only when something was deleted.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteSupplierListener implements ActionListener
{
	private SupplierPanel panel;
	
	DeleteSupplierListener(SupplierPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SupplierPanel.deleteSupplier(panel, e);
	}
}
