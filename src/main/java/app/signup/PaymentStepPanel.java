/*
 * Builds and drives a two-column dialog that collects contact data and a payment method, then
 * either registers a club membership or places a service order, depending on the member flag given
 * at construction. initComponents creates every widget. The constructor then adapts the payment
 * choices, and load fills the country picker and fee text and sets which parts are visible in each
 * mode. The three payment radio buttons and setCountry all go through updateBankFields, which
 * keeps the bank panel in step with the SEPA choice. save copies the fields into a
 * ClubRegistration, validates it, calls register or order, and reports the outcome in a dialog.
 * save reads the country field, which only setCountry fills, so load must run before save.
 */
package app.signup;

import Control.Main;

import Layouts.FormularLayout;
import org.jdesktop.swingx.VerticalLayout;

import Tools.fields.WebLinkField;
import Tools.dialogs.BaseForm;
import Tools.dialogs.ListDialog;
import Tools.files.ButtonFactory;

import app.actions.AppActions;
import app.club.ClubRegistration;
import app.ui.WaitCursor;

import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTitledPanel;

import system.status.Status;
import system.tools.TC;
import system.tools.TCountries;
import system.tools.TCountry;
import system.tools.TString;

/**
 * Form whose overridden hooks (title, form type, submit text, load, save) serve both modes from
 * one instance, so every mode-dependent branch tests member.
 */
public final class PaymentStepPanel extends BaseForm
{
	private JButton termsButton;
	private ButtonGroup paymentGroup;
	private JCheckBox acceptCheck;
	private JTextArea remarksArea;
	private JTextField ibanField;
	private JTextField phoneField;
	private JTextField vatIdField;
	private JTextField availabilityField;
	private JTextField emailField;
	private JTextField organisationField;
	private JTextField accountHolderField;
	private JTextField lastNameField;
	private JTextField cityField;
	private JTextField zipField;
	private JTextField streetField;
	private JTextField firstNameField;
	private JLabel creditorIntroLabel;
	private JLabel creditorIdLabel;
	private JLabel bicLabel;
	private JXTitledPanel contactDataPanel;
	private JXTitledPanel bankDataPanel;
	private JLabel ibanNoteLabel;
	private JLabel ibanLabel;
	private JLabel yearlyFeeLabel;
	private JLabel holderHintLabel;
	private JLabel bankNameLabel;
	private JLabel phoneNoteLabel;
	private JLabel vatHintLabel;
	private JLabel phoneLabel;
	private JLabel vatIdLabel;
	private JLabel businessNoteLabel;
	private JLabel countryHintLabel;
	private JLabel availabilityLabel;
	private JLabel emailLabel;
	private JLabel organisationLabel;
	private JLabel accountHolderLabel;
	private JLabel countryLabel;
	private JLabel lastNameLabel;
	private JLabel cityLabel;
	private JLabel zipLabel;
	private JLabel streetLabel;
	private JLabel firstNameLabel;
	private JPanel creditorPanel;
	private JPanel mainPanel;
	private JPanel contactWrapper;
	private JPanel paymentWrapper;
	private JPanel remarksWrapper;
	private JPanel termsAcceptPanel;
	private JXTitledPanel paymentMethodPanel;
	private JRadioButton sepaRadio;
	private JRadioButton payPalRadio;
	private JRadioButton transferRadio;
	private JScrollPane remarksScroll;
	private WebLinkField countrySelector;

	/**
	 * Amount shown in the fee label; it is only formatted for display and is not copied into the
	 * registration here.
	 */
	private final BigDecimal fee;
	/**
	 * True for club signup (register, terms check, SEPA offered), false for an order (order,
	 * remarks and phone rows, no SEPA).
	 */
	private final boolean member;
	/**
	 * Raw map of booked options; for orders its entries become the offerId string, and if it is
	 * null the order call is skipped, so save reports a failed order.
	 */
	private final HashMap options;
	/**
	 * Chosen country, set only in setCountry; it is null until load runs, and save reads its code
	 * without a check.
	 */
	private TCountry country;

	public PaymentStepPanel(boolean member, BigDecimal fee, HashMap options)
	{
		super();
		// Widgets are built before the mode fields are assigned; the member-dependent changes
		// follow below and in load.
		initComponents();
		this.fee = fee;
		this.member = member;
		this.options = options;
		// Orders cannot use SEPA, so the SEPA option is hidden and transfer is preselected
		// instead.
		if(!member)
		{
			sepaRadio.setVisible(false);
			transferRadio.setSelected(true);
			// setSelected raises no ActionEvent, so TransferSelectListener does not fire; without
			// this call the bank panel would stay as initComponents left it, with SEPA selected.
			updateBankFields();
		}
	}

	@Override
	protected final String getTitle()
	{
		// The title also heads the acceptance and error messages shown by save.
		if(member)
			return "Anmeldung Updateclub";
		return "Service-Angebot buchen";
	}
	
	@Override
	protected final int getFormType()
	{
		// Fixed form type reported to the base form, the same in both modes.
		return 8;
	}

	@Override
	protected final boolean save()
	{
		// nur bei Anmeldung
		if(member)
		{
			// Only signup mode keeps the terms row (load removes it for orders), so acceptance is
			// enforced only for members; returning false here happens before any registration is
			// built.
			if(!acceptCheck.isSelected())
			{
				AppActions.showMessage(getTitle(), "Bitte besätigen Sie, dass Sie mit den Bedingungen einverstanden sind,\n"
						+ "indem Sie den Haken setzen.");
				return false;
			}
		}

		// Info anlegen
		ClubRegistration reg = new ClubRegistration();
		// The installation's serial goes with every request; below, noDebit is set to 1 for
		// transfer and 2 for PayPal, and keeps its initial value when SEPA is chosen.
		reg.serial = AppActions.getSerialNumber();
		// no-debit
		if(transferRadio.isSelected())
			reg.noDebit = 1;
		else if(payPalRadio.isSelected())
			reg.noDebit = 2;
		// Kontodaten
		if(reg.noDebit == 0)
		{
			// Account data is copied only when neither transfer nor PayPal set noDebit, which
			// matches updateBankFields showing the bank panel only for SEPA; with transfer chosen,
			// any typed IBAN is left out.
			reg.accountHolder = accountHolderField.getText();
			reg.iban = ibanField.getText();
		}
		// Adresse
		reg.email = emailField.getText();
		reg.company = organisationField.getText();
		// Only the country code is sent, not the display text shown in the selector.
		reg.country = country.getCode();
		reg.lastName = lastNameField.getText();
		reg.city = cityField.getText();
		reg.zip = zipField.getText();
		reg.street = streetField.getText();
		reg.firstName = firstNameField.getText();
		// Phone and availability are copied in both modes, even though load hides those rows for
		// members.
		reg.phone = phoneField.getText();
		reg.availability = availabilityField.getText();
		// For Germany this field is empty, because setCountry clears it when it hides the VAT row.
		reg.vatId = vatIdField.getText();
		// pruefen, dann anmelden bzw. bestellen
		Status status = new Status();
		boolean ok;
		// Both checks must pass: validate's return value, and no errors added to status; the same
		// status then gathers errors from register or order.
		if((ok = reg.validate(status)) && !status.hasErrors())
		{
			// Stays false when neither branch below runs, i.e. an order with a null options map,
			// which then ends in the failed-order message.
			boolean registered = false;
			if(member)
			{
				// The busy cursor covers only the blocking request and is reset right after it
				// returns.
				WaitCursor.setBusy(frame, true);
				registered = reg.register(status);
				WaitCursor.setBusy(frame, false);
			}
			else if(options != null)
			{
				// Remarks are sent only with orders; load hides the remarks box in signup mode.
				reg.remarks = remarksArea.getText();
				String offers = null;
				Set<Map.Entry> set = options.entrySet();
				// Each option is appended as key:value, with ", " passed as separator and null as
				// the start value; HashMap iteration order is unspecified, so the sequence inside
				// offerId can vary.
				for(Map.Entry entry: set)
					offers = TString.concat(offers, ", ", entry.getKey() + ":" + entry.getValue(), null);
				reg.offerId = offers;
				WaitCursor.setBusy(frame, true);
				registered = reg.order(status);
				WaitCursor.setBusy(frame, false);
			}
			// Noun used in the result messages: signup for members, order otherwise.
			String s = "Anmeldung";
			if(!member)
				s = "Bestellung";
			if(!registered)
			{
				StringBuilder sb = new StringBuilder("Die " + s + " ist fehlgeschlagen.");
				// Only signup failures show the detailed error text from status; order failures
				// get just the short sentence.
				if(member)
					sb.append("\n\n" + status.getErrorString());
				AppActions.showError(getTitle(), sb.toString());
				return false;
			}

			StringBuilder sb = new StringBuilder("Die " + s + " war erfolgreich." );
			// Orders add a note about the confirmation and invoice e-mail.
			if(!member)
				sb.append("\nSie erhalten in Kürze eine Bestätigung und Rechnung per E-Mail (spätestens am nächsten Werktag).");
			// Unlicensed installations are also told they can keep working in the demo until the
			// serial arrives.
			if(!member && !AppActions.isLicensed(Main.getCachedDatabase()))
				sb.append("\n\n" +
					"Bis zum Erhalt Ihrer Serien-Nr. zur Freischaltung können Sie mit der Demoversion arbeiten.\n" +
					"Alle Daten können automatisch in die Vollversion übernommen werden.");
			// The success dialog gets a null title, unlike the error dialogs, which use getTitle.
			AppActions.showMessage(null, sb.toString());
			return true;
		}
		// Reached when validation fails; the collected status errors are listed under a request to
		// complete the data.
		AppActions.showError(getTitle(), "Bitte füllen Sie die Anmeldedaten vollständig aus.\n\n" + status.getErrorString());
		return false;
	}

	/**
	 * Sets the phone, availability and remarks rows visible only for orders, wires the country
	 * picker and picks a default country, then writes the fee text and removes the part of
	 * remarksWrapper that this mode does not use.
	 */
	@Override
	protected final void load()
	{
		// Felder nur bei Bestellung
		ButtonFactory.setVisibility(!member, remarksScroll, holderHintLabel, phoneNoteLabel, phoneLabel, phoneField, availabilityLabel, availabilityField);

		// Land per Auswahldialog
		final ArrayList<TCountry> countries = TCountries.getAllCountires();
		// Picker handler: the chosen row is applied only if it is a TCountry, so a cancelled
		// dialog leaves the country unchanged.
		ActionListener listCountries = e ->
		{
			Object rowObj = ListDialog.choose("Land wählen", countries);
			if(rowObj instanceof TCountry)
				setCountry((TCountry)rowObj);
		};
		countrySelector.setup("/smpk/suchen.png", "Land wählen", listCountries);
		// Read-only text means a country can only come from the list, so the field and the country
		// variable stay in step.
		countrySelector.getTextField().setEditable(false);
		// Defaults to the local country and falls back to the DE entry; setCountry then also sets
		// the VAT row's visibility.
		TCountry c = TCountries.getLocalCountry();
		if(c == null)
			c = TCountries.getCountryByCode("DE");
		setCountry(c);

		//Aus allgemeinem Jahres-Beitrag und Kosten eins muss entfernt werden
		String feeText = TC.toStringCurrency(fee, "Euro");
		// Member mode shows the annual fee and returns early, so the terms row stays in place.
		if(member)
		{
			// Jahresbeitrag 
			yearlyFeeLabel.setText("Jahresbeitrag (12 Monate): " + feeText);
			remarksWrapper.remove(remarksArea);
			return;
		}
		// aus Jahresbeitrag Kosten
		yearlyFeeLabel.setText("Kosten: " + feeText + " inkl. MwSt.");
		// Order mode shows the fee including VAT and drops the terms row, since save checks
		// acceptance only for members.
		remarksWrapper.remove(termsAcceptPanel);
	}

	/**
	 * Only path that changes country: it updates the shown text, refreshes the bank panel and
	 * toggles the VAT row. Example: a non-DE country such as AT shows vatIdLabel, vatIdField and
	 * businessNoteLabel; switching back to DE hides them and empties vatIdField, because save
	 * reads that field whether or not it is visible.
	 */
	private void setCountry(TCountry c)
	{
		country = c;
		countrySelector.setText(c.toString());		
		updateBankFields();
		boolean vatVisible = !c.equalsCode("DE");
		ButtonFactory.setVisibilityGroup(vatVisible, vatIdLabel, vatIdField, businessNoteLabel);
		if(!vatVisible)
			vatIdField.setText(null);
	}
	
	/**
	 * Called by the constructor, setCountry and the three radio listeners; the bank panel is shown
	 * for SEPA and hidden otherwise, matching save, which copies account data only in that case.
	 */
	final void updateBankFields()
	{
		// Bankdaten nur bei SEPA-Lastschrift
		boolean visible = sepaRadio.isSelected();
		ButtonFactory.setVisibilityGroup(visible, bankDataPanel);
	}

	@Override
	protected final String getSubmitText()
	{
		// The button text states that submitting is binding, worded for signup or order.
		if(member)
			return "Zahlungspflichtig anmelden";
		return "Zahlungspflichtig bestellen";
	}

  /**
   * Builds the widget tree: a 1x2 grid at the top with contact data on the left and payment on the
   * right, and below it remarksWrapper holding the terms row and the remarks box; the constructor
   * and load later hide or remove parts depending on the mode.
   */
  private void initComponents() {

    paymentGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    contactWrapper = new javax.swing.JPanel();
    contactDataPanel = new org.jdesktop.swingx.JXTitledPanel();
    organisationLabel = new javax.swing.JLabel();
    organisationField = new javax.swing.JTextField();
    firstNameLabel = new javax.swing.JLabel();
    firstNameField = new javax.swing.JTextField();
    lastNameLabel = new javax.swing.JLabel();
    lastNameField = new javax.swing.JTextField();
    emailLabel = new javax.swing.JLabel();
    emailField = new javax.swing.JTextField();
    streetLabel = new javax.swing.JLabel();
    streetField = new javax.swing.JTextField();
    zipLabel = new javax.swing.JLabel();
    zipField = new javax.swing.JTextField();
    cityLabel = new javax.swing.JLabel();
    cityField = new javax.swing.JTextField();
    countryLabel = new javax.swing.JLabel();
    countrySelector = new WebLinkField();
    countryHintLabel = new javax.swing.JLabel();
    businessNoteLabel = new javax.swing.JLabel();
    vatIdLabel = new javax.swing.JLabel();
    vatIdField = new javax.swing.JTextField();
    vatHintLabel = new javax.swing.JLabel();
    phoneNoteLabel = new javax.swing.JLabel();
    phoneLabel = new javax.swing.JLabel();
    phoneField = new javax.swing.JTextField();
    availabilityLabel = new javax.swing.JLabel();
    availabilityField = new javax.swing.JTextField();
    paymentWrapper = new javax.swing.JPanel();
    paymentMethodPanel = new org.jdesktop.swingx.JXTitledPanel();
    yearlyFeeLabel = new javax.swing.JLabel();
    sepaRadio = new javax.swing.JRadioButton();
    transferRadio = new javax.swing.JRadioButton();
    payPalRadio = new javax.swing.JRadioButton();
    bankDataPanel = new org.jdesktop.swingx.JXTitledPanel();
    accountHolderLabel = new javax.swing.JLabel();
    accountHolderField = new javax.swing.JTextField();
    holderHintLabel = new javax.swing.JLabel();
    ibanNoteLabel = new javax.swing.JLabel();
    ibanLabel = new javax.swing.JLabel();
    ibanField = new javax.swing.JTextField();
    bankNameLabel = new javax.swing.JLabel();
    bicLabel = new javax.swing.JLabel();
    creditorPanel = new javax.swing.JPanel();
    creditorIntroLabel = new javax.swing.JLabel();
    creditorIdLabel = new javax.swing.JLabel();
    remarksWrapper = new javax.swing.JPanel();
    termsAcceptPanel = new javax.swing.JPanel();
    acceptCheck = new javax.swing.JCheckBox();
    termsButton = new javax.swing.JButton();
    remarksScroll = new javax.swing.JScrollPane();
    remarksArea = new javax.swing.JTextArea();

    setLayout(new java.awt.BorderLayout());

    // GridLayout(1, 2) gives the contact and payment columns equal width.
    mainPanel.setLayout(new java.awt.GridLayout(1, 2));

    contactWrapper.setLayout(new VerticalLayout());

    contactDataPanel.setTitle("Kontakt-Daten");
    contactDataPanel.setMaximumSize(new java.awt.Dimension(200, 250));
    final FormularLayout formularLayout2 = new FormularLayout();
    formularLayout2.setLabelWidth(95);
    formularLayout2.setRowHeight(22);
    formularLayout2.setRowGap(8);
    contactDataPanel.getContentContainer().setLayout(formularLayout2);

    organisationLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    organisationLabel.setText("Organisation");
    contactDataPanel.getContentContainer().add(organisationLabel);
    contactDataPanel.getContentContainer().add(organisationField);

    firstNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    firstNameLabel.setText("Vorname");
    contactDataPanel.getContentContainer().add(firstNameLabel);
    contactDataPanel.getContentContainer().add(firstNameField);

    lastNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    lastNameLabel.setText("Name");
    contactDataPanel.getContentContainer().add(lastNameLabel);
    contactDataPanel.getContentContainer().add(lastNameField);

    emailLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    emailLabel.setText("E-Mail");
    contactDataPanel.getContentContainer().add(emailLabel);
    contactDataPanel.getContentContainer().add(emailField);

    streetLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    streetLabel.setText("Straße");
    contactDataPanel.getContentContainer().add(streetLabel);
    contactDataPanel.getContentContainer().add(streetField);

    zipLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    zipLabel.setText("PLZ ");
    contactDataPanel.getContentContainer().add(zipLabel);
    contactDataPanel.getContentContainer().add(zipField);

    cityLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    cityLabel.setText("Ort");
    contactDataPanel.getContentContainer().add(cityLabel);
    contactDataPanel.getContentContainer().add(cityField);

    countryLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    countryLabel.setText("Land");
    contactDataPanel.getContentContainer().add(countryLabel);

    // Disabled here; load later calls setup on it and makes its text field read-only.
    countrySelector.setEnabled(false);
    contactDataPanel.getContentContainer().add(countrySelector);

    countryHintLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    contactDataPanel.getContentContainer().add(countryHintLabel);

    // Style 2 is Font.ITALIC, used for the small hint labels in this form.
    businessNoteLabel.setFont(new java.awt.Font("Tahoma", 2, 11));
    businessNoteLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    businessNoteLabel.setText("für gewerbliche Kunden in der EU (außer Deutschland)");
    contactDataPanel.getContentContainer().add(businessNoteLabel);

    vatIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    vatIdLabel.setText("USt.-ID / Vat-ID");
    // setCountry shows this VAT row, together with businessNoteLabel, only for countries other
    // than DE.
    contactDataPanel.getContentContainer().add(vatIdLabel);
    contactDataPanel.getContentContainer().add(vatIdField);

    vatHintLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    contactDataPanel.getContentContainer().add(vatHintLabel);

    phoneNoteLabel.setFont(new java.awt.Font("Tahoma", 2, 11));
    phoneNoteLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    phoneNoteLabel.setText("für Rückfragen");
    contactDataPanel.getContentContainer().add(phoneNoteLabel);

    // The phone and availability rows, along with phoneNoteLabel, are shown only in order mode
    // (see load).
    phoneLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    phoneLabel.setText("Telefon");
    contactDataPanel.getContentContainer().add(phoneLabel);
    contactDataPanel.getContentContainer().add(phoneField);

    availabilityLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    availabilityLabel.setText("wann erreichbar");
    contactDataPanel.getContentContainer().add(availabilityLabel);
    contactDataPanel.getContentContainer().add(availabilityField);

    contactWrapper.add(contactDataPanel);

    mainPanel.add(contactWrapper);

    paymentWrapper.setLayout(new java.awt.BorderLayout());

    paymentMethodPanel.setTitle("Zahlungsart");
    final VerticalLayout verticalLayout1 = new VerticalLayout();
    verticalLayout1.setGap(5);
    paymentMethodPanel.getContentContainer().setLayout(verticalLayout1);

    // Style 1 is Font.BOLD; load replaces this placeholder text with the fee.
    yearlyFeeLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
    yearlyFeeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    yearlyFeeLabel.setText("Jahresbeitrag");
    paymentMethodPanel.getContentContainer().add(yearlyFeeLabel);

    // All three radios share paymentGroup, so exactly one is selected; SEPA starts selected, which
    // is why the bank panel starts visible.
    paymentGroup.add(sepaRadio);
    sepaRadio.setSelected(true);
    sepaRadio.setText("SEPA-Lastschrift");
    // Each radio's listener only calls updateBankFields.
    sepaRadio.addActionListener(new SepaSelectListener(this));
    paymentMethodPanel.getContentContainer().add(sepaRadio);

    paymentGroup.add(transferRadio);
    transferRadio.setText("Überweisung (Vorkasse)");
    transferRadio.addActionListener(new TransferSelectListener(this));
    paymentMethodPanel.getContentContainer().add(transferRadio);

    paymentGroup.add(payPalRadio);
    payPalRadio.setText("PayPal");
    payPalRadio.addActionListener(new PayPalSelectListener(this));
    paymentMethodPanel.getContentContainer().add(payPalRadio);

    paymentWrapper.add(paymentMethodPanel, java.awt.BorderLayout.PAGE_START);

    // This panel is shown only while SEPA is selected (see updateBankFields).
    bankDataPanel.setTitle("Bankverbindung (für SEPA-Lastschrift)");
    bankDataPanel.setMaximumSize(new java.awt.Dimension(200, 250));
    bankDataPanel.setPreferredSize(new java.awt.Dimension(285, 230));
    final FormularLayout formularLayout1 = new FormularLayout();
    formularLayout1.setRowHeight(22);
    formularLayout1.setRowGap(10);
    bankDataPanel.getContentContainer().setLayout(formularLayout1);

    accountHolderLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    accountHolderLabel.setText("Konto-Inhaber");
    bankDataPanel.getContentContainer().add(accountHolderLabel);
    bankDataPanel.getContentContainer().add(accountHolderField);

    holderHintLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    bankDataPanel.getContentContainer().add(holderHintLabel);

    ibanNoteLabel.setFont(new java.awt.Font("Tahoma", 2, 11));
    ibanNoteLabel.setText("(falls abweichend)");
    ibanNoteLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    bankDataPanel.getContentContainer().add(ibanNoteLabel);

    ibanLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    ibanLabel.setText("IBAN");
    bankDataPanel.getContentContainer().add(ibanLabel);
    bankDataPanel.getContentContainer().add(ibanField);
    bankDataPanel.getContentContainer().add(bankNameLabel);
    bankDataPanel.getContentContainer().add(bicLabel);

    paymentWrapper.add(bankDataPanel, java.awt.BorderLayout.CENTER);

    // The creditor info stays in place whichever payment method is chosen.
    creditorPanel.setPreferredSize(new java.awt.Dimension(353, 80));
    final VerticalLayout verticalLayout2 = new VerticalLayout();
    verticalLayout2.setGap(8);
    creditorPanel.setLayout(verticalLayout2);

    creditorIntroLabel.setFont(new java.awt.Font("Tahoma", 2, 11));
    creditorIntroLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    creditorIntroLabel.setText("Unsere SEPA-Gläubiger-Identifikationsnummer lautet");
    creditorPanel.add(creditorIntroLabel);

    creditorIdLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    creditorIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    creditorIdLabel.setText("DE00ZZZ00000000000");
    creditorPanel.add(creditorIdLabel);

    paymentWrapper.add(creditorPanel, java.awt.BorderLayout.SOUTH);

    mainPanel.add(paymentWrapper);

    // The two columns sit at PAGE_START, which leaves CENTER for remarksWrapper.
    add(mainPanel, java.awt.BorderLayout.PAGE_START);

    acceptCheck.setFont(new java.awt.Font("Tahoma", 1, 14));
    acceptCheck.setText("Ich akzeptiere die");
    acceptCheck.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    acceptCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
    // save reads isSelected on this check box directly when the form is submitted.
    acceptCheck.addActionListener(new TermsCheckListener(this));

    termsButton.setFont(new java.awt.Font("Tahoma", 1, 14));
    termsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/suchen.png"))); // NOI18N
    termsButton.setText("Vertragsbedingungen");
    termsButton.addActionListener(new TermsButtonListener(this));

    // One row: a 42 px lead, the check box, an 18 px gap, then the button; vertically the two
    // share a common baseline.
    final GroupLayout layout = new GroupLayout(termsAcceptPanel);
    termsAcceptPanel.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addGap(42, 42, 42)
          .addComponent(acceptCheck)
          .addGap(18, 18, 18)
          .addComponent(termsButton)
          .addContainerGap(47, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(acceptCheck)
            .addComponent(termsButton))
          .addContainerGap(24, Short.MAX_VALUE))
    );

    // load removes termsAcceptPanel again in order mode.
    remarksWrapper.add(termsAcceptPanel);

    // Remarks box for orders; load hides it for members, and save reads remarksArea only for
    // orders.
    remarksScroll.setBorder(javax.swing.BorderFactory.createTitledBorder("Termin-Wünsche und Anmerkungen"));
    remarksScroll.setPreferredSize(new java.awt.Dimension(500, 121));

    remarksArea.setColumns(20);
    // Lines wrap at word boundaries, so long remarks flow onto new lines.
    remarksArea.setLineWrap(true);
    remarksArea.setRows(5);
    remarksArea.setWrapStyleWord(true);
    remarksScroll.setViewportView(remarksArea);

    remarksWrapper.add(remarksScroll);

    // remarksWrapper takes the CENTER area below the two columns.
    add(remarksWrapper, java.awt.BorderLayout.CENTER);
  }
}
