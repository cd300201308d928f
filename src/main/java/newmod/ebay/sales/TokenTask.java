/*
 * The last step of the ebay sign-in: requests a token for the account using the session ID from an
 * earlier step. On success it refreshes the account view on the AccountEditStage and confirms the
 * sign-in over the given stage.
 */
package newmod.ebay.sales;

import javafx.application.Platform;
import javafx.stage.Stage;

import app.actions.AppActions;
import newmod.ebay.EbayAccount;
import system.status.Status;
import system.tools.TMsg;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

/**
 * Ein Token von Ebay holen
 */

final class TokenTask extends WaitTask
{
	private Stage       stage;
	private EbayAccount account;
	private String      sessionId;
	private AccountEditStage login;

	TokenTask(AccountEditStage login, EbayAccount account, Stage stage, String sessionId)
	{
		// ---------------------------------
		// dieser Task holt sich einen Token
		// ---------------------------------
		this.login      = login;
		this.account   = account;
		this.stage     = stage;
		this.sessionId = sessionId;
	}//constructor

	@Override
	public final void onSuccess()
	{
		// This unboxes the Boolean that call() returned. A false result shows nothing here,
		// because call() has already reported the failure.
		boolean success = (Boolean)getValue();
		if (success)
		{
			// The account view is refreshed before the confirmation dialog is shown.
			login.showAccount(account);
			TMsg.info(stage,null,"ebay-Anmeldung erfolgreich abgeschlossen",null);
		}
	}//onSuccess

	@Override
	protected final Object call()
	{
		updateMessage("Schritt 3: Token von ebay holen...");
		Status status = new Status();
		boolean success = AppActions.requestToken(account,sessionId,status);

		// A failure is reported if the request returns false or if the status holds errors. The
		// dialog is posted with runLater because call() runs on the background thread.
		if (!success || status.hasErrors())
		{
			Platform.runLater(() ->
			{
				MsgStatus.msg(null, "Die ebay-Anmeldung ist fehlgeschlagen bei Schritt 2 von 2", status);
			});
		}
		// The request's flag is returned as is, so errors recorded in the status alone do not
		// block the success path in onSuccess.
		return success;
	}//call

}//TokenTask class
