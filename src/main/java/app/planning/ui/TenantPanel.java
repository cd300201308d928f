/*
 * Tab for the tenants of the current object, with a tenant table and toolbar on the left and an
 * edit form with an owner selector on the right. initView creates tenantList over R_HM_MIETER and
 * attaches TenantSelectionListener, so it must run before reload, saveTenant or any button
 * listener touches tenantList. reload filters the list to the object's id and blanks the form, and
 * selecting a row loads that Tenant through showTenant. The new button clears the selection and
 * shows an empty Tenant, while saveTenant writes the form to R_HM_MIETER and reloads. The
 * package-private fields are shared with those listener classes.
 */
package app.planning.ui;

import Control.database.RecordWriter;

import Layouts.FormularLayout;

import Tools.fields.ContactSelector;
import Tools.widgets.DateField;
import Tools.gui.forms.FormTab;
import Tools.table.ColumnTable;

import app.objects.ObjectRecord;
import app.planning.model.Tenant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

public final class TenantPanel extends FormTab {
	private JButton deleteButton;
	private JButton newButton;
	private JButton saveButton;
	/**
	 * Package-private like tenantTable and tenantList, which the listener classes in this package
	 * use directly.
	 */
	DateField startDate;
	JTextArea remarks;
	JTextField location;
	JTextField rent;
	JTextField mobile;
	JTextField name;
	JTextField area;
	JTextField phone;
	JTextField formerTenant;
	JTextField firstName;
	JTextField unitNumber;
	JTextField rooms;
	private JLabel nameLabel;
	private JLabel rentLabel;
	private JLabel unitLabel;
	private JLabel formerTenantLabel;
	private JLabel remarksLabel;
	private JLabel firstNameLabel;
	private JLabel locationLabel;
	private JLabel phoneLabel;
	private JLabel mobileLabel;
	private JLabel startDateLabel;
	private JLabel roomsLabel;
	private JLabel areaLabel;
	private JPanel formPanel;
	private JPanel areaPanel;
	private JPanel remarksPanel;
	private JPanel unitPanel;
	private JScrollPane tableScroll;
	private JScrollPane remarksScroll;
	private JToolBar toolBar;
	JXTable tenantTable;
	private JXTitledPanel tablePanel;
	private JXTitledPanel detailPanel;
	ContactSelector ownerSelector;
	/**
	 * Created in initView rather than the constructor, so it stays null until initView runs.
	 */
	ColumnTable tenantList;
	
	public TenantPanel() {
		this.tablePanel = new JXTitledPanel();
		this.tableScroll = new JScrollPane();
		this.tenantTable = new JXTable();
		this.toolBar = new JToolBar();
		this.deleteButton = new JButton();
		this.newButton = new JButton();
		this.saveButton = new JButton();
		this.detailPanel = new JXTitledPanel();
		this.formPanel = new JPanel();
		this.nameLabel = new JLabel();
		this.name = new JTextField();
		this.firstNameLabel = new JLabel();
		this.firstName = new JTextField();
		this.phoneLabel = new JLabel();
		this.phone = new JTextField();
		this.mobileLabel = new JLabel();
		this.mobile = new JTextField();
		this.locationLabel = new JLabel();
		this.location = new JTextField();
		this.startDateLabel = new JLabel();
		this.startDate = new DateField();
		this.rentLabel = new JLabel();
		this.unitPanel = new JPanel();
		this.rent = new JTextField();
		this.unitLabel = new JLabel();
		this.unitNumber = new JTextField();
		this.roomsLabel = new JLabel();
		this.areaPanel = new JPanel();
		this.rooms = new JTextField();
		this.areaLabel = new JLabel();
		this.area = new JTextField();
		this.formerTenantLabel = new JLabel();
		this.formerTenant = new JTextField();
		this.remarksPanel = new JPanel();
		this.remarksScroll = new JScrollPane();
		this.remarks = new JTextArea();
		this.remarksLabel = new JLabel();
		this.ownerSelector = new ContactSelector();
		
		this.tablePanel.setTitle("Mieter des Objektes");
		this.tablePanel.getContentContainer().setLayout(new BorderLayout());
		
		// The table starts with an empty model of zero rows and zero columns until initView hands
		// it to tenantList.
		this.tenantTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		this.tableScroll.setViewportView(this.tenantTable);
		
		this.tablePanel.getContentContainer().add(this.tableScroll, "Center");
		
		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);
		this.toolBar.setEnabled(false);
		this.toolBar.setPreferredSize(new Dimension(300, 60));
		
		this.deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
		this.deleteButton.setText("Mieter löschen");
		this.deleteButton.setFocusable(false);
		// Text position 0 (CENTER) horizontally and 3 (BOTTOM) vertically centre each caption
		// under its icon. The same settings repeat for all three buttons.
		this.deleteButton.setHorizontalTextPosition(0);
		this.deleteButton.setMaximumSize(new Dimension(50, 50));
		this.deleteButton.setMinimumSize(new Dimension(50, 50));
		this.deleteButton.setPreferredSize(new Dimension(200, 50));
		this.deleteButton.setVerticalTextPosition(3);
		this.deleteButton.addActionListener(new TenantDeleteListener(this));
		this.toolBar.add(this.deleteButton);
		
		this.newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
		this.newButton.setText("Neuer Mieter");
		this.newButton.setFocusable(false);
		this.newButton.setHorizontalTextPosition(0);
		this.newButton.setMaximumSize(new Dimension(50, 50));
		this.newButton.setMinimumSize(new Dimension(50, 50));
		this.newButton.setPreferredSize(new Dimension(200, 50));
		this.newButton.setVerticalTextPosition(3);
		// NewTenantListener clears the table selection before showing a blank tenant. saveTenant
		// takes the row id it writes from the list's selection.
		this.newButton.addActionListener(new NewTenantListener(this));
		this.toolBar.add(this.newButton);
		
		this.saveButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png")));
		this.saveButton.setText("Mieterdaten speichern");
		this.saveButton.setFocusable(false);
		this.saveButton.setHorizontalTextPosition(0);
		this.saveButton.setMaximumSize(new Dimension(50, 50));
		this.saveButton.setMinimumSize(new Dimension(50, 50));
		this.saveButton.setPreferredSize(new Dimension(200, 50));
		this.saveButton.setVerticalTextPosition(3);
		this.saveButton.addActionListener(new SaveTenantListener(this));
		this.toolBar.add(this.saveButton);
		
		// The toolbar sits in South below the table, so the table scroll pane gets the remaining
		// height.
		this.tablePanel.getContentContainer().add(this.toolBar, "South");
		
		this.detailPanel.setTitle("Daten zum Mieter");
		
		// The label width, row height and row gap set here apply to every row of the tenant form.
		FormularLayout formularlayout = new FormularLayout();
		formularlayout.setLabelWidth(60);
		formularlayout.setRowHeight(23);
		formularlayout.setRowGap(5);
		this.formPanel.setLayout(formularlayout);
		
		// Alignment 4 is RIGHT, so each caption sits against its field. Pairs are added caption
		// first, then field.
		this.nameLabel.setHorizontalAlignment(4);
		this.nameLabel.setText("Name");
		this.formPanel.add(this.nameLabel);
		this.formPanel.add(this.name);
		
		this.firstNameLabel.setHorizontalAlignment(4);
		this.firstNameLabel.setText("Vorname");
		this.formPanel.add(this.firstNameLabel);
		this.formPanel.add(this.firstName);
		
		this.phoneLabel.setHorizontalAlignment(4);
		this.phoneLabel.setText("Telefon");
		this.formPanel.add(this.phoneLabel);
		this.formPanel.add(this.phone);
		
		this.mobileLabel.setHorizontalAlignment(4);
		this.mobileLabel.setText("Mobil");
		this.formPanel.add(this.mobileLabel);
		this.formPanel.add(this.mobile);
		
		this.locationLabel.setHorizontalAlignment(4);
		this.locationLabel.setText("Lage");
		this.formPanel.add(this.locationLabel);
		this.formPanel.add(this.location);
		
		this.startDateLabel.setHorizontalAlignment(4);
		this.startDateLabel.setText("Mieter seit");
		this.formPanel.add(this.startDateLabel);
		this.formPanel.add(this.startDate);
		
		this.rentLabel.setHorizontalAlignment(4);
		this.rentLabel.setText("Miete");
		this.formPanel.add(this.rentLabel);
		
		// GridLayout(1, 0) makes one row with a column per child, so rent, the centred WE caption
		// and the unit number share one form row in three equal cells.
		this.unitPanel.setLayout(new GridLayout(1, 0));
		this.unitPanel.add(this.rent);
		
		this.unitLabel.setHorizontalAlignment(0);
		this.unitLabel.setText("WE");
		this.unitPanel.add(this.unitLabel);
		this.unitPanel.add(this.unitNumber);
		
		this.formPanel.add(this.unitPanel);
		
		this.roomsLabel.setHorizontalAlignment(4);
		this.roomsLabel.setText("Zimmer");
		this.formPanel.add(this.roomsLabel);
		
		// The same three-cell row holds rooms, the m² caption and area.
		this.areaPanel.setLayout(new GridLayout(1, 0));
		this.areaPanel.add(this.rooms);
		
		this.areaLabel.setHorizontalAlignment(0);
		this.areaLabel.setText("m²");
		this.areaPanel.add(this.areaLabel);
		this.areaPanel.add(this.area);
		
		this.formPanel.add(this.areaPanel);
		
		this.formerTenantLabel.setHorizontalAlignment(4);
		this.formerTenantLabel.setText("Vormieter");
		this.formPanel.add(this.formerTenantLabel);
		this.formPanel.add(this.formerTenant);
		
		this.remarksPanel.setLayout(new BorderLayout());
		
		// One row and one column keep the area's preferred size minimal so the scroll pane fills
		// the Center region. Wrapping at word boundaries avoids a horizontal scrollbar.
		this.remarks.setColumns(1);
		this.remarks.setLineWrap(true);
		this.remarks.setRows(1);
		this.remarks.setWrapStyleWord(true);
		this.remarksScroll.setViewportView(this.remarks);
		
		this.remarksPanel.add(this.remarksScroll, "Center");
		
		this.remarksLabel.setText("Bemerkungen");
		// "First" is BorderLayout.PAGE_START, which places the caption above the remarks scroll
		// pane.
		this.remarksPanel.add(this.remarksLabel, "First");
		
		GroupLayout detaillayout = new GroupLayout(this.detailPanel.getContentContainer());
		this.detailPanel.getContentContainer().setLayout(detaillayout);
		// In GroupLayout, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is Short.MAX_VALUE.
		// Horizontally all three blocks prefer 303 px and stretch across the full width between
		// the container gaps.
		detaillayout.setHorizontalGroup(
			detaillayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, detaillayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(detaillayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(this.remarksPanel, GroupLayout.Alignment.LEADING, -1, 303, 32767)
				.addComponent(this.formPanel, GroupLayout.Alignment.LEADING, -1, 303, 32767)
				.addComponent(this.ownerSelector, GroupLayout.Alignment.LEADING, -1, 303, 32767))
				.addContainerGap()));
		
		// Vertically the form is pinned at 247 px, with minimum and maximum both PREFERRED_SIZE.
		// The remarks panel (preferred 70) and the owner selector (preferred 135) can grow, so any
		// extra height goes to those two.
		detaillayout.setVerticalGroup(
			detaillayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(detaillayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.formPanel, -2, 247, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.remarksPanel, -1, 70, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.ownerSelector, -1, 135, 32767)
				.addContainerGap()));
		
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The table panel prefers 534 px and can grow, while the detail panel is held at its
		// preferred width, so widening the tab widens only the table.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.tablePanel, -1, 534, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.detailPanel, -2, -1, -2)
				.addContainerGap()));
		
		// Vertically both panels fill the available height, and the table panel prefers 512 px.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(this.detailPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767)
				.addComponent(this.tablePanel, GroupLayout.Alignment.TRAILING, -1, 512, 32767))
				.addContainerGap()));
	}
	
	protected final void onHide() {}
	
	/**
	 * Restricts the list to this object's tenants, so an object id of 42 gives the where clause
	 * ID_OBJEKT=42. The form is then blanked so no earlier tenant stays in the fields.
	 */
	protected final void reload() {
		ObjectRecord plrecord = (ObjectRecord) getModel();
		this.tenantList.setWhereClause("ID_OBJEKT=" + plrecord.id);
		this.tenantList.loadData();
		showTenant(null);
	}
	
	public final String getTitle() {
		return "Mieter-\nDaten";
	}
	
	/**
	 * Each column is added with its database name and caption before initialize is called, and the
	 * selection listener is attached after that.
	 */
	protected final void initView() {
		this.tenantList = new ColumnTable();
		this.tenantList.setTable(this.tenantTable);
		this.tenantList.setSourceTable("R_HM_MIETER");
		this.tenantList.addColumnWithCaption("WE", "WE", false);
		this.tenantList.addColumnWithCaption("NAME", "Name", true);
		this.tenantList.addColumnWithCaption("VORNAME", "Vorname", false);
		this.tenantList.addColumnWithCaption("LAGE", "Lage", true);
		this.tenantList.addColumnWithCaption("ZIMMER", "Zi.", false);
		this.tenantList.addColumnWithCaption("QM", "qm.", false);
		this.tenantList.addColumnWithCaption("MIETE", "Miete", false);
		this.tenantList.addColumnWithCaption("TELEFON", "Tel.", true);
		this.tenantList.addColumnWithCaption("MOBIL", "Mobil", true);
		this.tenantList.initialize();
		
		this.ownerSelector.configure("Abweichenden Eigentümer wählen", false, false, true, 0, false);
		
		TenantSelectionListener listener = new TenantSelectionListener(this);
		this.tenantList.addSelectionListener(listener);
	}
	
	/**
	 * A null tenant, as passed by reload and saveTenant, is replaced by a new Tenant. Because
	 * every field, the date and the owner selector are overwritten with that Tenant's default
	 * values, nothing from the previous tenant remains.
	 */
	void showTenant(Tenant tenant) {
		if (tenant == null) tenant = new Tenant();
		this.ownerSelector.setSelectedId(tenant.ownerId);
		this.name.setText(tenant.name);
		this.firstName.setText(tenant.firstName);
		this.phone.setText(tenant.phone);
		this.unitNumber.setText(tenant.unitNumber);
		this.mobile.setText(tenant.mobile);
		this.location.setText(tenant.location);
		this.rent.setText(tenant.rent);
		this.rooms.setText(tenant.rooms);
		this.area.setText(tenant.area);
		this.startDate.setDate(tenant.startDate);
		this.remarks.setText(tenant.remarks);
		this.formerTenant.setText(tenant.formerTenant);
	}
	
	/**
	 * Builds a Tenant from the form and writes it to R_HM_MIETER through a RecordWriter keyed by
	 * the list's selected row id, then reloads the list and blanks the form. The model must be an
	 * ObjectRecord and initView must have run.
	 */
	void saveTenant() {
		ObjectRecord plrecord = (ObjectRecord) getModel();
		if (plrecord.id <= 0) {
			// neues Objekt zuerst speichern, damit der Mieter darunter steht
			getEditor().collectData();
			((ObjectEditFrame) getEditor()).save();
		}
		// objectId is read only after the save above, so it takes whatever id the record holds at
		// that point.
		Tenant tenant = new Tenant();
		tenant.objectId = plrecord.id;
		tenant.ownerId = this.ownerSelector.getSelectedId();
		// The list's selected row id decides which R_HM_MIETER row the writer below targets.
		tenant.id = this.tenantList.getSelectedRowId();
		tenant.name = this.name.getText();
		tenant.firstName = this.firstName.getText();
		tenant.phone = this.phone.getText();
		tenant.mobile = this.mobile.getText();
		tenant.location = this.location.getText();
		tenant.rent = this.rent.getText();
		tenant.startDate = this.startDate.getDate();
		tenant.rooms = this.rooms.getText();
		tenant.area = this.area.getText();
		tenant.unitNumber = this.unitNumber.getText();
		tenant.remarks = this.remarks.getText();
		tenant.formerTenant = this.formerTenant.getText();
		// The columns written below are the ones shown in the list, plus ID_OBJEKT, MIETER_SEIT,
		// ID_EIGENTUEMER, BEMERKUNGEN and VORMIETER.
		RecordWriter recordwriter = new RecordWriter(tenant.id, "R_HM_MIETER");
		recordwriter.set("ID_OBJEKT", Integer.valueOf(tenant.objectId));
		recordwriter.set("NAME", tenant.name);
		recordwriter.set("VORNAME", tenant.firstName);
		recordwriter.set("TELEFON", tenant.phone);
		recordwriter.set("MOBIL", tenant.mobile);
		recordwriter.set("LAGE", tenant.location);
		recordwriter.set("MIETE", tenant.rent);
		recordwriter.set("ZIMMER", tenant.rooms);
		recordwriter.set("QM", tenant.area);
		recordwriter.set("WE", tenant.unitNumber);
		// the cast selects the generic Object overload
		recordwriter.set("MIETER_SEIT", (Object) tenant.startDate);
		recordwriter.set("ID_EIGENTUEMER", tenant.ownerId, true);
		recordwriter.set("BEMERKUNGEN", tenant.remarks);
		recordwriter.set("VORMIETER", tenant.formerTenant);
		// save returns the row id, which is stored back on the tenant.
		tenant.id = recordwriter.save();
		
		// Reloading re-queries this object's tenants so a new or changed row shows up in the
		// table.
		reload();
		showTenant(null);
	}
}
