/*
 * Shows the dunning notices of the current document in a table, with buttons to add and delete
 * them and a label with the fees charged so far. The constructor lays out the components and
 * attaches the listeners. initView binds the reminderList DataTable to the table and defines its
 * columns. reload filters that table to the document's id, decides whether new reminders are
 * allowed and shows the fee sum. Because reminderList is created in initView, reload and the
 * listeners that use it depend on initView having run first.
 */
package app.invoice.ui;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

import app.billing.Document2;
import Tools.files.NumberFormatter;
import Tools.files.ButtonFactory;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;
import Tools.QueryBuilder;
import Tools.gui.forms.FormTab;

public final class ReminderListPanel
extends FormTab
{
	private javax.swing.JLabel hiddenLabel;
	private JXTitledPanel reminderPanel, amountsPanel;
	private JScrollPane tableScroll;
	private JXTable reminderTable;
	private JToolBar toolBar;
	private JButton deleteReminderButton;
	private JButton newReminderButton;
	private JLabel feesLabel, feesTotalLabel;

	/**
	 * Package-private for the delete and mouse listeners; it stays null until initView creates it.
	 */
	DataTable reminderList;

	public ReminderListPanel()
	{
		this.hiddenLabel = new javax.swing.JLabel();
		this.reminderPanel = new JXTitledPanel();
		this.tableScroll = new JScrollPane();
		this.reminderTable = new JXTable();
		this.toolBar = new JToolBar();
		this.newReminderButton = new JButton();
		this.deleteReminderButton = new JButton();
		this.amountsPanel = new JXTitledPanel();
		this.feesLabel = new JLabel();
		this.feesTotalLabel = new JLabel();

		this.hiddenLabel.setText("jLabel2");

		// Whenever the panel becomes visible, ReminderShownAdapter recalculates the totals and
		// reloads it.
		this.addComponentListener(
			new ReminderShownAdapter(this));
		this.reminderPanel.setTitle(
			"Mahnungen zur gewählten Rechnung");
		// Empty placeholder model; the columns come from reminderList in initView.
		this.reminderTable.setModel(
			new javax.swing.table.DefaultTableModel(
			new Object[][] {},
			new String[] {}));
		this.reminderTable.setEditable(false);
		// A double click opens the selected reminder in a DunningDialog.
		this.reminderTable.addMouseListener(
			new ReminderMouseAdapter(this));
		this.tableScroll.setViewportView(this.reminderTable);

		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);

		this.newReminderButton.setIcon(
			new javax.swing.ImageIcon(
			this.getClass().getResource("/smp1/neu.png")));
		this.newReminderButton.setText("neue Mahnung");
		this.newReminderButton.setFocusable(false);
		this.newReminderButton.setHorizontalTextPosition(
			SwingConstants.CENTER);
		this.newReminderButton.setMaximumSize(
			new Dimension(200, 100));
		this.newReminderButton.setMinimumSize(
			new Dimension(200, 100));
		this.newReminderButton.setVerticalAlignment(
			SwingConstants.BOTTOM);
		this.newReminderButton.setVerticalTextPosition(
			SwingConstants.BOTTOM);
		this.newReminderButton.addActionListener(
			new NewReminderListener(this));
		this.toolBar.add(this.newReminderButton);

		this.deleteReminderButton.setIcon(
			new javax.swing.ImageIcon(
			this.getClass().getResource("/smp1/loeschen.png")));
		this.deleteReminderButton.setText("Löschen");
		this.deleteReminderButton.setFocusable(false);
		this.deleteReminderButton.setHorizontalTextPosition(
			SwingConstants.CENTER);
		this.deleteReminderButton.setMaximumSize(
			new Dimension(200, 100));
		this.deleteReminderButton.setMinimumSize(
			new Dimension(200, 100));
		this.deleteReminderButton.setVerticalAlignment(
			SwingConstants.BOTTOM);
		this.deleteReminderButton.setVerticalTextPosition(
			SwingConstants.BOTTOM);
		this.deleteReminderButton.addActionListener(
			new DeleteReminderListener(this));
		this.toolBar.add(this.deleteReminderButton);

		GroupLayout panelLayout = new GroupLayout(
			this.reminderPanel.getContentContainer());
		this.reminderPanel.getContentContainer().setLayout(
			panelLayout);
		// Horizontally, the table and toolbar share one column between container gaps, with a
		// preferred width of 814 that can grow up to 32767 pixels.
		panelLayout.setHorizontalGroup(
			panelLayout.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			GroupLayout.Alignment.TRAILING,
			panelLayout.createSequentialGroup().addContainerGap().addGroup(
			panelLayout.createParallelGroup(
			GroupLayout.Alignment.TRAILING).addComponent(
			this.tableScroll,
			GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 814,
			32767).addComponent(
			this.toolBar,
			GroupLayout.Alignment.LEADING,
			GroupLayout.DEFAULT_SIZE, 814, 32767)).addContainerGap()));
		// Vertically, the toolbar keeps a fixed height of 63 pixels above the table, and the table
		// takes all remaining height.
		panelLayout.setVerticalGroup(
			panelLayout.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			panelLayout.createSequentialGroup().addContainerGap().addComponent(
			this.toolBar, GroupLayout.PREFERRED_SIZE, 63,
			GroupLayout.PREFERRED_SIZE).addPreferredGap(
			LayoutStyle.ComponentPlacement.RELATED).addComponent(
			this.tableScroll, GroupLayout.DEFAULT_SIZE, 117, 32767).addContainerGap()));

		this.amountsPanel.setTitle("Beträge");

		this.feesLabel.setText(
			"Bisherige Mahnkosten");

		this.feesTotalLabel.setFont(
			new java.awt.Font("Tahoma", 1, 14));
		// Placeholder until reload writes the formatted fee total.
		this.feesTotalLabel.setText("---");

		GroupLayout panelLayout1 = new GroupLayout(
			this.amountsPanel.getContentContainer());
		this.amountsPanel.getContentContainer().setLayout(
			panelLayout1);
		panelLayout1.setHorizontalGroup(
			panelLayout1.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			panelLayout1.createSequentialGroup().addGap(
			70, 70, 70).addComponent(
			this.feesLabel).addPreferredGap(
			LayoutStyle.ComponentPlacement.RELATED).addComponent(
			this.feesTotalLabel).addContainerGap(
			636, 32767)));
		panelLayout1.setVerticalGroup(
			panelLayout1.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			panelLayout1.createSequentialGroup().addContainerGap().addGroup(
			panelLayout1.createParallelGroup(
			GroupLayout.Alignment.BASELINE).addComponent(
			this.feesLabel).addComponent(
			this.feesTotalLabel)).addContainerGap(
			93, 32767)));

		GroupLayout panelLayout2 = new GroupLayout(this);
		this.setLayout(panelLayout2);
		panelLayout2.setHorizontalGroup(
			panelLayout2.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			GroupLayout.Alignment.TRAILING,
			panelLayout2.createSequentialGroup().addContainerGap().addGroup(
			panelLayout2.createParallelGroup(
			GroupLayout.Alignment.TRAILING).addComponent(
			this.amountsPanel,
			GroupLayout.Alignment.LEADING,
			GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(
			this.reminderPanel,
			GroupLayout.Alignment.LEADING,
			GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addContainerGap()));
		// The amounts panel stays at its preferred height on top, and the reminder panel below
		// absorbs any extra height.
		panelLayout2.setVerticalGroup(
			panelLayout2.createParallelGroup(
			GroupLayout.Alignment.LEADING).addGroup(
			panelLayout2.createSequentialGroup().addContainerGap().addComponent(
			this.amountsPanel,
			GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE).addPreferredGap(
			LayoutStyle.ComponentPlacement.RELATED).addComponent(
			this.reminderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addContainerGap()));
	}

	@Override
	protected final void initView()
	{
		// Toolbar buttons follow isWritable here; reload then decides the new-reminder button
		// again.
		ButtonFactory.setEnabledAll(
			toolBar, isWritable());

		reminderList = new DataTable("Mahnungen");
		reminderList.setTable(reminderTable);
		// Rows come from the R_MAHNUNG table; reload later adds a filter on the document id.
		reminderList.setSource("R_MAHNUNG", (String) null);
		// The STUFE column gets a null header and an AlignedRenderer; DATUM and GEBUEHR get
		// readable headers, and rows are sorted oldest first by date.
		reminderList.addRenderedColumn("STUFE", null, true,
			new AlignedRenderer(3), null);

		reminderList.addColumn("DATUM", "Datum", true);
		reminderList.addColumn("GEBUEHR", "Gebühr", true);
		reminderList.setOrder("DATUM ASC");
	}

	/**
	 * The panel itself writes nothing back to the model.
	 */
	@Override
	protected final void saveData()
	{
	}

	@Override
	protected final String getTitle()
	{
		return "Mahnungen";
	}

	/**
	 * True only when the document type is 1.
	 */
	@Override
	protected final boolean isReminderType()
	{
		Document2 document = (Document2) getModel();

		if (document.docType == 1)
		{
			return true;
		}

		return false;
	}

	@Override
	protected final void reload()
	{
		Document2 document = (Document2) getModel();
		int status = document.getStatus();

		// For status 1 or 2, no new reminder can be added even on a writable tab; otherwise the
		// button follows isWritable.
		if (status == 2
			|| status == 1)
		{
			newReminderButton.setEnabled(false);
		}
		else
		{
			newReminderButton.setEnabled(isWritable());
		}

		// Restricts the list to rows whose ID_DOKUMENT equals this document's id, so document 42
		// shows only its own reminders, and then queries again.
		QueryBuilder qb = new QueryBuilder();
		qb.addCondition("ID_DOKUMENT", "=", document.id);
		reminderList.setFilter(qb.build());
		reminderList.reload();

		// The fee total returned by updateReminderFee is shown with exactly two decimal places.
		Object fees =
			document.updateReminderFee();

		feesTotalLabel.setText(
			NumberFormatter.formatFixed(fees, 2));
	}
}
