/*
 * Scrollable vertical list of price rows for one article and category, with one row per contact
 * group. load rebuilds the rows from ContactGroup.listAll and has each row fetch its own price.
 * saveAll then lets every row write or delete its own record.
 */
package app.article;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.contacts.ContactGroup;

public class PriceListPanel extends JPanel
{
	private JScrollPane scrollPane;
	private JPanel listPanel;
	private int articleId, categoryId;
	private ArrayList contacts;
	private ArrayList<PriceRowPanel> rows;

	public PriceListPanel()
	{
		// scrollPane
		scrollPane = new javax.swing.JScrollPane();
		this.setLayout(new BorderLayout());

		// listPanel
		listPanel = new javax.swing.JPanel();
		listPanel.setLayout(new VerticalLayout());
		scrollPane.setViewportView(listPanel);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	public final void load(int articleId, int categoryId)
	{
		this.articleId = articleId;
		this.categoryId = categoryId;
		// rows is created only here, so load must run before saveAll.
		this.rows = new ArrayList<PriceRowPanel>();

		// build list of contacts
		listPanel.removeAll();
		contacts = ContactGroup.listAll();
		// With no groups the list stays empty, and a later saveAll has nothing to save.
		if (contacts == null)
			return;

		// add row for each contact
		for (ContactGroup contact : (ArrayList<ContactGroup>) contacts)
		{
			PriceRowPanel rowPanel = new PriceRowPanel();
			rows.add(rowPanel);
			rowPanel.loadRow(articleId, categoryId, contact);
			listPanel.add(rowPanel);
		}
		// Refreshes the panel after its children were replaced.
		listPanel.updateUI();
	}
	
	public final void saveAll()
	{
		for (PriceRowPanel row : rows)
			row.saveRow();
	}
}
