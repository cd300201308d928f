/*
 * Shows and edits the payment, shipping, text and totals data of one Document2 model: the left
 * column has the form fields and text areas, the right column an HTML totals pane. reload copies
 * the document into the widgets, computes totals and renders them. saveData writes the widgets
 * back into the document. recalculate chains saveData, showShipping, calculateTotals and
 * showTotals, and runs from the recalc button, the pricing combo and a shipping choice. The
 * loading flag stops the combo listeners from recalculating while initView and reload fill or
 * select entries in code.
 */
package app.invoice.ui;

import Layouts.FormularLayout;
import Tools.files.Amounts;
import Tools.files.NumberFormatter;
import Tools.gui.forms.FormTab;
import Tools.widgets.DateField;
import app.billing.Document2;
import app.billing.ShippingCost;
import app.billing.TextModule;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Reiter "Konditionen und Summen" eines Belegs: Zahlungsart, Zahlungsziel, Skonto, Netto-/Brutto-Beleg, Versand
 * (R_LIEFERKOSTEN), die Belegtexte aus Textbausteinen (R_TEXTBAUSTEINE) und die Summen je Steuersatz mit Versand,
 * Altteilsteuer, Mahngebühr, Skonto und Endbetrag ({@link Document2#calculateTotals()}).
 */
public final class DocumentSidePanel extends FormTab {

    private final JComboBox<ComboBoxUtil> paymentCombo = new JComboBox<>();
    private final DateField dueField = new DateField();
    private final JTextField discountField = new JTextField(6);
    private final DateField discountDateField = new DateField();
    private final JComboBox<ComboBoxUtil> pricingCombo = new JComboBox<>();
    /**
     * Typed as Object because index 0 is the String placeholder "keine Versandart" and every later
     * entry is a ShippingCost.
     */
    private final JComboBox<Object> shippingCombo = new JComboBox<>();
    private final JComboBox<ComboBoxUtil> shippingRateCombo = new JComboBox<>();
    /**
     * One amount field whose meaning follows the document's pricing mode; showShipping relabels it
     * as net or gross and saveData converts it.
     */
    private final JTextField shippingField = new JTextField(8);
    private final JLabel shippingLabel = new JLabel("Versandkosten");
    private final DateField shippingDateField = new DateField();
    private final JTextField trackingField = new JTextField(15);
    /**
     * Only shown for docType 2, where the entered amount replaces the totals computed from
     * positions.
     */
    private final JTextField partialField = new JTextField(10);
    private final JLabel partialLabel = new JLabel("Abschlag brutto");
    /**
     * Read-only; its text comes from a text module chosen in the popup menu, not from typing.
     */
    private final JTextArea text1Area = new JTextArea(4, 30);
    private final JTextArea text2Area = new JTextArea(4, 30);
    private final JTextArea customTextArea = new JTextArea(3, 30);
    private final JButton text1Button = new JButton("Textbaustein...");
    private final JButton text2Button = new JButton("Textbaustein...");
    private final JEditorPane totalsPane = new JEditorPane("text/html", "");
    /**
     * True while widgets are filled or selected in code, so the combo listeners do not recalculate
     * half-loaded data.
     */
    private boolean loading;

    public DocumentSidePanel() {
        // Two equal columns: terms and texts on the left, totals on the right.
        setLayout(new GridLayout(1, 2, 5, 5));

        FormularLayout terms = new FormularLayout();
        terms.setLabelWidth(110);
        JPanel termsPanel = new JPanel(terms);
        termsPanel.setBorder(BorderFactory.createTitledBorder("Zahlung und Versand"));
        JButton dueButton = new JButton("+ Zahlungsfrist");
        dueButton.addActionListener(new ApplyDueDaysListener(this));
        addRow(termsPanel, "Zahlungsart", paymentCombo);
        addRow(termsPanel, "Zahlungsziel", dueField);
        addRow(termsPanel, "", dueButton);
        addRow(termsPanel, "Skonto %", discountField);
        addRow(termsPanel, "Skonto bis", discountDateField);
        addRow(termsPanel, "Preise", pricingCombo);
        addRow(termsPanel, "Versandart", shippingCombo);
        addRow(termsPanel, "MwSt. Versand", shippingRateCombo);
        // Added directly, not through addRow, so showShipping can later change this label's text.
        termsPanel.add(shippingLabel);
        termsPanel.add(shippingField);
        addRow(termsPanel, "Versanddatum", shippingDateField);
        addRow(termsPanel, "Sendungs-Nr.", trackingField);
        // Kept as a field so reload can hide it together with partialField for documents other
        // than docType 2.
        termsPanel.add(partialLabel);
        termsPanel.add(partialField);

        JPanel textsPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        textsPanel.add(textBlock("Text oben", text1Area, text1Button));
        textsPanel.add(textBlock("Text unten", text2Area, text2Button));
        textsPanel.add(textBlock("Individueller Text", customTextArea, null));
        // Only the two module areas are locked; customTextArea stays editable and is saved to
        // customText.
        text1Area.setEditable(false);
        text2Area.setEditable(false);
        text1Button.addActionListener(new TopTextModulesListener(this));
        text2Button.addActionListener(new BottomTextModulesListener(this));

        JPanel left = new JPanel(new BorderLayout(5, 5));
        left.add(termsPanel, BorderLayout.NORTH);
        left.add(textsPanel, BorderLayout.CENTER);
        add(left);

        totalsPane.setEditable(false);
        JButton recalcButton = new JButton("Neu berechnen");
        recalcButton.addActionListener(new RecalculateListener(this));
        JPanel right = new JPanel(new BorderLayout(5, 5));
        right.setBorder(BorderFactory.createTitledBorder("Summen"));
        right.add(new JScrollPane(totalsPane), BorderLayout.CENTER);
        right.add(recalcButton, BorderLayout.SOUTH);
        right.setPreferredSize(new Dimension(320, 300));
        add(right);

        // Registered last; JComboBox also fires these on selections made in code, which is why
        // both handlers check loading.
        shippingCombo.addActionListener(new ShippingChosenListener(this));
        pricingCombo.addActionListener(new PricingChangedListener(this));
    }

    // Relays der sechs Aktionen (ApplyDueDaysListener, TopTextModulesListener, BottomTextModulesListener, RecalculateListener, ShippingChosenListener, PricingChangedListener)
    static void onApplyDueDays(DocumentSidePanel panel, ActionEvent e) {
        panel.applyDueDays();
    }

    static void onTopTextModules(DocumentSidePanel panel, ActionEvent e) {
        // Mode 1 is passed for the top text and mode 2 for the bottom text; the area and button
        // tell the popup where to insert text and where to appear.
        panel.showTextModules(1, panel.text1Area, panel.text1Button);
    }

    static void onBottomTextModules(DocumentSidePanel panel, ActionEvent e) {
        panel.showTextModules(2, panel.text2Area, panel.text2Button);
    }

    static void onRecalculate(DocumentSidePanel panel, ActionEvent e) {
        panel.recalculate();
    }

    static void onShippingChosen(DocumentSidePanel panel, ActionEvent e) {
        panel.shippingChosen();
    }

    static void onPricingChanged(DocumentSidePanel panel, ActionEvent e) {
        // Pricing changes made by reload are ignored; only a user change triggers a recalculation.
        if (!panel.loading) {
            panel.recalculate();
        }
    }

    private static void addRow(JPanel panel, String label, JComponent field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /**
     * A null button gives a plain text block with no module button, as used for the individual
     * text.
     */
    private static JPanel textBlock(String title, JTextArea area, JButton button) {
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(new JScrollPane(area), BorderLayout.CENTER);
        if (button != null) {
            panel.add(button, BorderLayout.EAST);
        }
        return panel;
    }

    @Override
    protected String getTitle() {
        return "Konditionen\nund Summen";
    }

    @Override
    protected void initView() {
        // Filling the combos fires their listeners, so loading stays true until the end of this
        // method.
        loading = true;
        ComboBoxUtil.fill(ShippingUtils.getPaymentTypes(), paymentCombo);
        ArrayList<ComboBoxUtil> pricing = new ArrayList<>();
        // Id 0 means "follow the global setting"; its label shows the current global mode, so it
        // reflects the setting at the time the view is built.
        pricing.add(new ComboBoxUtil(0, "wie Einstellung (" + (InvoiceSettings.isNetInvoice() ? "netto" : "brutto") + ")"));
        pricing.add(new ComboBoxUtil(1, "Netto-Preise"));
        pricing.add(new ComboBoxUtil(2, "Brutto-Preise"));
        ComboBoxUtil.fill(pricing, pricingCombo);
        ComboBoxUtil.fill(ShippingUtils.getVatPercentages(), shippingRateCombo);
        ArrayList<Object> shippings = new ArrayList<>();
        shippings.add("keine Versandart");
        shippings.addAll(ShippingCost.listAll());
        shippingCombo.setModel(new javax.swing.DefaultComboBoxModel<>(shippings.toArray()));
        // All child components are enabled or disabled at once, depending on whether the record
        // may be written.
        Tools.files.ButtonFactory.setEnabledAll(this, isWritable());
        loading = false;
    }

    @Override
    protected void reload() {
        Document2 document = (Document2) getModel();
        loading = true;
        ComboBoxUtil.select(document.paymentTypeId, paymentCombo);
        dueField.setDate(document.paymentDue);
        discountField.setText(NumberFormatter.format(document.discountPercent, 0, 2));
        discountDateField.setDate(document.discountDate);
        ComboBoxUtil.select(document.netInvoice, pricingCombo);
        // Starts on the placeholder, then scans the ShippingCost entries; if several share the id
        // the last one wins, and no match leaves "keine Versandart".
        shippingCombo.setSelectedIndex(0);
        for (int i = 1; i < shippingCombo.getItemCount(); i++) {
            if (((ShippingCost) shippingCombo.getItemAt(i)).id == document.shippingId) {
                shippingCombo.setSelectedIndex(i);
            }
        }
        // && binds tighter than ||, so the default shipping rate is used when the rate is null, or
        // when it is zero and no shipping is set. Example: rate 0 with shippingId 5 goes through
        // findVatId(0) instead.
        int rateId = document.shippingTaxRate == null || document.shippingTaxRate.signum() == 0 && document.shippingId == 0
                ? InvoiceSettings.getShippingVatRate() : ShippingUtils.findVatId(document.shippingTaxRate);
        ComboBoxUtil.select(rateId, shippingRateCombo);
        shippingDateField.setDate(document.shippingDate);
        trackingField.setText(document.trackingNumber);
        text1Area.setText(moduleText(document.text1Id));
        text2Area.setText(moduleText(document.text2Id));
        customTextArea.setText(document.customText);
        // ein Abschlag hat keine eigenen Summen aus Positionen: sein Betrag wird eingegeben
        partialLabel.setVisible(document.docType == 2);
        partialField.setVisible(document.docType == 2);
        // The field shows the stored final amount, which for docType 2 is the entered partial
        // amount.
        partialField.setText(NumberFormatter.formatFixed(document.finalAmount, 2));
        // Cleared before the totals are shown, because the following calls set widget text only
        // and fire no combo listener.
        loading = false;
        showShipping(document);
        document.calculateTotals();
        showTotals(document);
    }

    private static String moduleText(int id) {
        TextModule module = TextModule.findById(id);
        return module == null ? null : module.text;
    }

    @Override
    protected void saveData() {
        Document2 document = (Document2) getModel();
        // Negative ids are clamped to 0 before they are stored.
        document.paymentTypeId = Math.max(0, ComboBoxUtil.getSelectedId(paymentCombo));
        document.paymentDue = dueField.getDate();
        document.discountPercent = NumberFormatter.parseDecimal(discountField, 2, true);
        document.discountDate = discountDateField.getDate();
        Object shipping = shippingCombo.getSelectedItem();
        document.shippingId = shipping instanceof ShippingCost ? ((ShippingCost) shipping).id : 0;
        BigDecimal rate = ShippingUtils.getVatRate(Math.max(0, ComboBoxUtil.getSelectedId(shippingRateCombo)));
        document.shippingTaxRate = rate == null ? BigDecimal.ZERO : rate;
        BigDecimal amount = NumberFormatter.parseDecimal(shippingField, 2, false);
        // die Versandkosten gelten netto oder brutto wie die Preise des Belegs
        if (document.isNetPricing()) {
            document.shippingNet = amount;
            document.shippingGross = ShippingUtils.addPercent(amount, document.shippingTaxRate);
        } else {
            document.shippingGross = amount;
            document.shippingNet = ShippingUtils.grossToNet(amount, document.shippingTaxRate);
        }
        // erst danach gilt die gewählte Preisart (das Versandfeld zeigt noch die bisherige)
        document.netInvoice = Math.max(0, ComboBoxUtil.getSelectedId(pricingCombo));
        document.shippingDate = shippingDateField.getDate();
        document.trackingNumber = trackingField.getText();
        document.customText = customTextArea.getText();
        // For a partial invoice the entered amount overwrites the final, gross and net totals.
        if (document.docType == 2) {
            savePartialAmount(document);
        }
    }

    /** Abschlag: Endbetrag und Brutto wie eingegeben, Netto im Verhältnis Netto/Brutto der Bezugsrechnung. */
    private void savePartialAmount(Document2 document) {
        BigDecimal amount = NumberFormatter.parseDecimal(partialField, 2, false);
        Document2 reference = Document2.findById(document.referenceId);
        document.finalAmount = amount;
        document.totalGross = amount;
        // Net is scaled by the reference invoice's net/gross ratio, rounded half-up to 2 places.
        // Example: 500.00 with reference net 1000.00 and gross 1190.00 gives 500 × 1000 / 1190 =
        // 420.17. If there is no reference or its gross is zero, net equals the amount.
        document.totalNet = reference == null || reference.totalGross.signum() == 0 ? amount
                : amount.multiply(reference.totalNet).divide(reference.totalGross, 2, java.math.RoundingMode.HALF_UP);
    }

    /** Übernimmt die Eingaben und berechnet die Summen des Belegs neu (z.B. nach einem Empfängerwechsel). */
    public void recalculate() {
        Document2 document = (Document2) getModel();
        // Does nothing without a model or during loading, so selections made by reload cannot
        // write half-loaded widgets back.
        if (document == null || loading) {
            return;
        }
        // saveData must come first so calculateTotals sees the current inputs. showShipping then
        // rewrites the field in the possibly new pricing mode, which matches the order in
        // saveData.
        saveData();
        showShipping(document);
        document.calculateTotals();
        showTotals(document);
    }

    /** Gewählte Versandart: deren Bruttobetrag und Steuersatz übernehmen. */
    private void shippingChosen() {
        Object shipping = shippingCombo.getSelectedItem();
        // The loading check sits after reading the selection, so any programmatic selection during
        // reload returns here without touching the field.
        if (loading) {
            return;
        }
        if (!(shipping instanceof ShippingCost)) {
            // The placeholder means no shipping: the field is set to 0.00 and the totals are
            // recomputed.
            shippingField.setText(NumberFormatter.formatFixed(BigDecimal.ZERO, 2));
            recalculate();
            return;
        }
        ShippingCost cost = (ShippingCost) shipping;
        Document2 document = (Document2) getModel();
        // The rate is selected first, so the saveData call inside recalculate reads this cost's
        // rate together with the amount set below.
        ComboBoxUtil.select(cost.taxRateId, shippingRateCombo);
        BigDecimal rate = ShippingUtils.getVatRate(cost.taxRateId);
        BigDecimal gross = cost.gross == null ? BigDecimal.ZERO : cost.gross;
        // The field receives the cost's gross, or its net equivalent under net pricing, so
        // saveData reads it back in the same mode.
        shippingField.setText(NumberFormatter.formatFixed(
                document.isNetPricing() ? ShippingUtils.grossToNet(gross, rate) : gross, 2));
        recalculate();
    }

    private void showShipping(Document2 document) {
        shippingLabel.setText("Versand " + (document.isNetPricing() ? "netto" : "brutto"));
        shippingField.setText(NumberFormatter.formatFixed(document.getShippingAmount(), 2));
    }

    /** Zahlungsziel = Belegdatum + Zahlungsfrist aus den Einstellungen. */
    private void applyDueDays() {
        Document2 document = (Document2) getModel();
        // The clone keeps the document date unchanged; without a date, today is used. Only the
        // field is set; document.paymentDue changes on the next saveData.
        Calendar due = (Calendar) (document.date != null ? document.date : Calendar.getInstance()).clone();
        due.add(Calendar.DATE, InvoiceSettings.getDueDays());
        dueField.setDate(due);
    }

    private void showTextModules(int mode, JTextArea area, JButton button) {
        // A null menu means nothing is shown; otherwise the popup opens directly below the button.
        JPopupMenu menu = TextModule.createPopupMenu((Document2) getModel(), mode, area, true);
        if (menu != null) {
            menu.show(button, 0, button.getHeight());
        }
    }

    private void showTotals(Document2 document) {
        // Builds rows in a fixed order: net, tax rows, alt-tax rows, shipping share, gross,
        // reminder fee, discount, final amount and weight.
        StringBuilder html = new StringBuilder("<html><body><table width='100%'>");
        row(html, "Netto", document.totalNet, false);
        for (Object o : document.getTaxRows()) {
            Amounts tax = (Amounts) o;
            // Tax rows whose rate (sum) is null or zero are skipped. A shown row labels the rate
            // and its net base, and shows the margin as the amount.
            if (tax.sum != null && tax.sum.signum() != 0) {
                row(html, "MwSt. " + NumberFormatter.format(tax.sum, 0, 2) + " % auf "
                        + NumberFormatter.formatFixed(tax.net, 2), tax.margin, false);
            }
        }
        // Alt-tax rows have no zero filter and are always listed.
        for (Object o : document.getAltTaxRows()) {
            Amounts tax = (Amounts) o;
            row(html, "Altteilsteuer " + NumberFormatter.format(tax.sum, 0, 2) + " %", tax.margin, false);
        }
        if (document.hasShipping()) {
            row(html, "davon Versand brutto", document.shippingGross, false);
        }
        row(html, "Brutto", document.totalGross, true);
        if (document.reminderFee != null && document.reminderFee.signum() != 0) {
            row(html, "Mahngebühren", document.reminderFee, false);
        }
        if (document.getDiscountAmount() != null && document.getDiscountAmount().signum() != 0) {
            // The discount is shown as a negative amount and marked when discountUsed is set.
            row(html, "Skonto " + NumberFormatter.format(document.discountPercent, 0, 2) + " %"
                    + (document.discountUsed ? " (genutzt)" : ""), document.getDiscountAmount().negate(), false);
        }
        row(html, "Endbetrag", document.finalAmount, true);
        if (document.weight != null && document.weight.signum() != 0) {
            // Weight is printed with up to three decimals and only when it is non-zero.
            html.append("<tr><td>Gewicht</td><td align='right'>").append(NumberFormatter.format(document.weight, 0, 3))
                    .append(" kg</td></tr>");
        }
        totalsPane.setText(html.append("</table></body></html>").toString());
    }

    private static void row(StringBuilder html, String label, BigDecimal amount, boolean bold) {
        // A null amount is shown as zero currency instead of failing; bold applies to both the
        // label and the value cell.
        String value = NumberFormatter.formatCurrency(amount == null ? BigDecimal.ZERO : amount);
        html.append("<tr><td>").append(bold ? "<b>" + label + "</b>" : label).append("</td><td align='right'>")
                .append(bold ? "<b>" + value + "</b>" : value).append("</td></tr>");
    }
}
