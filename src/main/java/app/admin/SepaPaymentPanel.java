package app.admin;

import java.awt.GridLayout;
import java.time.LocalDate;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import system.sepa.TSepa;
import system.sepa.TSepa.SepaZahlung;
import system.status.Status;
import system.tools.TC;
import system.tools.TString;

/**
 * Two-row form for one manual SEPA payment.
 *
 * <p>The six text fields are mapped onto the fields of {@link TSepa.SepaZahlung}
 * and handed over to {@link TSepa#addZahlung(TSepa.SepaZahlung, boolean, Status)}.
 * An empty name means that nothing is added.
 */
public final class SepaPaymentPanel extends JPanel {

    private JTextField bicField;
    private JTextField amountField;
    private JTextField ibanField;
    private JTextField nameField;
    private JTextField invoiceNoField;
    private JTextField purposeField;

    private JLabel nameLabel;
    private JLabel ibanLabel;
    private JLabel bicLabel;
    private JLabel invoiceLabel;
    private JLabel amountLabel;
    private JLabel purposeLabel;

    public SepaPaymentPanel() {
        nameLabel = new JLabel();
        ibanLabel = new JLabel();
        bicLabel = new JLabel();
        amountLabel = new JLabel();
        invoiceLabel = new JLabel();
        purposeLabel = new JLabel();

        nameField = new JTextField();
        ibanField = new JTextField();
        bicField = new JTextField();
        amountField = new JTextField();
        invoiceNoField = new JTextField();
        purposeField = new JTextField();

        // Two rows with the column count derived from the components. The six labels fill row one
        // and the six fields fill row two.
        setLayout(new GridLayout(2, 0));

        nameLabel.setText("Name");
        add(nameLabel);

        ibanLabel.setText("IBAN");
        add(ibanLabel);

        bicLabel.setText("BIC");
        add(bicLabel);

        amountLabel.setText("Betrag");
        add(amountLabel);

        invoiceLabel.setText("Rechn.- o. Bestell-Nr.");
        add(invoiceLabel);

        purposeLabel.setText("Verwendungszweck");
        add(purposeLabel);

        // Fields must be added in the same order as the labels above, since field n sits under
        // label n.
        add(nameField);
        add(ibanField);
        add(bicField);
        add(amountField);
        add(invoiceNoField);
        add(purposeField);
    }

    /**
     * Adds the current form contents as a new payment to the given SEPA file.
     *
     * <p>Returns immediately when no name was entered.
     */
    protected final void fillPayment(TSepa xml, Status errors) {
        String name = nameField.getText();
        // With no name, no payment object is even requested from xml.
        if (TString.isEmpty(name)) {
            return;
        }

        // The payment is filled in first and goes into the file only through addZahlung at the
        // end.
        SepaZahlung payment = xml.getNeueZahlung();

        payment.betrag = TC.toBigDecimal(amountField.getText(), 2, true);
        payment.iban = ibanField.getText();
        payment.name = name;
        // The invoice number becomes both SEPA reference fields.
        payment.referenzEndToEnd = invoiceNoField.getText();
        payment.mandatsReferenz = invoiceNoField.getText();
        payment.verwendungszweck = purposeField.getText();
        // Every payment added here gets today's date as its mandate signature date.
        payment.mandatDatumUnterschrieben = LocalDate.now();

        xml.addZahlung(payment, false, errors);
    }
}
