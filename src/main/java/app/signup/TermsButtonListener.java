/*
 * Shows the Updateclub contract terms when the payment panel's terms button is clicked, by running
 * a TextDialog filled with AppActions.getTermsText through ActionRunner.
 */
package app.signup;

import app.actions.AppActions;

import Tools.dialogs.ActionRunner;
import Tools.dialogs.TextDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TermsButtonListener implements ActionListener
{
  private PaymentStepPanel form;
  
  TermsButtonListener(PaymentStepPanel form)
  {
    this.form = form;
  }

  @Override
	public final void actionPerformed(ActionEvent ev)
  {
		ActionRunner.run(new TextDialog("Bedingungen Updateclub", AppActions.getTermsText(), null, null));
  }
}
