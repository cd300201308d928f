/*
 * Step one of the ebay sign-in: fetches a session ID in the background and, when one arrives,
 * passes it to AccountEditStage.startSignIn to continue the sign-in.
 */
package newmod.ebay.sales;

import javafx.application.Platform;

import app.actions.AppActions;
import newmod.ebay.EbayAccount;
import system.status.Status;
import system.tools.TString;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

/**
 * Die SessionId von Ebay holen
 */
final class SessionIdTask extends WaitTask
{
	private EbayAccount account;
	private AccountEditStage login;
	
	SessionIdTask(AccountEditStage login, EbayAccount account)
	{
		this.login   = login;
		this.account = account;
	}//constructor

	@Override
	public final void onSuccess()
	{
		String sessionId = (String)getValue();
		// An empty session ID ends the flow here without a message. Any error was already reported
		// from call().
		if (TString.isEmpty(sessionId)) return;
		
		login.startSignIn(account,sessionId);
	}//onSuccess

	@Override
	protected final Object call()
	{
		updateMessage("Schritt 1: Session-ID von ebay holen...");
		Status status = new Status();
		String sessionID = AppActions.fetchSessionId(account,status);
		
		if (status.hasErrors())
		{
			// call() runs off the JavaFX thread, so the error dialog is posted with runLater. The
			// session ID is still returned even when errors occurred.
			Platform.runLater(() ->
			{
				MsgStatus.msg(null, "Die ebay-Anmeldung ist fehlgeschlagen bei Schritt 1 von 3", status);
			});
		}
		return sessionID;
	}//call


}//SessionIdTask class
