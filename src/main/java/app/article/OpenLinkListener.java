/*
 * Opens the panel's web link in a browser. An empty link does nothing, and an error message
 * appears when FileTools.openInBrowser returns false.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;
import Tools.files.FileTools;
import system.tools.TString;

final class OpenLinkListener implements ActionListener {

	private ArticleEditPanel panel;

	OpenLinkListener(final ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final String link = panel.webLinkField.getText();
		if (TString.isEmpty(link)) {
			return;
		}
		if (!FileTools.openInBrowser(link)) {
			AppActions.showError((String) null, "Ungültige Adresse (URL)");
		}
	}
}
