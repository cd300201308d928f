/*
 * Builds and drives the basic-data tab of a document editor, mapping a Document2 model onto Swing
 * fields. The constructor only lays out components; initView configures the selectors and
 * registers the recipient and date listeners; reload copies model values into the fields and
 * decides what may be edited; saveData copies them back, ending with the positions panel. The
 * model is fetched through getModel on each call and is shared with the package's listeners, which
 * write into it directly: DateChangedListener sets the date, and RecipientChangedListener stores
 * the recipient ids via saveRecipients before refreshNotes reads them.
 */
package app.invoice.ui;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

import app.actions.AppActions;
import app.contacts.Contact;
import app.billing.Document2;
import app.modules.ComboBoxUtil;
import Tools.fields.AddressField;
import Tools.fields.ArticleNumberField;
import Tools.widgets.DateField;
import Tools.selectors.EmployeeSelector;
import Tools.dialogs.AutoNumberer;
import Tools.files.ButtonFactory;
import Tools.files.DetailBuilder;
import Tools.gui.forms.FormTab;

public class DocumentBasicPanel
extends FormTab
{
	private javax.swing.JPanel mainPanel, contentPanel;
	private JXTitledPanel basicDataPanel, recipientPanel,
		deliveryPanel;
	private javax.swing.JPanel formPanel;
	private javax.swing.JLabel numberLabel;
	/**
	 * Package-private because NumberChangedListener reads the record id that this field reports as
	 * found.
	 */
	ArticleNumberField numberField;
	private javax.swing.JLabel employeeLabel;
	private EmployeeSelector employeeField;
	private javax.swing.JScrollPane infoScroll;
	private javax.swing.JTextPane infoPane;
	private javax.swing.JScrollPane notesScroll;
	private javax.swing.JTextArea recipientNotesArea;
	private javax.swing.JPanel bottomPanel;
	private PositionsPanel positionsPanel;
	private JXTitledPanel furtherDataPanel;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JComboBox statusCombo;
	private javax.swing.JLabel dateLabel;
	/**
	 * Package-private so DateChangedListener can push the date into the model as soon as it
	 * changes, before saveData runs.
	 */
	DateField dateField;
	private javax.swing.JLabel serviceFromLabel;
	private DateField serviceFromField, serviceToField;
	private javax.swing.JLabel serviceToLabel;
	/**
	 * Package-private so RecipientChangedListener can read the chosen contact id.
	 */
	AddressField recipientField;
	private AddressField deliveryAddressField;
	private javax.swing.JLabel characterLabel;
	private javax.swing.JTextField characterField;
	private javax.swing.JLabel cancelLabel;
	private javax.swing.JCheckBox cancelledCheck;

	/**
	 * Only creates and arranges components and touches no model, so every field stays empty until
	 * reload fills it.
	 */
	public DocumentBasicPanel()
	{
		mainPanel = new javax.swing.JPanel();
		contentPanel = new javax.swing.JPanel();
		basicDataPanel = new JXTitledPanel();
		formPanel = new javax.swing.JPanel();
		numberLabel = new javax.swing.JLabel();
		numberField = new ArticleNumberField();
		employeeLabel = new javax.swing.JLabel();
		employeeField = new EmployeeSelector();
		infoScroll = new javax.swing.JScrollPane();
		infoPane = new javax.swing.JTextPane();
		recipientPanel = new JXTitledPanel();
		recipientField = new AddressField();
		deliveryPanel = new JXTitledPanel();
		deliveryAddressField = new AddressField();
		notesScroll = new javax.swing.JScrollPane();
		recipientNotesArea = new javax.swing.JTextArea();
		bottomPanel = new javax.swing.JPanel();
		positionsPanel = new PositionsPanel();
		furtherDataPanel = new JXTitledPanel();
		statusLabel = new javax.swing.JLabel();
		statusCombo = new javax.swing.JComboBox();
		dateLabel = new javax.swing.JLabel();
		dateField = new DateField();
		serviceFromLabel = new javax.swing.JLabel();
		serviceFromField = new DateField();
		serviceToLabel = new javax.swing.JLabel();
		serviceToField = new DateField();
		characterLabel = new javax.swing.JLabel();
		characterField = new javax.swing.JTextField();
		cancelLabel = new javax.swing.JLabel();
		cancelledCheck = new javax.swing.JCheckBox();

		// Two equal rows: the top row holds mainPanel with the three titled panels and the
		// recipient notes, and the bottom row holds the positions table with the further-data form
		// on its left.
		setLayout(new GridLayout(2, 1));

		mainPanel.setLayout(new BorderLayout());

		// One row with as many columns as there are panels, so the basic-data, recipient and
		// delivery panels share the width equally.
		contentPanel.setLayout(new GridLayout(1, 0));

		basicDataPanel.setTitle("grundsätzliche Angaben");
		basicDataPanel.setPreferredSize(new Dimension(313, 50));
		basicDataPanel.getContentContainer().setLayout(new BorderLayout());

		// Labels and fields are added alternately, each label directly before the component it
		// names.
		formPanel.setLayout(new FormularLayout());

		numberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		numberLabel.setText("Nr.");
		formPanel.add(numberLabel);
		numberField.setToolTipText("DATEV unterstützt max. 12 Stellen\nkeine Leerzeichen\nnur folgende Sonderzeichen $ % & - + * /");
		formPanel.add(numberField);

		employeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		employeeLabel.setText("Bearbeiter");
		formPanel.add(employeeLabel);
		formPanel.add(employeeField);

		basicDataPanel.getContentContainer().add(formPanel, BorderLayout.NORTH);

		infoScroll.setOpaque(false);
		infoScroll.setMinimumSize(new Dimension(23, 50));
		infoScroll.setPreferredSize(new Dimension(8, 60));

		// The info pane renders HTML and is read-only; reload fills it with the reference
		// document's details or clears it.
		infoPane.setContentType("text/html");
		infoPane.setEditable(false);
		infoPane.setFont(new Font("Tahoma", 0, 12));
		infoScroll.setViewportView(infoPane);

		basicDataPanel.getContentContainer().add(infoScroll, BorderLayout.CENTER);

		contentPanel.add(basicDataPanel);

		recipientPanel.setTitle("Empfänger");
		recipientPanel.getContentContainer().setLayout(new BorderLayout());
		recipientPanel.getContentContainer().add(recipientField, BorderLayout.CENTER);
		contentPanel.add(recipientPanel);

		deliveryPanel.setTitle("Abweichende Lieferanschrift");
		deliveryPanel.getContentContainer().setLayout(new BorderLayout());
		deliveryPanel.getContentContainer().add(deliveryAddressField, BorderLayout.CENTER);

		contentPanel.add(deliveryPanel);

		mainPanel.add(contentPanel, BorderLayout.CENTER);

		notesScroll.setBorder(BorderFactory.createTitledBorder("Hinterlegte Bemerkungen zum Empfänger"));
		notesScroll.setPreferredSize(new Dimension(176, 80));

		// Read-only: the text comes from the recipient contact through refreshNotes and is never
		// saved back.
		recipientNotesArea.setEditable(false);
		recipientNotesArea.setColumns(20);
		recipientNotesArea.setRows(1);
		notesScroll.setViewportView(recipientNotesArea);

		mainPanel.add(notesScroll, BorderLayout.SOUTH);

		add(mainPanel);

		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(positionsPanel, BorderLayout.CENTER);

		furtherDataPanel.setTitle("Weitere Daten");
		furtherDataPanel.setPreferredSize(new Dimension(240, 165));

		FormularLayout formularLayout = new FormularLayout();
		formularLayout.setLabelWidth(80);
		furtherDataPanel.getContentContainer().setLayout(formularLayout);

		statusLabel.setText("Status");
		furtherDataPanel.getContentContainer().add(statusLabel);
		furtherDataPanel.getContentContainer().add(statusCombo);

		dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		dateLabel.setText("Datum");
		furtherDataPanel.getContentContainer().add(dateLabel);
		furtherDataPanel.getContentContainer().add(dateField);

		serviceFromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		serviceFromLabel.setText("Leistung von");
		furtherDataPanel.getContentContainer().add(serviceFromLabel);
		furtherDataPanel.getContentContainer().add(serviceFromField);

		serviceToLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		serviceToLabel.setText("Leistung bis");
		furtherDataPanel.getContentContainer().add(serviceToLabel);
		furtherDataPanel.getContentContainer().add(serviceToField);

		characterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		characterLabel.setText("Zeichen");
		furtherDataPanel.getContentContainer().add(characterLabel);
		furtherDataPanel.getContentContainer().add(characterField);

		cancelLabel.setText("Storno");
		furtherDataPanel.getContentContainer().add(cancelLabel);

		cancelledCheck.setText("storniert");
		cancelledCheck.setFocusable(false);
		furtherDataPanel.getContentContainer().add(cancelledCheck);

		bottomPanel.add(furtherDataPanel, BorderLayout.WEST);

		add(bottomPanel);
	}

	@Override
	protected final void initView()
	{
		// Both address fields start enabled only on a writable tab; reload later sets the
		// recipient field again by document type.
		recipientField.setEnabled(isWritable());
		deliveryAddressField.setEnabled(isWritable());

		ComboBoxUtil.fill(Document2.getStatusOptions(3),
			statusCombo);

		employeeField.configure(
			"Liste der Bearbeiter festlegen",
			"Bearbeiter", 0, 0,
			"Liste der Bearbeiten ändern");

		deliveryAddressField.configure("Lieferanschrift wählen / anlegen",
			true, true, false, 0, false);

		recipientField.configure(
			"Empfänger wählen / bearbeiten",
			true, true, false, 0, false);
		// A recipient change writes the new ids into the model at once and refreshes the sibling
		// panels, without waiting for saveData.
		recipientField.addChangeListener(new RecipientChangedListener(this));

		// Each date action writes the date into the model immediately.
		dateField.addActionListener(new DateChangedListener(this));
	}

	@Override
	protected final void reload()
	{
		Document2 document = (Document2) getModel();

		// Status can be changed only while the document is editable, which matches saveData
		// writing the status only in that case.
		ButtonFactory.setEnabled(document.isEditable(),
			statusLabel, statusCombo);

		ButtonFactory.setEnabled((document.docType == 1
			|| document.docType == 7
			|| document.docType == 6));
		ComboBoxUtil.select(document.status, statusCombo);

		// The label is set before setAutoNumber because its text is passed on there; a document
		// label X gives the text "X Nr.".
		numberLabel.setText(document.getDocumentLabel() + " Nr.");
		numberField.setAutoNumber(AutoNumberer.numberFor(
			document.docType), numberLabel.getText());
		// Numbers must be unique in R_DOKUMENTE.NR among rows with the same TYP, for example
		// "TYP=1" for type 1; NumberChangedListener then opens the record the check found.
		numberField.setUniqueCheck("R_DOKUMENTE", "NR", "TYP=" + document.docType,
			new NumberChangedListener(this));
		numberField.setRecordId(document.id);

		// Type 2 locks the recipient; every other type enables it, independent of isWritable.
		if (document.docType == 2)
		{
			recipientField.setEnabled(false);
		}
		else
		{
			recipientField.setEnabled(true);
		}

		// A document generated from another one shows that source's label and number; when
		// findById yields null the pane is cleared, so no text from a previously shown document
		// remains.
		Document2 referenceDocument =
			Document2.findById(document.referenceId);

		if (referenceDocument != null)
		{
			DetailBuilder builder = new DetailBuilder(3);
			builder.addRow("Generiert aus",
				(Object) referenceDocument.getDocumentLabel());
			builder.addRow("mit der Nr. ", (Object) referenceDocument.number);
			builder.writeTo(infoPane);
		}
		else
		{
			infoPane.setText("");
		}

		// Recipient and delivery address are each restored from a triple of contact, address and
		// person id.
		recipientField.loadContact(document.contactId,
			document.addressId, document.personId);
		deliveryAddressField.loadContact(document.deliveryContactId,
			document.deliveryAddressId, document.deliveryPersonId);

		// Runs after loadContact and reads the contact id from the model, not from the field.
		refreshNotes();

		employeeField.setSelectedId(document.editorId);
		dateField.setDate(document.date);
		serviceFromField.setDate(document.serviceFrom);
		serviceToField.setDate(document.serviceTo);
		numberField.setNumber(document.number);
		cancelledCheck.setSelected(document.cancelled);
		characterField.setText(document.mark);

		// Positions are loaded last, mirroring saveData, which saves them last.
		positionsPanel.load(document);
	}

	@Override
	protected final void saveData()
	{
		Document2 document = (Document2) getModel();

		// Guarded by the same isEditable check that enables the combo in reload, so a locked
		// status is not overwritten by whatever the combo shows.
		if (document.isEditable())
		{
			document.status = ComboBoxUtil.getSelectedId(statusCombo);
		}

		document.date = dateField.getDate();
		document.serviceFrom = serviceFromField.getDate();
		document.serviceTo = serviceToField.getDate();
		document.editorId = employeeField.getSelectedId();
		document.number = numberField.getNumber();
		document.mark = characterField.getText();
		document.deliveryContactId = deliveryAddressField.getContactId();
		document.deliveryAddressId = deliveryAddressField.getAddressId();
		document.deliveryPersonId = deliveryAddressField.getPersonId();
		document.cancelled = cancelledCheck.isSelected();

		//recipient updated
		saveRecipients(true);

		positionsPanel.save();
	}

	/**
	 * Always copies the recipient ids into the model, and copies the delivery ids only when update
	 * is true; RecipientChangedListener passes false, so picking a new recipient leaves the
	 * delivery ids in the model as they were.
	 */
	void saveRecipients(boolean update)
	{
		Document2 document = (Document2) getModel();

		document.contactId = recipientField.getContactId();
		document.addressId = recipientField.getAddressId();
		document.personId = recipientField.getPersonId();

		if (update)
		{
			document.deliveryContactId = deliveryAddressField.getContactId();
			document.deliveryPersonId = deliveryAddressField.getPersonId();
			document.deliveryAddressId = deliveryAddressField.getAddressId();
		}
	}

	@Override
	protected final String getTitle()
	{
		return "Basis-\nDaten";
	}

	/**
	 * Loads the contact whose id is stored in the model and shows its notes; when no contact is
	 * found the area is emptied, so notes of a previous recipient do not linger. Callers must
	 * store the recipient in the model first, as RecipientChangedListener does.
	 */
	final void refreshNotes()
	{
		Document2 document = (Document2) getModel();
		Contact business = AppActions.loadContact(document.contactId);

		if (business != null)
		{
			recipientNotesArea.setText(business.notes);
		}
		else
		{
			recipientNotesArea.setText(null);
		}
	}
}
