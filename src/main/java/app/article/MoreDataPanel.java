package app.article;

import java.awt.BorderLayout;

import Tools.fields.DetailPanel;
import Tools.data.forms.FormTab;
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
	protected final void createContent()
	{
		detailPanel = new DetailPanel("Artikel");
		this.add(detailPanel);
	}

	@Override
	protected final void saveTab()
	{
		detailPanel.refresh();
	}

	@Override
	protected final void loadTab()
	{
		detailPanel.load(((Article) getRecord()).id);
	}

	public MoreDataPanel()
	{
		this.setLayout(new BorderLayout());
	}
}
