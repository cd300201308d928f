/*
 * Edit dialog for one ebay account. onInit builds the grid with the name and login fields, the
 * token label and two buttons, then calls showAccount to fill them. Both buttons and the OK
 * handler first copy the field text into the account through applyFields. The buttons then start
 * background tasks: SessionIdTask to create a token, or ConnectionTestTask to test the login after
 * a local token check. startSignIn builds the ebay sign-in URL, opens it in the browser after a
 * confirmation, and starts TokenTask once the user confirms the login succeeded.
 */
package newmod.ebay.sales;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.ebay.EbayAccount;
import newmod.ebay.EbayModule;

import system.status.Status;
import system.tools.TCal;
import system.tools.TIcons;
import system.tools.TMsg;
import system.tools.TString;
import Tools.files.TextBuilder;
import system.tools.TUrl;
import system.ui.XButton;
import system.ui.dialogs.BaseStage;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

/**
 * Bearbeitungs-Fenster für ebay-Account
 */
public final class AccountEditStage extends EditStage {
	
	/**
	 * These are created only in onInit, and showAccount and applyFields use them directly, so both
	 * may only run after onInit.
	 */
	private TextField nameField, loginField;
	private Label tokenLabel;
	
	@Override
	protected final BaseStage.StageSize getStageSize() {
		return null;
	}

	@Override
	protected final String getWindowTitle() {
		return "ebay-Account bearbeiten";
	}

	/**
	 * The token label gets the expiry line when tokenExpires is set, followed by any error text
	 * from checkToken; with neither, the label is empty.
	 */
	final void showAccount(final EbayAccount account) {
		nameField.setText(account.accountName);
		loginField.setText(account.userId);
		final TextBuilder sb = new TextBuilder();
		if (account.tokenExpires != null) {
			sb.appendPrefixedLine("gültig bis ", TCal.toString(account.tokenExpires, true, false));
		}
		final Status stm = new Status();
		// The boolean result is not used here; only the errors gathered in stm are shown.
		account.checkToken(stm);
		if (stm.hasErrors()) {
			sb.append(stm.getErrorString());
		}
		tokenLabel.setText(sb.toString());
	}
	
	/**
	 * The text is copied without any check, so the tasks work on what is typed even if OK is never
	 * pressed.
	 */
	private void applyFields(final EbayAccount account) {
		account.accountName = nameField.getText();
		account.userId = loginField.getText();
	}
	
	@Override
	protected final void onInitToolBar(final Object dataObj, final ToolBar toolBar) {
	}
	
	@Override
	protected final boolean onOkClicked(final Object dataObj) {
		// dataObj must be an EbayAccount; any other type throws a ClassCastException.
		final EbayAccount account = (EbayAccount) dataObj;
		applyFields(account);
		// The name is checked after applyFields, so the account object already holds the edited
		// values even when this returns false.
		if (TString.isEmpty(account.accountName)) {
			TMsg.error(this, null, "Account-Bezeichnung fehlt", null);
			return false;
		}
		final Status stm = new Status();
		if (!account.save(EbayModule.accountClass, stm)) {
			MsgStatus.msg(this, "Account-Daten konnten nicht gespeichert werden", stm);
			return false;
		}
		return true;
	}
	
	@Override
	protected final void onInit(final Object dataObj, final BorderPane bp) {
		final EbayAccount account = (EbayAccount) dataObj;
		// The grid has two columns; each ln() starts a new row.
		final XGrid gb = new XGrid(2);
		nameField = gb.addTextField("Account-Bezeichnung\n(frei wählbar)", true);
		gb.ln();
		loginField = gb.addTextField("Login-Name bei ebay", true);
		gb.ln();
		gb.addLabel("Anmelde-Token", null);
		// The "-" placeholder is replaced by showAccount at the end of onInit.
		tokenLabel = gb.addLabel("-", null);
		gb.ln();
		final XButton sessBt = new XButton(TIcons.laptop, "Anmelde-Token erstellen");
		gb.addLabelAndNode("Anmeldung", null, sessBt, true);
		sessBt.setOnAction(event -> {
			applyFields(account);
			final SessionIdTask task = new SessionIdTask(this, account);
			task.start();
		});
		gb.ln();
		final XButton connectBt = new XButton(TIcons.laptop, "Anmeldung testen");
		connectBt.setOnAction(event -> {
			applyFields(account);
			final Status stm = new Status();
			// The connection test is started only if checkToken passes; otherwise its errors are
			// shown and the handler stops.
			if (!account.checkToken(stm)) {
				MsgStatus.msg(this, "ebay-Anmeldung ungültig", stm);
				return;
			}
			final ConnectionTestTask task = new ConnectionTestTask(this, this, account);
			task.start();
		});
		gb.addLabelAndNode("Testen", null, connectBt, true);
		gb.setDefaultConstraints();
		bp.setCenter(gb.getGridPane());
		showAccount(account);
	}
	
	/**
	 * ebay-Anmeldeseite im Browser öffnen und nach Bestätigung den Token abrufen
	 *
	 * @param account EbayAccount
	 * @param sessionId Session-ID von ebay
	 */
	final void startSignIn(final EbayAccount account, final String sessionId) {
		// The sandbox flag alone picks the sandbox or the live sign-in host; the remaining
		// parameters are the same for both.
		final TUrl url = new TUrl(account.sandbox ? "https://signin.sandbox.ebay.com/ws/eBayISAPI.dll"
				: "https://signin.ebay.com/ws/eBayISAPI.dll");
		url.addParameter("SignIn", null);
		url.addParameter("RuName", account.getRuName());
		url.addParameter("SessID", sessionId);
		final String urlStringGET = url.getUrlStringGET();
		final String title = "Anmelde-Token für ebay erstellen";
		boolean confirmed;
		// There are two confirmations: cancelling the first skips the browser, and cancelling the
		// second leaves confirmed false, so no token is requested.
		if (!TMsg.confirm(null, title,
				"Im folgenden Schritt wird die ebay-Login-Seite in Ihrem Browser geöffnet.\nBitte loggen Sie sich ein und bestätigen Sie danach,\ndass Faktura Manager auf Ihren ebay-Account zugreifen darf.",
				null, "Weiter", "Abbrechen")) {
			confirmed = false;
		} else {
			TUrl.openInBrowser(urlStringGET);
			confirmed = TMsg.confirm(null, title,
					"Führen Sie den Login im Browser durch und bestätigen Sie, dass Faktura Manager auf\nIhren ebay-Account zugreifen darf",
					null, "Anmeldung im Browser war erfolgreich", "Abbrechen");
		}
		if (confirmed) {
			// TokenTask gets the same sessionId that was put into the sign-in URL.
			final TokenTask task = new TokenTask(this, account, this, sessionId);
			task.start();
		}
	}
	
}
