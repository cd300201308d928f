/*
 * Form tab that embeds a generic detail panel for the article: initView creates it, reload loads
 * it with the current article's id, and saveData calls its refresh.
 */
package app.article;

import java.awt.BorderLayout;

import Tools.fields.DetailPanel;
import Tools.gui.forms.FormTab;
import app.model.Article;

public final class MoreDataPanel extends FormTab
{
	private DetailPanel detailPanel;
	
	@Override
	protected final String getTitle()
	{
		return "Weitere\nDaten";
	}

	@Override
	protected final void initView()
	{
		detailPanel = new DetailPanel("Artikel");
		this.add(detailPanel);
	}

	@Override
	protected final void saveData()
	{
		detailPanel.refresh();
	}

	@Override
	protected final void reload()
	{
		detailPanel.load(((Article) getModel()).id);
	}

	public MoreDataPanel()
	{
		// Under BorderLayout, the detail panel added in initView without a constraint goes to the
		// centre and fills the tab.
		this.setLayout(new BorderLayout());
	}
}
