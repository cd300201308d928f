/*
 * Runs a connection test against the ebay server on a background WaitTask and reports the outcome
 * in a dialog over the given stage. call() hands the work to AppActions.testConnection. onSuccess
 * then branches on the runtime type of the result: a ZonedDateTime is shown as the server time,
 * and an Exception's localized message is shown as an error.
 */
package newmod.ebay.sales;

import java.time.ZonedDateTime;

import javafx.stage.Stage;

import app.actions.AppActions;
import newmod.ebay.EbayAccount;
import system.status.Status;
import system.tools.TCal;
import system.tools.TMsg;
import system.ui.wait.WaitTask;

/**
 * Einen Verbindungstest mit dem ebay-Server durchführen
 */
final class ConnectionTestTask extends WaitTask
{
	private Stage  stage;
	private EbayAccount account;

	ConnectionTestTask(AccountEditStage login, Stage stage, EbayAccount account)
	{
		this.stage   = stage;
		this.account = account;
	}//constructor

	@Override
	public final void onSuccess()
	{
		Object result = getValue();
		// A result that is neither a ZonedDateTime nor an Exception, including null, falls through
		// both branches and shows no dialog.
		if (result instanceof ZonedDateTime)
		{
			ZonedDateTime zdt = (ZonedDateTime)result;
			String timeStr = TCal.toString(zdt, true, false);
			TMsg.info(stage,null,"Verbindungstest war erfolgreich","Zeitanfrage an Server liefert aktuelle ebay-Zeit:\n"+timeStr);
		}
		else if (result instanceof Exception)
		{
			String loc = ((Exception)result).getLocalizedMessage();
			TMsg.error(stage,null,"Verbindungstest fehlgeschlagen",loc);
		}
	}//onSuccess

	@Override
	protected final Object call()
	{
		updateMessage("Versuche, eine Verbindung zum ebay-Server aufzubauen...");
		Status status = new Status();
		Object result = AppActions.testConnection(account, status);
		return result;
	}//call


}//ConnectionTestTask class
