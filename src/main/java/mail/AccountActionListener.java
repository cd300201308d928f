/*
 * Menu item listener for one mail account: it runs an AccountAction for that account through
 * ActionRunner, and asks the callback to refresh only when the run reports success.
 * MailAccount.fillMenu creates one of these for each menu entry.
 */
package mail;

import Tools.dialogs.ActionRunner;

import app.ui2.AccountAction;
import app.ui2.AccountCallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AccountActionListener implements ActionListener {
    private MailAccount account;
    private AccountCallback callback;

    AccountActionListener(MailAccount account, AccountCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        boolean success = ActionRunner.run(new AccountAction(account));
        if (success) {
            callback.refresh();
        }
    }
}
