/*
 * Handler on the transfer radio button; a click makes the payment panel hide its bank-data
 * section, since SEPA is then no longer selected.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TransferSelectListener implements ActionListener
{
  private PaymentStepPanel form;
  TransferSelectListener(PaymentStepPanel form)
  {
    this.form = form;
  }
  @Override
	public final void actionPerformed(ActionEvent ev)
  {
    form.updateBankFields();
  }
}
