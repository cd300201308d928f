/*
 * Adds one new, empty SepaPaymentPanel when its button fires. It appends the row both to the
 * owning SepaPanel's payments list and to its visible paymentsPanel, then refreshes that panel.
 */
package app.admin;

final class AddPaymentListener implements java.awt.event.ActionListener
{
   private SepaPanel owner;

   AddPaymentListener(SepaPanel panel)
   {
	  owner = panel;
   }

   @Override
   public final void actionPerformed(java.awt.event.ActionEvent evt)
   {
	  SepaPanel panel = owner;
	  SepaPaymentPanel payment = new SepaPaymentPanel();
	  panel.payments.add(payment);
	  panel.paymentsPanel.add(payment);
	  panel.paymentsPanel.updateUI();
   }
}
