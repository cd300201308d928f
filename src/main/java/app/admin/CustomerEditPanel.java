/*
 * Builds a two-column edit form for one updateclub registration: contact and bank details on the
 * left, and contract, payment and invoice data plus free remarks on the right. load fills the
 * components from the registration, and readFields copies them back into that same object. save
 * then writes every column through a RecordWriter, keyed by the registration's id, using the MySQL
 * database access. The indexes of two combo boxes are stored as codes for the payment method and
 * the blocking status, so the order of their items is part of the stored data. saveAndStay only
 * round-trips the fields and writes nothing.
 */
package app.admin;

import Control.Main;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import system.tools.TC;

import Control.database.RecordWriter;
import app.club.ClubRegistration;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import app.modules.ComboBoxUtil;
import Tools.widgets.DateField;
import Tools.dialogs.BaseForm;
import Tools.files.NumberFormatter;

public final class CustomerEditPanel extends BaseForm
{
   private JComboBox invoiceStatusCombo;
   private JComboBox statusCombo;
   private JComboBox paymentCombo;
   private DateField lastDebitDatePicker;
   private DateField lastInvoiceDatePicker;
   private DateField invoiceDownloadDatePicker;
   private DateField expiryDatePicker;
   private DateField registrationDatePicker;
   private JTextField bicField;
   /**
    * Holds customer.iban; the bank name is edited in bankDetailsIbanField.
    */
   private JTextField ibanField;
   private JTextField accountHolderField;
   private JTextField bankNameField;
   private JTextField customerUuidField;
   private JTextField contractUuidField;
   /**
    * Shows and edits customer.bankName under the "Name der Bank" label.
    */
   private JTextField bankDetailsIbanField;
   private JTextArea remarksArea;
   private JTextField amountField;
   private JTextField bankCodeField;
   private JTextField companyField;
   /**
    * Read-only: the id is shown but never read back, because it is the record key that save passes
    * to RecordWriter.
    */
   private JTextField customerIdField;
   private JTextField accountNumberField;
   private JTextField countryField;
   private JTextField emailField;
   private JTextField lastNameField;
   private JTextField cityField;
   private JTextField zipField;
   private JTextField programField;
   private JTextField serialField;
   private JTextField streetField;
   private JTextField firstNameField;
   /**
    * Labels the last-debit date picker, shown as "Letzte Lastschrift".
    */
   private JLabel invoiceNumberLabel;
   private JLabel bankHeadingLabel;
   private JLabel bicLabel;
   private JLabel lastInvoiceLabel;
   private JLabel invoiceDownloadLabel;
   private JLabel companyLabel;
   private JLabel ibanLabel;
   private JLabel customerIdLabel;
   private JLabel accountHolderLabel;
   private JLabel spacerLabel;
   private JLabel cityLabel;
   private JLabel zipLabel;
   /**
    * Labels the row whose field is bankNameField, which holds customer.invoiceNumber.
    */
   private JLabel invoiceNoLabel;
   private JLabel invoiceStatusLabel;
   private JLabel statusLabel;
   private JLabel streetLabel;
   private JLabel customerUuidLabel;
   private JLabel contractUuidLabel;
   private JLabel firstNameLabel;
   private JLabel paymentMethodLabel;
   private JLabel bankNameLabel;
   private JLabel bankCodeLabel;
   private JLabel amountLabel;
   private JLabel countryLabel;
   private JLabel emailLabel;
   private JLabel lastNameLabel;
   private JLabel accountNumberLabel;
   private JLabel programLabel;
   private JLabel registrationLabel;
   private JLabel serialLabel;
   private JLabel expiryLabel;
   private JPanel remarksPanel;
   private JPanel bankPanel;
   private JPanel rightPanel;
   private JPanel detailsPanel;
   private JScrollPane remarksScrollPane;
   /**
    * Never null after construction: a missing registration is replaced by a new ClubRegistration,
    * so fillFields and readFields always have an object to work on.
    */
   private final ClubRegistration customer;

   /**
    * Creates all components first and then adds them to their panels. The registration is stored
    * last, so the layout code above it cannot use customer.
    */
   public CustomerEditPanel(ClubRegistration customer)
   {
	  bankPanel = new JPanel();
	  customerIdLabel = new JLabel();
	  customerIdField = new JTextField();
	  companyLabel = new JLabel();
	  companyField = new JTextField();
	  lastNameLabel = new JLabel();
	  lastNameField = new JTextField();
	  firstNameLabel = new JLabel();
	  firstNameField = new JTextField();
	  streetLabel = new JLabel();
	  streetField = new JTextField();
	  zipLabel = new JLabel();
	  zipField = new JTextField();
	  cityLabel = new JLabel();
	  cityField = new JTextField();
	  countryLabel = new JLabel();
	  countryField = new JTextField();
	  emailLabel = new JLabel();
	  emailField = new JTextField();
	  spacerLabel = new JLabel();
	  bankHeadingLabel = new JLabel();
	  accountHolderLabel = new JLabel();
	  accountHolderField = new JTextField();
	  bankNameLabel = new JLabel();
	  bankDetailsIbanField = new JTextField();
	  ibanLabel = new JLabel();
	  ibanField = new JTextField();
	  bicLabel = new JLabel();
	  bicField = new JTextField();
	  accountNumberLabel = new JLabel();
	  accountNumberField = new JTextField();
	  bankCodeLabel = new JLabel();
	  bankCodeField = new JTextField();
	  rightPanel = new JPanel();
	  detailsPanel = new JPanel();
	  registrationLabel = new JLabel();
	  registrationDatePicker = new DateField();
	  expiryLabel = new JLabel();
	  expiryDatePicker = new DateField();
	  serialLabel = new JLabel();
	  serialField = new JTextField();
	  programLabel = new JLabel();
	  programField = new JTextField();
	  statusLabel = new JLabel();
	  statusCombo = new JComboBox();
	  paymentMethodLabel = new JLabel();
	  paymentCombo = new JComboBox();
	  amountLabel = new JLabel();
	  amountField = new JTextField();
	  lastInvoiceLabel = new JLabel();
	  lastInvoiceDatePicker = new DateField();
	  invoiceNoLabel = new JLabel();
	  bankNameField = new JTextField();
	  invoiceNumberLabel = new JLabel();
	  lastDebitDatePicker = new DateField();
	  invoiceStatusLabel = new JLabel();
	  invoiceStatusCombo = new JComboBox();
	  invoiceDownloadLabel = new JLabel();
	  invoiceDownloadDatePicker = new DateField();
	  customerUuidLabel = new JLabel();
	  customerUuidField = new JTextField();
	  contractUuidLabel = new JLabel();
	  contractUuidField = new JTextField();
	  remarksPanel = new JPanel();
	  remarksScrollPane = new JScrollPane();
	  remarksArea = new JTextArea();
	  // One row with as many columns as there are children, so the bank panel and the right panel
	  // sit side by side at equal width.
	  setLayout(new GridLayout(1, 0));
	  bankPanel.setBorder(BorderFactory.createTitledBorder(""));
	  final FormularLayout layout1 = new FormularLayout();
	  layout1.setRowGap(8);
	  // Throughout this form, each label is added directly before its field, and a new row must
	  // keep that order.
	  bankPanel.setLayout(layout1);
	  customerIdLabel.setText("ID");
	  bankPanel.add(customerIdLabel);
	  customerIdField.setEditable(false);
	  bankPanel.add(customerIdField);
	  companyLabel.setText("Firma");
	  bankPanel.add(companyLabel);
	  bankPanel.add(companyField);
	  lastNameLabel.setText("Name");
	  bankPanel.add(lastNameLabel);
	  bankPanel.add(lastNameField);
	  firstNameLabel.setText("Vorname");
	  bankPanel.add(firstNameLabel);
	  bankPanel.add(firstNameField);
	  streetLabel.setText("Straße");
	  bankPanel.add(streetLabel);
	  bankPanel.add(streetField);
	  zipLabel.setText("PLZ");
	  bankPanel.add(zipLabel);
	  bankPanel.add(zipField);
	  cityLabel.setText("Ort");
	  bankPanel.add(cityLabel);
	  bankPanel.add(cityField);
	  countryLabel.setText("Land");
	  bankPanel.add(countryLabel);
	  bankPanel.add(countryField);
	  emailLabel.setText("E-Mail");
	  bankPanel.add(emailLabel);
	  bankPanel.add(emailField);
	  // The empty spacerLabel and the bold heading are added as one more label and field pair
	  // before the bank rows.
	  bankPanel.add(spacerLabel);
	  // Style value 1 is Font.BOLD.
	  bankHeadingLabel.setFont(new Font("Tahoma", 1, 11));
	  bankHeadingLabel.setText("Bankverbindung für Lastschrift");
	  bankHeadingLabel.setVerticalAlignment(SwingConstants.BOTTOM);
	  bankPanel.add(bankHeadingLabel);
	  accountHolderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  accountHolderLabel.setText("Kontoinhaber");
	  bankPanel.add(accountHolderLabel);
	  bankPanel.add(accountHolderField);
	  bankNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  bankNameLabel.setText("Name der Bank");
	  bankPanel.add(bankNameLabel);
	  bankPanel.add(bankDetailsIbanField);
	  ibanLabel.setText("IBAN");
	  bankPanel.add(ibanLabel);
	  bankPanel.add(ibanField);
	  bicLabel.setText("BIC");
	  bankPanel.add(bicLabel);
	  bankPanel.add(bicField);
	  accountNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  accountNumberLabel.setText("Kontonummer");
	  bankPanel.add(accountNumberLabel);
	  bankPanel.add(accountNumberField);
	  bankCodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  bankCodeLabel.setText("Bankleitzahl");
	  bankPanel.add(bankCodeLabel);
	  bankPanel.add(bankCodeField);
	  add(bankPanel);
	  rightPanel.setLayout(new BorderLayout());
	  detailsPanel.setBorder(BorderFactory.createTitledBorder(""));
	  final FormularLayout layout2 = new FormularLayout();
	  layout2.setLabelWidth(120);
	  detailsPanel.setLayout(layout2);
	  registrationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  registrationLabel.setText("Registriert am");
	  detailsPanel.add(registrationLabel);
	  detailsPanel.add(registrationDatePicker);
	  expiryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  expiryLabel.setText("Ablaufdatum");
	  detailsPanel.add(expiryLabel);
	  detailsPanel.add(expiryDatePicker);
	  serialLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  serialLabel.setText("Seriennummer");
	  detailsPanel.add(serialLabel);
	  detailsPanel.add(serialField);
	  programLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  programLabel.setText("Programm");
	  detailsPanel.add(programLabel);
	  // Display only: readFields never copies the program back, and save writes no program column.
	  programField.setEditable(false);
	  detailsPanel.add(programField);
	  statusLabel.setText("Status");
	  detailsPanel.add(statusLabel);
	  // The item index is the stored code customer.blocked: 0 aktiv, 1 inaktiv / gesperrt, 2 hat
	  // gekündigt.
	  statusCombo.setModel(new DefaultComboBoxModel(new String[]
		 { "aktiv", "inaktiv / gesperrt", "hat gekündigt" }));
	  detailsPanel.add(statusCombo);
	  paymentMethodLabel.setText("Zahlungsart");
	  detailsPanel.add(paymentMethodLabel);
	  // The item index is stored as customer.noDebit: 0 SEPA-Lastschrift, 1 Überweisung, 2 Paypal.
	  // Reordering these items changes what existing records mean.
	  paymentCombo.setModel(new DefaultComboBoxModel(new String[]
		 { "SEPA-Lastschrift", "Überweisung", "Paypal" }));
	  detailsPanel.add(paymentCombo);
	  amountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  amountLabel.setText("Betrag");
	  detailsPanel.add(amountLabel);
	  detailsPanel.add(amountField);
	  lastInvoiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  lastInvoiceLabel.setText("Letzte Rechnung");
	  detailsPanel.add(lastInvoiceLabel);
	  detailsPanel.add(lastInvoiceDatePicker);
	  invoiceNoLabel.setText("Rechnungs-Nr.");
	  detailsPanel.add(invoiceNoLabel);
	  // bankNameField fills the invoice-number row and holds customer.invoiceNumber.
	  detailsPanel.add(bankNameField);
	  invoiceNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  invoiceNumberLabel.setText("Letzte Lastschrift");
	  detailsPanel.add(invoiceNumberLabel);
	  detailsPanel.add(lastDebitDatePicker);
	  invoiceStatusLabel.setText("Rechnungs-Status");
	  detailsPanel.add(invoiceStatusLabel);
	  // Starts empty. load replaces the model with the status options before fillFields selects
	  // one.
	  detailsPanel.add(invoiceStatusCombo);
	  invoiceDownloadLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  invoiceDownloadLabel.setText("Datum R. abgerufen");
	  detailsPanel.add(invoiceDownloadLabel);
	  detailsPanel.add(invoiceDownloadDatePicker);
	  customerUuidLabel.setText("UUID Kunde");
	  detailsPanel.add(customerUuidLabel);
	  detailsPanel.add(customerUuidField);
	  contractUuidLabel.setText("UUID Vertrag");
	  detailsPanel.add(contractUuidLabel);
	  detailsPanel.add(contractUuidField);
	  rightPanel.add(detailsPanel, BorderLayout.CENTER);
	  remarksPanel.setBorder(BorderFactory.createTitledBorder("Bemerkungen"));
	  // In the SOUTH position, BorderLayout uses only the preferred height, so the remarks box
	  // stays 90 pixels high while the details panel takes the rest.
	  remarksPanel.setPreferredSize(new Dimension(100, 90));
	  remarksPanel.setLayout(new BorderLayout());
	  remarksArea.setColumns(20);
	  // With word wrapping, long remarks grow downward inside the scroll pane instead of scrolling
	  // sideways.
	  remarksArea.setLineWrap(true);
	  remarksArea.setRows(1);
	  remarksArea.setWrapStyleWord(true);
	  remarksScrollPane.setViewportView(remarksArea);
	  remarksPanel.add(remarksScrollPane, BorderLayout.CENTER);
	  rightPanel.add(remarksPanel, BorderLayout.SOUTH);
	  add(rightPanel);
	  if (customer == null)
		 customer = new ClubRegistration();
	  this.customer = customer;
   }

   @Override
   protected final String getTitle()
   {
	  return "Updateclub Kundendaten bearbeiten";
   }

   /**
    * Copies the fields into customer, then hands every mapped column to one RecordWriter. The id
    * returned by writer.save replaces customer.id, and success means that id is above zero; for
    * example, 0 or -1 makes save return false.
    */
   @Override
   protected final boolean save()
   {
	  readFields();
	  ClubRegistration reg = customer;
	  // The database access is looked up by this configuration class just before the write.
	  Class confClass = MysqlDbConf.class;
	  ClubRegistration regAlias = reg;
	  // regAlias.id picks the record in the updateclub table. It is the same value shown read-only
	  // in customerIdField.
	  RecordWriter writer = new RecordWriter(regAlias.id, "updateclub");
	  writer.set("VORNAME", regAlias.firstName);
	  writer.set("NAME", regAlias.lastName);
	  writer.set("FIRMA", regAlias.company);
	  writer.set("STRASSE", regAlias.street);
	  writer.set("PLZ", regAlias.zip);
	  writer.set("ORT", regAlias.city);
	  writer.set("LAND", regAlias.country);
	  writer.set("MAIL", regAlias.email);
	  writer.set("KONTOINHABER", regAlias.accountHolder);
	  writer.set("KONTONR", regAlias.accountNumber);
	  writer.set("BANK", regAlias.bankName);
	  writer.set("BLZ", regAlias.bankCode);
	  writer.set("IBAN", regAlias.iban);
	  writer.set("BIC", regAlias.bic);
	  writer.set("SERIAL", regAlias.serial);
	  // The Object casts select the set overload that takes an Object for the date values.
	  writer.set("DATUM_REGISTER", (Object) regAlias.registeredDate);
	  writer.set("DATUM_ABLAUF", (Object) regAlias.expiryDate);
	  writer.set("BETRAG", Double.valueOf(regAlias.amount));
	  writer.set("STEUERSATZ", regAlias.taxRate, true);
	  writer.set("BEMERKUNGEN", regAlias.remarks);
	  writer.set("ABBUCHUNG", (Object) regAlias.debitDate);
	  writer.set("VERLAENGERUNG", (Object) regAlias.extensionDate);
	  // Both combo codes are boxed as Integer: noDebit comes from paymentCombo and blocked from
	  // statusCombo.
	  writer.set("NICHT_ABBUCHEN", Integer.valueOf(regAlias.noDebit));
	  writer.set("GESPERRT", Integer.valueOf(regAlias.blocked));
	  writer.set("DATUM_RECHNUNG", (Object) regAlias.invoiceDate);
	  writer.set("RECHNUNGSNR", regAlias.invoiceNumber);
	  writer.set("RECHNUNG_DOWNLOAD", (Object) regAlias.invoiceDownloadDate);
	  writer.set("RECHNUNG_STATUS", Integer.valueOf(regAlias.invoiceStatus));
	  writer.set("uuid_kunde", regAlias.customerUuid);
	  writer.set("uuid_vertrag", regAlias.contractUuid);
	  writer.setConnection(DbConnectionConf.getDbAccess(confClass));
	  // Storing the returned id keeps customer.id current, so it is the key for any later save.
	  regAlias.id = writer.save();
	  return regAlias.id > 0;
   }

   @Override
   protected final int getFormType()
   {
	  return 8;
   }

   /**
    * Writes nothing. It copies the fields into customer and shows them again at once, so
    * normalised values appear; for example, serial "ab-12 cd" comes back as "AB12CD". It always
    * returns false.
    */
   @Override
   protected final boolean saveAndStay()
   {
	  readFields();
	  fillFields();
	  return false;
   }

   /**
    * Must set the invoice status model before fillFields, because fillFields searches that model's
    * items for the stored status id. The extra "Prüfen" button is added only when the application
    * is not embedded.
    */
   @Override
   protected final void load()
   {
	  if (!Main.isEmbedded())
		 addButton("Prüfen", "/smp1/neu.png");
	  invoiceStatusCombo.setModel(new DefaultComboBoxModel(ClubRegistration.getStatusOptions().toArray()));
	  fillFields();
   }

   /**
    * Copies each shown attribute of customer into its component. The id and program are shown here
    * but have no counterpart in readFields.
    */
   private void fillFields()
   {
	  customerIdField.setText(Integer.toString(customer.id));
	  companyField.setText(customer.company);
	  lastNameField.setText(customer.lastName);
	  firstNameField.setText(customer.firstName);
	  streetField.setText(customer.street);
	  zipField.setText(customer.zip);
	  countryField.setText(customer.country);
	  cityField.setText(customer.city);
	  emailField.setText(customer.email);
	  remarksArea.setText(customer.remarks);
	  accountHolderField.setText(customer.accountHolder);
	  accountNumberField.setText(customer.accountNumber);
	  bankCodeField.setText(customer.bankCode);
	  bankDetailsIbanField.setText(customer.bankName);
	  ibanField.setText(customer.iban);
	  bicField.setText(customer.bic);
	  // The amount is shown through formatFixed with 2 decimals, and readFields parses it back
	  // with parseDouble.
	  amountField.setText(NumberFormatter.formatFixed(Double.valueOf(customer.amount), 2));
	  // Stored codes are used directly as indexes. A value below -1 or above 2 makes
	  // setSelectedIndex throw IllegalArgumentException, and -1 clears the selection.
	  paymentCombo.setSelectedIndex(customer.noDebit);
	  statusCombo.setSelectedIndex(customer.blocked);
	  registrationDatePicker.setDate(customer.registeredDate);
	  expiryDatePicker.setDate(customer.expiryDate);
	  lastDebitDatePicker.setDate(customer.debitDate);
	  serialField.setText(customer.serial);
	  programField.setText(customer.program);
	  bankNameField.setText(customer.invoiceNumber);
	  lastInvoiceDatePicker.setDate(customer.invoiceDate);
	  // Every item must be a ComboBoxUtil, or the cast fails. The item whose id equals
	  // customer.invoiceStatus is selected; if none matches, the model's current selection stays.
	  // With duplicate ids the last match wins, because the loop does not stop early.
	  for (int i = 0; i < invoiceStatusCombo.getItemCount(); i++)
		 if (((ComboBoxUtil) invoiceStatusCombo.getItemAt(i)).id == customer.invoiceStatus) invoiceStatusCombo.setSelectedIndex(i);
	  invoiceDownloadDatePicker.setDate(customer.invoiceDownloadDate);
	  customerUuidField.setText(TC.toString(customer.customerUuid));
	  contractUuidField.setText(TC.toString(customer.contractUuid));
   }

   /**
    * The inverse of fillFields, except for the id and program, which are never taken from the
    * form. Text fields are copied unchanged, including empty strings. Only the serial, amount,
    * combo selections, dates and UUIDs are converted.
    */
   private void readFields()
   {
	  customer.company = companyField.getText();
	  customer.lastName = lastNameField.getText();
	  customer.firstName = firstNameField.getText();
	  customer.street = streetField.getText();
	  customer.zip = zipField.getText();
	  customer.country = countryField.getText();
	  customer.city = cityField.getText();
	  customer.email = emailField.getText();
	  customer.remarks = remarksArea.getText();
	  customer.accountHolder = accountHolderField.getText();
	  customer.accountNumber = accountNumberField.getText();
	  customer.bankCode = bankCodeField.getText();
	  // The bank name comes from bankDetailsIbanField and the invoice number from bankNameField,
	  // mirroring fillFields.
	  customer.bankName = bankDetailsIbanField.getText();
	  customer.iban = ibanField.getText();
	  customer.bic = bicField.getText();
	  customer.amount = NumberFormatter.parseDouble(amountField.getText());
	  // getSelectedIndex returns -1 when nothing is selected, and that -1 is then stored as the
	  // code.
	  customer.noDebit = paymentCombo.getSelectedIndex();
	  customer.blocked = statusCombo.getSelectedIndex();
	  customer.registeredDate = registrationDatePicker.getDate();
	  customer.expiryDate = expiryDatePicker.getDate();
	  // serial is stored without dashes and spaces, in upper case
	  customer.serial = serialField.getText().replace("-", "").replace(" ", "").toUpperCase();
	  customer.debitDate = lastDebitDatePicker.getDate();
	  customer.invoiceNumber = bankNameField.getText();
	  customer.invoiceDate = lastInvoiceDatePicker.getDate();
	  // Reads the id of the selected ComboBoxUtil item, the same id that fillFields matches
	  // against.
	  customer.invoiceStatus = ComboBoxUtil.getSelectedId(invoiceStatusCombo);
	  customer.invoiceDownloadDate = invoiceDownloadDatePicker.getDate();
	  customer.customerUuid = TC.toUUID(customerUuidField.getText());
	  customer.contractUuid = TC.toUUID(contractUuidField.getText());
   }
}
