/*
 * Hosts a SEPA file screen made of a growing stack of SepaPaymentPanel rows and a button bar. The
 * rows are tracked twice, in the payments list and as children of paymentsPanel, and
 * AddPaymentListener and clearFields keep the two in step. CreateSepaListener reads only the list.
 * setUpTables must run before the add button is used, because it creates the list and then adds
 * the first empty row.
 */
package app.admin;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import app.actions.AppActions;
import Tools.gui.tabs.BasePanel;

public final class SepaPanel extends BasePanel
{
   /**
    * Package-private, like paymentsPanel and payments, so the listeners in this package can reach
    * them directly.
    */
   JButton addPaymentButton;
   private JButton clearButton;
   private JButton createSepaButton;
   JPanel paymentsPanel;
   private JPanel buttonPanel;
   ArrayList<SepaPaymentPanel> payments;

   public SepaPanel()
   {
	  paymentsPanel = new JPanel();
	  buttonPanel = new JPanel();
	  addPaymentButton = new JButton();
	  createSepaButton = new JButton();
	  clearButton = new JButton();
	  setLayout(new BorderLayout());
	  // VerticalLayout stacks each added payment row below the previous one.
	  paymentsPanel.setLayout(new VerticalLayout());
	  add(paymentsPanel, BorderLayout.CENTER);
	  addPaymentButton.setText("Weitere Zahlung hinzufügen");
	  addPaymentButton.addActionListener(new AddPaymentListener(this));
	  createSepaButton.setText("SEPA-Datei erstellen");
	  createSepaButton.addActionListener(new CreateSepaListener(this));
	  clearButton.setText("Felder leeren");
	  clearButton.addActionListener(new ForwardingActionListener(this));
	  final GroupLayout groupLayout = new GroupLayout(buttonPanel);
	  buttonPanel.setLayout(groupLayout);
	  // Horizontally, the add and clear buttons form one sequence starting 331 pixels in, and the
	  // create button starts 20 pixels in. Both sequences share the same vertical band, so all
	  // three 44-pixel buttons appear on one line.
	  groupLayout
		 .setHorizontalGroup(groupLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
			   groupLayout
				  .createSequentialGroup()
				  .addGap(331, 331, 331)
				  .addComponent(addPaymentButton, GroupLayout.PREFERRED_SIZE, 220,
					 GroupLayout.PREFERRED_SIZE)
				  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				  .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 181,
					 GroupLayout.PREFERRED_SIZE).addContainerGap(287, Short.MAX_VALUE))
			.addGroup(
			   groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				  groupLayout
					 .createSequentialGroup()
					 .addGap(20, 20, 20)
					 .addComponent(createSepaButton, GroupLayout.PREFERRED_SIZE,
						172, GroupLayout.PREFERRED_SIZE)
					 .addContainerGap(837, Short.MAX_VALUE))));
	  groupLayout
		 .setVerticalGroup(groupLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
			   groupLayout
				  .createSequentialGroup()
				  .addGap(19, 19, 19)
				  .addGroup(
					 groupLayout
						.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(addPaymentButton, GroupLayout.PREFERRED_SIZE,
						   44, GroupLayout.PREFERRED_SIZE)
						.addComponent(clearButton, GroupLayout.PREFERRED_SIZE,
						   44, GroupLayout.PREFERRED_SIZE))
				  .addContainerGap(37, Short.MAX_VALUE))
			.addGroup(
			   groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				  groupLayout
					 .createSequentialGroup()
					 .addGap(21, 21, 21)
					 .addComponent(createSepaButton, GroupLayout.PREFERRED_SIZE,
						44, GroupLayout.PREFERRED_SIZE)
					 .addContainerGap(35, Short.MAX_VALUE))));
	  add(buttonPanel, BorderLayout.PAGE_START);
   }

   @Override
   protected final void setUpTables()
   {
	  // The list exists only from here on, so clicking the add button earlier would reach a null
	  // list.
	  payments = new ArrayList<>();
	  // doClick runs AddPaymentListener at once, so the screen opens with exactly one empty
	  // payment.
	  addPaymentButton.doClick();
   }

   @Override
   protected final void stop()
   {
   }

   @Override
   protected final String getTitle()
   {
	  return "SEPA erstellen";
   }

   void clearFields(ActionEvent event)
   {
	  if (AppActions.confirm(null, "Alle Felder leeren?"))
	  {
		 // Clearing the list and removing the panel's children together keeps them in step.
		 // updateUI refreshes the empty stack before the new row is added.
		 payments.clear();
		 paymentsPanel.removeAll();
		 paymentsPanel.updateUI();
		 // start again with one empty payment
		 addPaymentButton.doClick();
	  }
   }
}
