/*
 * Form tab that lists the suppliers linked to the current article and lets the user add or remove
 * them. initView sets up a ColumnTable over the supplier view and table. reload filters that table
 * to the article's id and loads it again. The add and delete buttons go through small listeners to
 * the static addSupplier and deleteSupplier methods, which change the records and then call
 * reload.
 */
package app.article;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Control.database.RecordWriter;
import Tools.gui.forms.FormTab;
import Tools.dialogs.ListDialog;
import Tools.table.ColumnTable;
import app.model.Article;
import app.actions.AppActions;
import system.tools.TList;
import app.modules.ComboBoxUtil;

public final class SupplierPanel extends FormTab
{
	private JButton addButton;
	private JButton deleteButton;
	private JXTable supplierTable;
	private JScrollPane tableScroll;
	private JToolBar toolBar;
	/**
	 * Created in initView and package-visible for deleteSupplier; reload and both button actions
	 * need initView to have run first.
	 */
	ColumnTable tableHelper;

	public SupplierPanel()
	{
		tableScroll = new JScrollPane();
		// The table starts with an empty model, and tableHelper later supplies its columns and
		// rows.
		supplierTable = new JXTable();
		toolBar = new JToolBar();
		addButton = new JButton();
		deleteButton = new JButton();
		
		// supplierTable
		supplierTable.setModel(new DefaultTableModel(
			new Object[][] {

			},
			new String[] {

			}
		));
		supplierTable.setDragEnabled(true);
		// Cells are read-only; adding and removing go through the toolbar buttons.
		supplierTable.setEditable(false);
		tableScroll.setViewportView(supplierTable);

		// toolBar
		toolBar.setFloatable(false);

		// addButton
		addButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
		addButton.setText("Hinzuf\u00fcgen");
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		// Minimum, maximum and preferred size are all 100 by 50, so the button keeps this size
		// inside the toolbar.
		addButton.setMaximumSize(new Dimension(100, 50));
		addButton.setMinimumSize(new Dimension(100, 50));
		addButton.setPreferredSize(new Dimension(100, 50));
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.addActionListener(new AddSupplierListener(this));
		toolBar.add(addButton);

		// deleteButton
		deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
		deleteButton.setText("L\u00f6schen");
		deleteButton.setFocusable(false);
		deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteButton.setMaximumSize(new Dimension(100, 50));
		deleteButton.setMinimumSize(new Dimension(100, 50));
		deleteButton.setPreferredSize(new Dimension(100, 50));
		deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteButton.addActionListener(new DeleteSupplierListener(this));
		toolBar.add(deleteButton);

		final GroupLayout thisLayout = new GroupLayout(this);
		setLayout(thisLayout);
		// Toolbar and table share one column and stretch together across the width between
		// container gaps.
		thisLayout.setHorizontalGroup(thisLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 441, Short.MAX_VALUE).addGroup(
						thisLayout
								.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(
										thisLayout
												.createSequentialGroup()
												.addContainerGap()
												.addGroup(
														thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
																.addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE))
												.addContainerGap())));
		// Vertically the toolbar is fixed at 60 and the table takes the remaining height.
		thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 316,
				Short.MAX_VALUE).addGroup(
				thisLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								thisLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 60,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
										.addContainerGap())));
	}
	

	/**
	 * There is nothing to save here, because addSupplier and deleteSupplier write their changes at
	 * once.
	 */
	@Override
	public final void saveData()
	{
	}

	@Override
	protected final void reload()
	{
		// getModel must return an Article, otherwise this cast throws.
		Article article = (Article) getModel();
		// The where clause is rebuilt from the article id on each call, for example ID_ARTIKEL=42
		// for article 42.
		tableHelper.setWhereClause("ID_ARTIKEL=" + article.id);
		tableHelper.loadData();
	}

	@Override
	protected final String getTitle()
	{
		return "Lieferanten";
	}
	
	@Override
	public final void initView()
	{
		this.tableHelper = new ColumnTable();
		tableHelper.setSource("R_ARTIKEL_LIEFERANTEN_VIEW", "R_ARTIKEL_LIEFERANTEN");
		tableHelper.setTable(this.supplierTable);
		// Shows the LIEFERANT column under the caption Name.
		tableHelper.addColumnWithCaption("LIEFERANT", "Name", true);
		tableHelper.initialize();
		// Loads once right after setup; reload later narrows the rows to one article.
		tableHelper.loadData();
	}

	static final void addSupplier(SupplierPanel p, ActionEvent e)
	{
		// list all contacts
		ArrayList list = AppActions.listContacts(false);
		// Without any contacts, a warning is shown and nothing is inserted.
		if (TList.isEmpty(list))
		{
			AppActions.showWarning("Lieferanten", "Es sind noch keine Kontakte vorhanden.");
			return;
		}

		// ask user for contact
		Article article = (Article) p.getModel();
		// The chosen entry is cast to ComboBoxUtil, so listContacts must supply entries of that
		// type; a cancelled dialog yields null and ends the action.
		ComboBoxUtil supplier = (ComboBoxUtil) ListDialog.choose("Lieferanten ausw\u00e4hlen", list);
		if (supplier == null)
			return;

		// insert record
		int articleId = article.id;
		int contactId = supplier.id;
		// Id 0 is passed for the new link row, which stores the article and contact ids; reload
		// then re-reads the table so the new supplier appears.
		RecordWriter supplierWriter = new RecordWriter(0, "R_ARTIKEL_LIEFERANTEN", "GEN_RECHNUNGSWESEN");
		supplierWriter.set("ID_ARTIKEL", Integer.valueOf(articleId));
		supplierWriter.set("ID_KONTAKT", Integer.valueOf(contactId));
		supplierWriter.save();
		
		// reload list
		p.reload();
	}

	static final void deleteSupplier(SupplierPanel p, ActionEvent e)
	{
		// deleteSelected reports whether anything was removed, and the table is reloaded only in
		// that case.
		boolean deleted = p.tableHelper.deleteSelected(p);
		if (deleted)
			p.reload();
	}
}
