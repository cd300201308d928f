/*
 * Forwards a click on the supplier panel's add button to SupplierPanel.addSupplier, passing along
 * the panel it was built for.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSupplierListener implements ActionListener
{
	private SupplierPanel panel;
	
	AddSupplierListener(SupplierPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SupplierPanel.addSupplier(panel, e);
	}
}
