/*
 * Refreshes the panel's hint text on each click of the catalogue checkbox, so the hint describes
 * what saving will do.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CatalogToggleListener implements ActionListener {

	private ArticleEditPanel panel;

	CatalogToggleListener(ArticleEditPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.updateCatalogNote();
	}
}
