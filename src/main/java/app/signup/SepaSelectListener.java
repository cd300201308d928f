/*
 * Handler on the SEPA radio button; a click makes the payment panel show its bank-data section
 * again.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SepaSelectListener implements ActionListener
{
  private PaymentStepPanel form;
  SepaSelectListener(PaymentStepPanel form)
  {
    this.form = form;
  }
  @Override
	public final void actionPerformed(ActionEvent ev)
  {
    form.updateBankFields();
  }
}
