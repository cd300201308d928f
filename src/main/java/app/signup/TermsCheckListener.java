/*
 * Listener attached to the payment panel's terms check box; save reads the box's state itself when
 * the form is submitted.
 */
package app.signup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TermsCheckListener implements ActionListener
{
  private PaymentStepPanel form;
  TermsCheckListener(PaymentStepPanel form)
  {
    this.form = form;
  }
  @Override
	public final void actionPerformed(ActionEvent ev)
  {
  }
}
