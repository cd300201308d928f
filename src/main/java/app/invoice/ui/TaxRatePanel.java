/*
 * Settings form for invoice taxation that lets the user set normal and reduced VAT rates, VAT
 * liability, country, currency, net or gross totals, Swiss rounding and, where allowed, a trade.
 * The constructor builds every control and wires the four country toggles to prefill the rate,
 * currency and rounding fields. load copies stored values from ShippingUtils, InvoiceSettings and
 * Settings into the controls, and save writes the control states back to the same stores. The
 * controls and the countryName field are the state these methods share. The trade section is shown
 * and saved only while InvoiceSettings.isDunningAllowed() is true.
 */
package app.invoice.ui;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import system.tools.TC;

import Tools.dialogs.BaseForm;
import app.actions.AppActions;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import Control.database.Settings;

/**
 * Fills in BaseForm's hooks: title, form type, load and save. Every control is created in the
 * constructor, so load, save and the listeners can assume that no field is null.
 */
public final class TaxRatePanel
extends BaseForm {
    JToggleButton austriaButton;
    JToggleButton otherButton;
    JToggleButton switzerlandButton;
    JToggleButton germanyButton;
    private ButtonGroup billingGroup;
    private ButtonGroup countryGroup;
    private ButtonGroup taxGroup;
    private JComboBox tradeCombo;
    JCheckBox roundingCheckBox;
    JTextField reducedRateField;
    JTextField normalRateField;
    JTextField currencyField;
    private JPanel mainPanel;
    private JPanel billingPanel;
    private JPanel countryPanel;
    private JPanel currencyPanel;
    private JLabel grossNoteLabel;
    private JLabel netNoteLabel;
    private JLabel normalRateLabel;
    private JLabel reducedRateLabel;
    private JPanel tradePanel;
    private JPanel ratesPanel;
    private JPanel taxPanel;
    private JRadioButton grossRadio;
    private JRadioButton smallBusinessRadio;
    private JRadioButton netRadio;
    private JRadioButton vatRadio;
    /**
     * Stays null until the Deutschland, Österreich or Schweiz toggle is clicked, because only the
     * country listeners assign it and load never does; save reads it to decide whether to change
     * the default country.
     */
    String countryName;

    @Override
    protected final String getTitle() {
        return "Einrichtung";
    }

    @Override
    protected final boolean save() {
        // Rates are written under key 1 for the normal rate and key 2 for the reduced rate, the
        // same keys load reads. This keeps each text field paired with its stored slot across a
        // save and reload.
        ShippingUtils.saveVatRate(1, TC.toBigDecimal(this.normalRateField.getText(), -1, false));
        ShippingUtils.saveVatRate(2, TC.toBigDecimal(this.reducedRateField.getText(), -1, false));
        InvoiceSettings.setCurrency(this.currencyField.getText());
        // Small business is stored as 0 and VAT liability as 1; load treats exactly 0 as small
        // business and any other stored value as VAT liable.
        if (this.smallBusinessRadio.isSelected()) {
            InvoiceSettings.setStandardVatRate(0);
        } else {
            InvoiceSettings.setStandardVatRate(1);
        }
        InvoiceSettings.setNetInvoice(this.netRadio.isSelected());
        // The checkbox is saved as it stands, so a user who unticks it after choosing Schweiz
        // keeps rounding off.
        Settings.put(Settings.swissRoundsSetting, this.roundingCheckBox.isSelected());
        // Without a country click during this panel's life the stored default country is left
        // unchanged. Clicking "Andere" does not reset the field, so a name chosen earlier is still
        // saved.
        if (this.countryName != null) {
            AppActions.setDefaultCountry(this.countryName);
        }
        // Matches load, which hides the trade panel when dunning is not allowed; in that case the
        // stored trade value is not touched at all.
        if (InvoiceSettings.isDunningAllowed()) {
            String s = (String)this.tradeCombo.getSelectedItem();
            // the first entry ("allgemein") means no specific trade
            if (this.tradeCombo.getSelectedIndex() == 0) {
                s = null;
            }
            // For example, choosing "Maler" at index 4 stores "Maler", while "allgemein" at index
            // 0 stores null.
            Settings.saveValue("HandwerkerBranche", s);
        }
        // Always reports success; the rate text is converted here but not checked, so no input
        // makes this form refuse to save.
        return true;
    }

    @Override
    protected final int getFormType() {
        return 4;
    }

    public TaxRatePanel() {
        this.countryGroup = new ButtonGroup();
        this.taxGroup = new ButtonGroup();
        this.billingGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.ratesPanel = new JPanel();
        this.normalRateLabel = new JLabel();
        this.normalRateField = new JTextField();
        this.reducedRateLabel = new JLabel();
        this.reducedRateField = new JTextField();
        this.taxPanel = new JPanel();
        this.vatRadio = new JRadioButton();
        this.smallBusinessRadio = new JRadioButton();
        this.countryPanel = new JPanel();
        this.germanyButton = new JToggleButton();
        this.austriaButton = new JToggleButton();
        this.switzerlandButton = new JToggleButton();
        this.otherButton = new JToggleButton();
        this.currencyPanel = new JPanel();
        this.currencyField = new JTextField();
        this.billingPanel = new JPanel();
        this.netRadio = new JRadioButton();
        this.netNoteLabel = new JLabel();
        this.grossRadio = new JRadioButton();
        this.grossNoteLabel = new JLabel();
        this.roundingCheckBox = new JCheckBox();
        this.tradePanel = new JPanel();
        this.tradeCombo = new JComboBox();
        this.setLayout(new BorderLayout());
        // AbsoluteLayout places each child at fixed pixel coordinates given as x, y, width,
        // height. The trade box spans the top, countries fill the left column, and tax, rates and
        // currency stack in the right column at x=220.
        this.mainPanel.setLayout(new AbsoluteLayout());
        this.ratesPanel.setBorder(BorderFactory.createTitledBorder("Steuersätze für Ihr Land"));
        this.ratesPanel.setLayout(new FormularLayout());
        this.normalRateLabel.setText("Normaler Satz (%)");
        this.ratesPanel.add(this.normalRateLabel);
        this.ratesPanel.add(this.normalRateField);
        this.reducedRateLabel.setText("ermäßigter Satz (%)");
        this.ratesPanel.add(this.reducedRateLabel);
        this.ratesPanel.add(this.reducedRateField);
        // Rates box at y=160, below the tax box, which runs from y=70 to y=140; -1 leaves the
        // height unset.
        this.mainPanel.add(this.ratesPanel, new AbsoluteConstraints(220, 160, 220, -1));
        this.taxPanel.setBorder(BorderFactory.createTitledBorder("Umsatzsteuerpflicht"));
        this.taxPanel.setLayout(new GridLayout(2, 1));
        this.taxGroup.add(this.vatRadio);
        // Default choice for a new form; load overrides it from the stored standard rate.
        this.vatRadio.setSelected(true);
        this.vatRadio.setText("umsatzsteuerpflichtig");
        this.taxPanel.add(this.vatRadio);
        this.taxGroup.add(this.smallBusinessRadio);
        this.smallBusinessRadio.setText("Kleingewerbe / keine Umsatzsteuer");
        this.taxPanel.add(this.smallBusinessRadio);
        this.mainPanel.add(this.taxPanel, new AbsoluteConstraints(220, 70, 220, 70));
        this.countryPanel.setBorder(BorderFactory.createTitledBorder("Land"));
        this.countryPanel.setLayout(new AbsoluteLayout());
        // The ButtonGroup makes the four country toggles exclusive. None starts selected and load
        // selects none, so until a click switzerlandButton.isSelected() is false.
        this.countryGroup.add(this.germanyButton);
        // getResource returns null for a missing image and ImageIcon then fails, so each flag
        // image must be on the classpath for the panel to be built.
        this.germanyButton.setIcon(new ImageIcon(this.getClass().getResource("/background/DE.jpg")));
        this.germanyButton.setText("Deutschland");
        this.germanyButton.setFocusable(false);
        this.germanyButton.setHorizontalAlignment(2);
        this.germanyButton.setPreferredSize(new Dimension(100, 30));
        // All four country listeners share this body and branch on getSource(), so the outcome
        // depends only on which toggle fired.
        this.germanyButton.addActionListener(new ActionListener(){

            @Override
            public final void actionPerformed(ActionEvent actionEvent) {
                ActionEvent actionEvent2 = actionEvent;
                TaxRatePanel taxRatePanel = TaxRatePanel.this;
                // Currency is reset first and only the Schweiz branch overrides it. Deutschland,
                // Österreich and also Andere therefore all leave "Euro" in the field.
                taxRatePanel.currencyField.setText("Euro");
                if (actionEvent2.getSource() == taxRatePanel.germanyButton) {
                    // Deutschland fills 19 and 7; Österreich fills 20 and 10 and keeps Euro.
                    taxRatePanel.normalRateField.setText("19");
                    taxRatePanel.reducedRateField.setText("7");
                    taxRatePanel.countryName = "Deutschland";
                } else if (actionEvent2.getSource() == taxRatePanel.austriaButton) {
                    taxRatePanel.normalRateField.setText("20");
                    taxRatePanel.reducedRateField.setText("10");
                    taxRatePanel.countryName = "Österreich";
                } else if (actionEvent2.getSource() == taxRatePanel.switzerlandButton) {
                    taxRatePanel.normalRateField.setText("8");
                    // The Swiss reduced rate goes through the same formatting call load uses for
                    // stored rates, so it appears in the same form as a reloaded value.
                    String string = TC.toString(new BigDecimal("3.8"), -1);
                    taxRatePanel.reducedRateField.setText(string);
                    taxRatePanel.currencyField.setText("CHF");
                    taxRatePanel.countryName = "Schweiz";
                } else if (actionEvent2.getSource() == taxRatePanel.otherButton) {
                    // Andere blanks both rate fields for the user to enter and leaves countryName
                    // as it was.
                    taxRatePanel.normalRateField.setText(null);
                    taxRatePanel.reducedRateField.setText(null);
                }
                // The toggle is already selected when its action event fires, so clicking Schweiz
                // ticks the rounding box and any other country unticks it.
                taxRatePanel.roundingCheckBox.setSelected(taxRatePanel.switzerlandButton.isSelected());
            }
        });
        this.countryPanel.add(this.germanyButton, new AbsoluteConstraints(30, 20, 130, -1));
        this.countryGroup.add(this.austriaButton);
        this.austriaButton.setIcon(new ImageIcon(this.getClass().getResource("/background/AT.jpg")));
        this.austriaButton.setText("Österreich");
        this.austriaButton.setFocusable(false);
        this.austriaButton.setHorizontalAlignment(2);
        this.austriaButton.setPreferredSize(new Dimension(100, 30));
        // Same body as the Deutschland listener; here getSource() matches austriaButton.
        this.austriaButton.addActionListener(new ActionListener(){

            @Override
            public final void actionPerformed(ActionEvent actionEvent) {
                ActionEvent actionEvent2 = actionEvent;
                TaxRatePanel taxRatePanel = TaxRatePanel.this;
                taxRatePanel.currencyField.setText("Euro");
                if (actionEvent2.getSource() == taxRatePanel.germanyButton) {
                    taxRatePanel.normalRateField.setText("19");
                    taxRatePanel.reducedRateField.setText("7");
                    taxRatePanel.countryName = "Deutschland";
                } else if (actionEvent2.getSource() == taxRatePanel.austriaButton) {
                    taxRatePanel.normalRateField.setText("20");
                    taxRatePanel.reducedRateField.setText("10");
                    taxRatePanel.countryName = "Österreich";
                } else if (actionEvent2.getSource() == taxRatePanel.switzerlandButton) {
                    taxRatePanel.normalRateField.setText("8");
                    String string = TC.toString(new BigDecimal("3.8"), -1);
                    taxRatePanel.reducedRateField.setText(string);
                    taxRatePanel.currencyField.setText("CHF");
                    taxRatePanel.countryName = "Schweiz";
                } else if (actionEvent2.getSource() == taxRatePanel.otherButton) {
                    taxRatePanel.normalRateField.setText(null);
                    taxRatePanel.reducedRateField.setText(null);
                }
                taxRatePanel.roundingCheckBox.setSelected(taxRatePanel.switzerlandButton.isSelected());
            }
        });
        this.countryPanel.add(this.austriaButton, new AbsoluteConstraints(30, 70, 130, -1));
        this.countryGroup.add(this.switzerlandButton);
        this.switzerlandButton.setIcon(new ImageIcon(this.getClass().getResource("/background/CH.jpg")));
        this.switzerlandButton.setText("Schweiz");
        this.switzerlandButton.setFocusable(false);
        this.switzerlandButton.setHorizontalAlignment(2);
        this.switzerlandButton.setPreferredSize(new Dimension(100, 30));
        // Same body again; the Schweiz branch is the only one that sets CHF and, through the final
        // line, rounding.
        this.switzerlandButton.addActionListener(new ActionListener(){

            @Override
            public final void actionPerformed(ActionEvent actionEvent) {
                ActionEvent actionEvent2 = actionEvent;
                TaxRatePanel taxRatePanel = TaxRatePanel.this;
                taxRatePanel.currencyField.setText("Euro");
                if (actionEvent2.getSource() == taxRatePanel.germanyButton) {
                    taxRatePanel.normalRateField.setText("19");
                    taxRatePanel.reducedRateField.setText("7");
                    taxRatePanel.countryName = "Deutschland";
                } else if (actionEvent2.getSource() == taxRatePanel.austriaButton) {
                    taxRatePanel.normalRateField.setText("20");
                    taxRatePanel.reducedRateField.setText("10");
                    taxRatePanel.countryName = "Österreich";
                } else if (actionEvent2.getSource() == taxRatePanel.switzerlandButton) {
                    taxRatePanel.normalRateField.setText("8");
                    String string = TC.toString(new BigDecimal("3.8"), -1);
                    taxRatePanel.reducedRateField.setText(string);
                    taxRatePanel.currencyField.setText("CHF");
                    taxRatePanel.countryName = "Schweiz";
                } else if (actionEvent2.getSource() == taxRatePanel.otherButton) {
                    taxRatePanel.normalRateField.setText(null);
                    taxRatePanel.reducedRateField.setText(null);
                }
                taxRatePanel.roundingCheckBox.setSelected(taxRatePanel.switzerlandButton.isSelected());
            }
        });
        this.countryPanel.add(this.switzerlandButton, new AbsoluteConstraints(30, 120, 130, -1));
        this.countryGroup.add(this.otherButton);
        this.otherButton.setIcon(new ImageIcon(this.getClass().getResource("/background/global.png")));
        this.otherButton.setText("Andere");
        this.otherButton.setFocusable(false);
        this.otherButton.setHorizontalAlignment(2);
        this.otherButton.setPreferredSize(new Dimension(100, 30));
        // Same body; getSource() matches otherButton, so only the rates are cleared.
        this.otherButton.addActionListener(new ActionListener(){

            @Override
            public final void actionPerformed(ActionEvent actionEvent) {
                ActionEvent actionEvent2 = actionEvent;
                TaxRatePanel taxRatePanel = TaxRatePanel.this;
                taxRatePanel.currencyField.setText("Euro");
                if (actionEvent2.getSource() == taxRatePanel.germanyButton) {
                    taxRatePanel.normalRateField.setText("19");
                    taxRatePanel.reducedRateField.setText("7");
                    taxRatePanel.countryName = "Deutschland";
                } else if (actionEvent2.getSource() == taxRatePanel.austriaButton) {
                    taxRatePanel.normalRateField.setText("20");
                    taxRatePanel.reducedRateField.setText("10");
                    taxRatePanel.countryName = "Österreich";
                } else if (actionEvent2.getSource() == taxRatePanel.switzerlandButton) {
                    taxRatePanel.normalRateField.setText("8");
                    String string = TC.toString(new BigDecimal("3.8"), -1);
                    taxRatePanel.reducedRateField.setText(string);
                    taxRatePanel.currencyField.setText("CHF");
                    taxRatePanel.countryName = "Schweiz";
                } else if (actionEvent2.getSource() == taxRatePanel.otherButton) {
                    taxRatePanel.normalRateField.setText(null);
                    taxRatePanel.reducedRateField.setText(null);
                }
                taxRatePanel.roundingCheckBox.setSelected(taxRatePanel.switzerlandButton.isSelected());
            }
        });
        this.countryPanel.add(this.otherButton, new AbsoluteConstraints(30, 170, 130, -1));
        // Left column at x=10, y=70, 180 wide and 230 high, holding the toggles at y=20, 70, 120
        // and 170, 50 pixels apart.
        this.mainPanel.add(this.countryPanel, new AbsoluteConstraints(10, 70, 180, 230));
        this.currencyPanel.setBorder(BorderFactory.createTitledBorder("Währung"));
        this.currencyField.setPreferredSize(new Dimension(100, 30));
        this.currencyPanel.add(this.currencyField);
        // Currency box at y=260, right below the rates box in the right column.
        this.mainPanel.add(this.currencyPanel, new AbsoluteConstraints(220, 260, 220, 60));
        this.billingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("Rechenweg zur Berechnung der Summen")));
        FormularLayout formularLayout = new FormularLayout();
        formularLayout.setLabelWidth(150);
        this.billingPanel.setLayout(formularLayout);
        this.billingGroup.add(this.netRadio);
        // Net totals are the default until load applies InvoiceSettings.isNetInvoice().
        this.netRadio.setSelected(true);
        this.netRadio.setText("Netto-Rechnung");
        this.billingPanel.add(this.netRadio);
        this.netNoteLabel.setText("(Sie arbeiten überwiegend mit Netto-Preisen)");
        this.billingPanel.add(this.netNoteLabel);
        this.billingGroup.add(this.grossRadio);
        this.grossRadio.setText("Brutto-Rechnung");
        this.billingPanel.add(this.grossRadio);
        this.grossNoteLabel.setText("(Sie arbeiten überwiegend mit Brutto-Preisen)");
        this.billingPanel.add(this.grossNoteLabel);
        // Billing box spans both columns at y=340, 430 wide, below the country and currency boxes.
        this.mainPanel.add(this.billingPanel, new AbsoluteConstraints(10, 340, 430, 90));
        this.roundingCheckBox.setText("Schweiz: Endbeträge auf 0,05 runden");
        // Rounding checkbox sits at y=450, under the billing box; save and load persist it under
        // Settings.swissRoundsSetting.
        this.mainPanel.add(this.roundingCheckBox, new AbsoluteConstraints(10, 450, -1, 30));
        this.tradePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("Handwerker-Branche")));
        this.tradePanel.setLayout(new BorderLayout());
        this.tradeCombo.setFont(new Font("Tahoma", 1, 14));
        // save relies on "allgemein" being index 0 and stores null for it; moving that entry would
        // change which choice is saved as no trade.
        this.tradeCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"allgemein", "Zimmermann", "Trockenbau", "Maurer", "Maler", "Fliesenleger", "Elektriker", "Dachdecker"}));
        this.tradePanel.add(this.tradeCombo, "Center");
        this.mainPanel.add(this.tradePanel, new AbsoluteConstraints(20, 10, 410, 50));
        this.add(this.mainPanel, "Center");
    }

    @Override
    protected final void load() {
        // load only ever hides the panel; it starts visible and nothing here shows it again.
        if (!InvoiceSettings.isDunningAllowed()) {
            this.tradePanel.setVisible(false);
        }
        // Keys 1 and 2 match those used by save for the normal and reduced rates.
        BigDecimal bigDecimal = ShippingUtils.getVatRate(1);
        this.normalRateField.setText(TC.toString(bigDecimal, -1));
        bigDecimal = ShippingUtils.getVatRate(2);
        this.reducedRateField.setText(TC.toString(bigDecimal, -1));
        // Exactly 0 selects small business; every other value selects VAT liability.
        if (InvoiceSettings.getStandardVatRate() == 0) {
            this.smallBusinessRadio.setSelected(true);
        } else {
            this.vatRadio.setSelected(true);
        }
        this.currencyField.setText(InvoiceSettings.getCurrency());
        if (InvoiceSettings.isNetInvoice()) {
            this.netRadio.setSelected(true);
        } else {
            this.grossRadio.setSelected(true);
        }
        // Falls back to unticked when no rounding value has been stored.
        this.roundingCheckBox.setSelected(Settings.getBoolean(Settings.swissRoundsSetting, false));
        // A non-editable JComboBox ignores a value that is not one of its eight entries, so an
        // unknown stored trade leaves the current selection, "allgemein" on a fresh panel.
        this.tradeCombo.setSelectedItem(Settings.getStringOrDefault("HandwerkerBranche", false));
    }

}
