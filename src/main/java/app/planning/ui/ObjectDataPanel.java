/*
 * Builds the object-data tab. The left panel holds the object's number, name, type, address and
 * remarks, and the right panel holds three contact selectors. reload copies an ObjectRecord from
 * getModel into these widgets, and saveData copies the widgets back into that same record field by
 * field, so both need the model to be an ObjectRecord. The constructor only creates and lays out
 * the widgets. initView then configures the type selector, the contact selectors and
 * auto-numbering of the number field.
 */
package app.planning.ui;

import Layouts.FormularLayout;

import Tools.fields.ArticleNumberField;
import Tools.fields.ContactSelector;
import Tools.gui.forms.FormTab;
import Tools.selectors.EmployeeSelector;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTitledPanel;

import app.objects.ObjectRecord;

public final class ObjectDataPanel extends FormTab {
	private EmployeeSelector typeSelector;
	private ArticleNumberField numberField;
	private JTextArea remarks;
	private JTextField nameField;
	private JTextField cityField;
	private JTextField postalCodeField;
	private JTextField streetField;
	private ContactSelector contactPersonSelector;
	private ContactSelector furtherContactSelector;
	private ContactSelector ownerSelector;
	private JLabel nameLabel;
	private JLabel numberLabel;
	private JLabel typeLabel;
	private JLabel cityLabel;
	private JLabel postalLabel;
	private JLabel streetLabel;
	private JXTitledPanel dataPanel;
	private JPanel formPanel;
	private JXTitledPanel contactsPanel;
	private JScrollPane remarksScroll;
	
	public ObjectDataPanel() {
		this.dataPanel = new JXTitledPanel();
		this.formPanel = new JPanel();
		this.numberLabel = new JLabel();
		this.numberField = new ArticleNumberField();
		this.nameLabel = new JLabel();
		this.nameField = new JTextField();
		this.typeLabel = new JLabel();
		this.typeSelector = new EmployeeSelector();
		this.streetLabel = new JLabel();
		this.streetField = new JTextField();
		this.postalLabel = new JLabel();
		this.postalCodeField = new JTextField();
		this.cityLabel = new JLabel();
		this.cityField = new JTextField();
		this.remarksScroll = new JScrollPane();
		this.remarks = new JTextArea();
		this.contactsPanel = new JXTitledPanel();
		this.ownerSelector = new ContactSelector();
		this.contactPersonSelector = new ContactSelector();
		this.furtherContactSelector = new ContactSelector();
		
		// GridLayout(1, 0, 10, 0) gives one row with a column per child and a 10 px gap, so the
		// data panel and the contacts panel each take half the width.
		setLayout(new GridLayout(1, 0, 10, 0));
		
		this.dataPanel.setTitle("Daten zum Objekt");
		this.dataPanel.getContentContainer().setLayout(new BorderLayout());
		
		this.formPanel.setLayout(new FormularLayout());
		
		// Alignment 4 is SwingConstants.RIGHT, so each caption sits against its field. The pairs
		// are added caption first, then field.
		this.numberLabel.setHorizontalAlignment(4);
		this.numberLabel.setText("Objekt-Nr.");
		this.formPanel.add(this.numberLabel);
		this.formPanel.add(this.numberField);
		
		this.nameLabel.setHorizontalAlignment(4);
		this.nameLabel.setText("Bezeichnung");
		this.formPanel.add(this.nameLabel);
		this.formPanel.add(this.nameField);
		
		this.typeLabel.setHorizontalAlignment(4);
		this.typeLabel.setText("Objekt-Art");
		this.formPanel.add(this.typeLabel);
		this.formPanel.add(this.typeSelector);
		
		this.streetLabel.setHorizontalAlignment(4);
		this.streetLabel.setText("Straße, Nr");
		this.formPanel.add(this.streetLabel);
		this.formPanel.add(this.streetField);
		
		this.postalLabel.setHorizontalAlignment(4);
		this.postalLabel.setText("PLZ");
		this.formPanel.add(this.postalLabel);
		this.formPanel.add(this.postalCodeField);
		
		this.cityLabel.setHorizontalAlignment(4);
		this.cityLabel.setText("Ort");
		this.formPanel.add(this.cityLabel);
		this.formPanel.add(this.cityField);
		
		// The form goes in North at its preferred height, which leaves the Center region and all
		// extra height to the remarks area.
		this.dataPanel.getContentContainer().add(this.formPanel, "North");
		
		// One column and one row keep the area's own preferred size minimal, so the scroll pane in
		// Center decides its size. Word wrapping removes the need to scroll sideways.
		this.remarks.setColumns(1);
		this.remarks.setLineWrap(true);
		this.remarks.setRows(1);
		this.remarks.setWrapStyleWord(true);
		this.remarks.setBorder(BorderFactory.createTitledBorder("Bemerkungen"));
		this.remarksScroll.setViewportView(this.remarks);
		
		this.dataPanel.getContentContainer().add(this.remarksScroll, "Center");
		
		add(this.dataPanel);
		
		this.contactsPanel.setTitle("Kontakte");
		
		// Three rows in one column give the owner, contact person and further contact selectors
		// equal height, in that order.
		this.contactsPanel.getContentContainer().setLayout(new GridLayout(3, 1));
		this.contactsPanel.getContentContainer().add(this.ownerSelector);
		this.contactsPanel.getContentContainer().add(this.contactPersonSelector);
		this.contactsPanel.getContentContainer().add(this.furtherContactSelector);
		
		add(this.contactsPanel);
	}
	
	/**
	 * Writes every widget value into the ObjectRecord returned by getModel, changing the record in
	 * place. A model of any other class fails the cast with ClassCastException.
	 */
	protected final void saveData() {
		ObjectRecord record = (ObjectRecord) getModel();
		record.number = this.numberField.getNumber();
		record.name = this.nameField.getText();
		record.street = this.streetField.getText();
		record.postalCode = this.postalCodeField.getText();
		record.city = this.cityField.getText();
		record.remarks = this.remarks.getText();
		record.typeId = this.typeSelector.getSelectedId();
		record.ownerId = this.ownerSelector.getSelectedId();
		record.contactId = this.contactPersonSelector.getSelectedId();
		record.furtherContactId = this.furtherContactSelector.getSelectedId();
	}
	
	/**
	 * Reverse of saveData. It reads the same record fields back into the widgets, setting the
	 * three contact selectors from ownerId, contactId and furtherContactId.
	 */
	protected final void reload() {
		ObjectRecord record = (ObjectRecord) getModel();
		this.numberField.setNumber(record.number);
		this.typeSelector.setSelectedId(record.typeId);
		this.nameField.setText(record.name);
		this.cityField.setText(record.city);
		this.postalCodeField.setText(record.postalCode);
		this.streetField.setText(record.street);
		this.remarks.setText(record.remarks);
		
		this.ownerSelector.setSelectedId(record.ownerId);
		this.contactPersonSelector.setSelectedId(record.contactId);
		this.furtherContactSelector.setSelectedId(record.furtherContactId);
	}
	
	/**
	 * The embedded newline splits the tab caption over two lines.
	 */
	protected final String getTitle() {
		return "Objekt-\nDaten";
	}
	
	protected final void onHide() {}
	
	/**
	 * Auto-numbering receives the number label's text, which the constructor has already set.
	 */
	protected final void initView() {
		this.typeSelector.configure("Objekt-Typen", "ObjektArt", 0, 0, "Liste der Objekt-Arten bearbeiten");
		
		this.ownerSelector.configure("Eigentümer wählen", false, false, true, 0, false);
		this.contactPersonSelector.configure("Ansprechpartner wählen", false, false, true, 0, false);
		this.furtherContactSelector.configure("Weiteren Ansprechparter wählen", false, false, true, 0, false);
		
		this.numberField.setAutoNumber("AUTONUM_OBJEKT-NR", this.numberLabel.getText());
	}
}
