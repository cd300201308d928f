/*
 * Edits an article in a tabbed dialog. addTabs reads a snapshot of the stored record and adds the
 * tabs. save asks about duplicate article numbers before writing the model. onClose passes the
 * snapshot and the record reloaded from the database to ChangeLogPanel.log. The snapshot is
 * assigned only in addTabs, so before stays null if onClose runs without it.
 */
package app.article;

import java.util.ArrayList;
import java.util.List;

import app.model.Article;
import app.actions.AppActions;
import Control.database.Settings;
import Tools.gui.forms.DialogLauncher;
import Tools.gui.form.ModuleTab;
import system.tools.TList;

public class ArticleEditDialog extends DialogLauncher {

	/** gespeicherter Stand beim Öffnen, für das Änderungsprotokoll */
	private Article before;

	@Override
	protected final void onClose() {
		if (isRecordEdit()) {
			// Reloading by id gives the stored state after saving, so the log compares database
			// state before and after rather than the in-memory model.
			final Article article = (Article) getModel();
			ChangeLogPanel.log(before, Article.findById(article.id));
		}
	}

	@Override
	public final void addTabs() {
		// Read by id from the database, the same way onClose reads the after state.
		before = Article.findById(((Article) getModel()).id);
		addTab(new ArticleEditPanel());
		addTab(new MoreDataPanel());
		addTab(new VariantPanel());
		addTab(new SupplierPanel());
		addTab(new DiscountPanel());
		addTab(new PriceGroupPanel());
		addTab(new TemplatePanel());
		addTab(new ModuleTab(7));
		addTab(new DocumentPanel());
		addTab(new ArticleTabInfo());
		addTab(new UsagePanel());
		addTab(new ChangeLogPanel());
	}

	@Override
	protected final String getDialogTitle() {
		return "Artikel / Leistung bearbeiten";
	}

	@Override
	protected final boolean save() {
		final Article article = (Article)getModel();
		// The check is on unless the setting ArtikelnrCheck is false. Returning false from save
		// leaves the record unsaved when the user declines.
		final boolean checkDuplicates = Settings.getBoolean("ArtikelnrCheck", true);
		if (checkDuplicates) {
			final ArrayList<Article> doppelte = article.findDuplicates();
			if (!TList.isEmpty(doppelte)) {
				final int n = doppelte.size();
				List<Article> truncated = doppelte;
				// Example: 12 duplicates puts the count 12 in the message but lists only the first
				// nine entries; with ten or fewer, all are listed.
				if (n > 10) {
					truncated = new ArrayList<Article>(doppelte.subList(0, 9));
				}
				if (!AppActions.confirm(null, n + " Artikel mir der Artikel-Nr. bereits vorhanden:\n" + TList.listToString(truncated, "\n", false) + "\n\nFortsetzen?")) {
					return false;
				}
			}
		}
		// always save article
		article.save();
		ArticleEditor.changed = true;
		return true;
	}
}
