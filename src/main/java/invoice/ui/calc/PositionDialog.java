/*
 * Edits one line of a billing document: the constructor keeps the document and the item, load
 * copies the item into Swing fields, and save writes the fields back and may change stock.
 * Choosing an article, by search or by editing, goes through setArticle, which refills variants,
 * stock, purchase price, weight and prices. The article field is the shared current choice that
 * the handlers and save read. Prices appear net or gross as invoice.isNetPricing decides; save
 * stores the typed side and derives the other. save relies on load having run, since only load
 * replaces a null item.
 */
package invoice.ui.calc;

import Layouts.FormularLayout;

import Tools.dialogs.BaseForm;
import Tools.files.ButtonFactory;
import Tools.files.NumberFormatter;
import Tools.swing.PriceCalc;

import app.article.ArticleEditDialog;
import app.article.ArticleExtraPanel;
import app.model.Article;
import app.model.ArticlePrice;
import app.model.ArticleVariant;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.actions.AppActions;
import Tools.gui.forms.DialogLauncher;

import invoice.ui.ArticleSearchForm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

import system.tools.TC;
import system.tools.TMath;
import system.tools.TString;

/**
 * Dialog form for one invoice position; BaseForm calls back into getTitle, load, save and
 * getFormType, and the Swing handlers below keep the price, tax, stock and variant fields in step.
 */
public final class PositionDialog extends BaseForm {

    /**
     * Position being edited; it may be null until load swaps in a fresh InvoiceItem, and save
     * writes into this same object before persisting it.
     */
    private InvoiceItem item;
    /**
     * Currently chosen article, or null while none is picked; setArticle is the only method here
     * that assigns it, and save refuses to store the position while it is null.
     */
    Article article;

    // Sonstige Felder
    Document2 invoice;
    /**
     * Price arithmetic helper; it only knows the eight price fields after load calls bindFields,
     * so its recalc methods are meant to run after load.
     */
    InvoiceCalcPanel calcPanel = new InvoiceCalcPanel();

    /**
     * initComponents runs first so every component exists before load or any handler touches it;
     * the document and item are only stored here, not shown yet.
     */
    public PositionDialog(Document2 invoice, InvoiceItem item) {
        initComponents();
        this.invoice = invoice;
        this.item = item;
    }

    @Override
    protected final String getTitle() {
        return "Position bearbeiten";
    }

    /**
     * Copies the form into item and persists it, returning false without saving when no article is
     * chosen. The steps run in order: identity and variant, quantity and tax, prices for both net
     * and gross, sort order for new items, stock changes, then item.save().
     */
    @Override
    protected final boolean save() {
        {
            // Links the position to its document on every save, so a new item gets its document id
            // here.
            item.documentId = invoice.id;
            if (article == null) {
                return false;
            }
            // An article built but not yet stored (id of zero or less) is saved first so that
            // item.articleId below gets a real id.
            if (article.id <= 0) {
                article.save();
            }
            item.articleId = article.id;
            item.unitId = article.unitId;
            item.additionalText = paneNote.getText();
            // A null variant, as when the article has no variants, is stored as id 0.
            ArticleVariant av = getSelectedVariant();
            if (av == null) {
                item.variantId = 0;
            } else {
                item.variantId = getSelectedVariant().id;
            }
            // Quantity is parsed with two decimals; the tax rate and weight below use -1 instead,
            // so they keep the scale the text gives.
            item.quantity = (TC.toBigDecimal(fieldQuantity.getText(), 2, false));
            if (checkNoTax.isSelected()) {
                // With the no-VAT box ticked the rate is forced to zero whatever the rate field
                // says, so the net/gross pairs below end up equal.
                item.vatRate = (new BigDecimal(0));
            } else {
                item.vatRate = (TC.toBigDecimal(fieldTaxRate.getText(), -1, false));
            }
            item.isOldPart = checkScrapTax.isSelected();

            // Weight is parsed with the last flag set to true, unlike the price and quantity
            // fields.
            item.weight = (TC.toBigDecimal(fieldWeight.getText(), -1, true));
            // Preise - je nach Rechnungsmodus Netto / Brutto
            if (invoice.isNetPricing()) {
                item.listPriceNet = (TC.toBigDecimal(fieldListPrice.getText(), 2, false));
                item.netUnitPrice = (TC.toBigDecimal(fieldSalePrice.getText(), 2, false));
                item.netTotal = (TC.toBigDecimal(fieldSaleTotal.getText(), 2, false));

                // In net mode the three typed values are net; the gross values are built from them
                // with the item's VAT rate, so a rate of zero leaves both sides the same.
                item.listPriceGross = (ShippingUtils.addPercent(item.listPriceNet, item.vatRate));
                item.grossUnitPrice = (ShippingUtils.addPercent(item.netUnitPrice, item.vatRate));
                item.grossTotal = (ShippingUtils.addPercent(item.netTotal, item.vatRate));
            } else {
                item.listPriceGross = (TC.toBigDecimal(fieldListPrice.getText(), 2, false));
                item.grossUnitPrice = (TC.toBigDecimal(fieldSalePrice.getText(), 2, false));
                item.grossTotal = (TC.toBigDecimal(fieldSaleTotal.getText(), 2, false));

                // In gross mode the typed values are gross, and the net values are taken back out
                // with the same rate.
                item.listPriceNet = (ShippingUtils.grossToNet(item.listPriceGross, item.vatRate));
                item.netUnitPrice = (ShippingUtils.grossToNet(item.grossUnitPrice, item.vatRate));
                item.netTotal = (ShippingUtils.grossToNet(item.grossTotal, item.vatRate));
            }
        }
        // A new position (id zero or less) gets the fixed sort order 1000 before its first save.
        if (item.id <= 0) {
            item.sortOrder = 1000;
        }
        // ---- Bestand verändern? ----
        if (item.id <= 0) {
            // Neue Position
            if (checkAdjustStock.isSelected()) {
                // For a new position stock moves only when the user left checkAdjustStock ticked;
                // setArticle preselects it from the document type and whether the article keeps
                // stock.
                item.adjustStock(true);
            }
        } else {
            // Edited positions can change stock only in documents of type 1 or 3; for other types
            // an edit never touches stock.
            if (invoice.docType == 1 || invoice.docType == 3) {
                // The stored state is read here, before item.save() below overwrites it, so the
                // old article, variant and quantity can be compared with the new ones.
                InvoiceItem itemBefore = InvoiceItem.findById(item.id);
                if (itemBefore.articleId != item.articleId
                        || itemBefore.variantId != item.variantId
                        || itemBefore.quantity.compareTo(item.quantity) != 0) {
                    // Artikel, Artikelvariante und/oder Menge wurden geändert.
                    if (itemBefore.getArticle().stock != null
                            || item.getArticle().stock != null) {
                        StringBuilder mb = new StringBuilder();
                        mb.append("Artikel, Artikelvariante und/oder Menge dieser Position wurde nachträglich geändert.").append("\n");
                        mb.append("\n");
                        mb.append("Vorher:").append("\n");
                        mb.append(itemBefore.formatQuantity()).append(" ").append(itemBefore.getArticle().toString());
                        if (itemBefore.variantId > 0) {
                            mb.append("\n").append(itemBefore.getArticle().getVariantName()).append("\n");
                        }
                        mb.append("\n\n");
                        mb.append("Jetzt:").append("\n");
                        mb.append(item.formatQuantity()).append(" ").append(item.getArticle().toString());
                        if (item.variantId > 0) {
                            mb.append("\n").append(item.getArticle().getVariantName()).append("\n");
                        }
                        mb.append("\n\n");
                        mb.append("Wie soll der Bestand verändert werden?");
                        // Asks how to move stock. Per the choice text, index 0 raises the old
                        // stock and lowers the new one, index 1 only lowers the new one, and index
                        // 2 or any other return value changes nothing.
                        int choice = AppActions.showChoiceDialog("Bestandsänderung", mb.toString(),
                                "alten erhöhen und neuen reduzieren\n"
                                + "nur neuen reduzieren\n"
                                + "nichts verändern", 0, false);
                        // The old position's stock is reversed only for choice 0; choices 0 and 1
                        // both book the new position below.
                        if (choice == 0) {
                            // itemBefore erhöhen
                            itemBefore.adjustStock(false);
                        }
                        if (choice == 0 || choice == 1) {
                            // item reduzieren
                            item.adjustStock(true);
                        }
                    }
                }
            }
        }
        // Saved after any stock adjustment, so stock calls see the position as it was typed,
        // before it is stored.
        item.save();
        return true;
    }

    /**
     * Fixed form type reported to BaseForm for this dialog.
     */
    @Override
    protected final int getFormType() {
        return 8;
    }

    /**
     * Fills the dialog from item. The order matters: setArticle and the variant selection call
     * updatePrices, which writes list price, sale price and tax fields from the article. The
     * stored item values are written only after that, so an existing position shows what was
     * saved, not the article's current prices.
     */
    @Override
    protected final void load() {
        // The button that works out a price including the scrap-part tax is only shown for gross
        // documents.
        this.btnCalcGross.setVisible(!invoice.isNetPricing());

        ButtonFactory.applyFocusListeners(this);
        // Preis-basierte Felder der Berechnungsklasse zuweisen
        calcPanel.bindFields(fieldQuantity, fieldSalePrice, fieldSaleTotal,
                fieldListPrice, fieldTotal, fieldDiscountPercent, fieldDiscount, fieldDiscountedTotal);
        String title = "";
        if (invoice.isNetPricing()) {
            title += "Netto";
        } else {
            title += "Brutto";
        }
        ButtonFactory.setPanelTitle(this.panelPrices, "Preise (" + title + ")");

        // A null item means a new position; from here on item is never null, which save depends
        // on.
        if (item == null) {
            item = new InvoiceItem();
        }
        // Only new positions get the standard VAT rate; an existing item keeps its stored rate,
        // even zero.
        if (item.id <= 0) {
            // Neue Position - Standard-Steuer ermitteln.
            item.vatRate = (ShippingUtils.getVatRate(InvoiceSettings.getStandardVatRate()));
        }
        //--- Positionsdaten anzeigen
        setArticle(item.getArticle());
        // artikelunabhängige Angaben
        
        fillVariants();
        // fillVariants again builds a new model whose first variant is selected by default; if no
        // variant matches item.variantId, for example 0, that first variant stays selected. A
        // changed selection can fire the combo's action listener and so updatePrices, which the
        // field writes below then override.
        selectVariantById(item.variantId);
        paneNote.setText(item.additionalText);
        fieldQuantity.setText(TC.toString(item.quantity, -1));
        fieldWeight.setText(TC.toString(item.weight, -1));
        fieldTaxRate.setText(TC.toString(item.vatRate, -1));
        // A stored rate of zero shows as ticked no-VAT with the rate field disabled, matching how
        // save turns a ticked box into rate zero.
        checkNoTax.setSelected(item.vatRate.signum() == 0);
        fieldTaxRate.setEnabled(!checkNoTax.isSelected());
        checkScrapTax.setSelected(item.isOldPart);
        // The gross-price button follows the stored scrap-tax flag on load; later clicks on the
        // checkbox also take the no-VAT box into account.
        btnCalcGross.setEnabled(item.isOldPart);

        // artikelabhängige Angaben; ohne Listenpreis gilt der Verkaufspreis (kein Rabatt)
        if (TMath.isZero(item.listPriceNet, true) && TMath.isZero(item.listPriceGross, true)) {
            item.listPriceNet = item.netUnitPrice;
            item.listPriceGross = item.grossUnitPrice;
        }
        if (invoice.isNetPricing()) {
            fieldListPrice.setText(TC.toString(item.listPriceNet, 2));
            fieldSalePrice.setText(TC.toString(item.netUnitPrice, 2));
            fieldSaleTotal.setText(TC.toString(item.netTotal, 2));

            // The list-price total is quantity times unit list price, for example 3 × 10.00 =
            // 30.00, shown with two decimals.
            fieldTotal.setText(TC.toString(item.quantity.multiply(item.listPriceNet), 2)); // listPriceTotal
            fieldListPrice.setText(TC.toString(item.listPriceNet, 2));
        } else {
            fieldListPrice.setText(TC.toString(item.listPriceGross, 2));
            fieldSalePrice.setText(TC.toString(item.grossUnitPrice, 2));
            fieldSaleTotal.setText(TC.toString(item.grossTotal, 2));

            fieldTotal.setText(TC.toString(item.quantity.multiply(item.listPriceGross), 2)); // listPriceTotal
            fieldListPrice.setText(TC.toString(item.listPriceGross, 2));
        }
        // With all price fields filled, the discount fields are derived from the list and sale
        // values; this runs last so it sees the stored prices.
        calcPanel.recalcDiscount();
    }

    /**
     * Makes the given article current and refreshes every article-based field. With null the main
     * panel and variant combo are disabled and the remaining fields keep their previous text.
     */
    private void setArticle(Article article) {
        this.article = article;
        boolean enabled = (article != null);
        // Enables or disables the whole lower panel together; the details panel with the search
        // and enter buttons stays usable, so an article can still be chosen.
        ButtonFactory.setEnabledAll(panelMain, enabled);
        // panelDetails bleibt immer aktiv
        paneNote.setEnabled(enabled);
        comboVariant.setEnabled(enabled);
        if (article == null) {
            return;
        }

        // Artikeldaten: Beschreibung
        article.buildInfoText(paneDescription);

        labelUnit.setText(article.getUnitLabel(true));
        // Varianten füllen
        fillVariants();
        // The stock of the whole article is shown first; updateDescription then replaces it with
        // the selected variant's stock when a variant exists.
        fieldStock.setText(article.formatStock(null));
        fieldPurchasePrice.setText(TC.toString(article.purchasePrice, 2));
        // Bestand der gewählten Variante
        updateDescription();
        // Gewicht
        updateWeight();
        // Preise 
        updatePrices();

        // checkAdjustStock: nur bei Belegart 1 oder 3 vorbelegen
        boolean adjustStock = (invoice.docType == 1
                || invoice.docType == 3)
                && (article.stock != null);
        // Preselected only for document types 1 or 3 with a stock-keeping article, and disabled
        // whenever the article has no stock, so save cannot move stock for it on a new position.
        checkAdjustStock.setSelected(adjustStock);
        checkAdjustStock.setEnabled(article.stock != null);

        // Alternative Kundenpreise
        DefaultListModel lm = new DefaultListModel();
        // Price entries for this contact and article; a null or empty result hides the list.
        ArrayList<ArticlePrice> customerDiscounts = ArticlePrice.listPrices(invoice.contactId, article);
        if (customerDiscounts == null || customerDiscounts.isEmpty()) {
            this.listCustomerDiscounts.setVisible(false);
        } else {
            this.listCustomerDiscounts.setVisible(true);
            for (ArticlePrice cd : customerDiscounts) {
                lm.addElement(cd);
            }
        }
        // A new model is set in every case, so entries from a previously chosen article never
        // remain.
        this.listCustomerDiscounts.setModel(lm);
    }

    /**
     * Rebuilds the variant list from the database for the current article; without an article the
     * combo gets an empty model. DefaultComboBoxModel selects the first element added, so after
     * this the first variant, if any, is the current selection.
     */
    private void fillVariants() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (article != null) {
            ArrayList<ArticleVariant> variants = ArticleVariant.listByArticle(article.id);
            for (ArticleVariant av : variants) {
                model.addElement(av);
            }
        }
        this.comboVariant.setModel(model);
    }

    /**
     * Returns the combo's selection only when it is an ArticleVariant, so an empty combo or any
     * other entry yields null.
     */
    private ArticleVariant getSelectedVariant() {
        Object variant = comboVariant.getSelectedItem();
        if (variant instanceof ArticleVariant) {
            return (ArticleVariant) variant;
        }
        return null;
    }

    /**
     * Selects the variant with the given id; if the model is not a DefaultComboBoxModel or no
     * entry matches, the current selection is left as it is.
     */
    private void selectVariantById(int variantId) {
        ComboBoxModel model = comboVariant.getModel();
        if (!(model instanceof DefaultComboBoxModel)) {
            return;
        }
        DefaultComboBoxModel dm = (DefaultComboBoxModel) model;
        for (int i = 0; i < dm.getSize(); i++) {
            Object o = dm.getElementAt(i);
            if (!(o instanceof ArticleVariant)) {
                continue;
            }
            ArticleVariant av = (ArticleVariant) o;
            if (av.id == variantId) {
                comboVariant.setSelectedItem(o);
                return;
            }
        }
    }

    /**
     * Bestand der gewählten Variante anzeigen.
     */
    final void updateDescription() {
        // A variant can only be selected when fillVariants ran with a non-null article, so article
        // is set whenever this passes the null check.
        ArticleVariant variant = getSelectedVariant();
        if (variant == null) {
            return;
        }
        fieldStock.setText(article.formatStock(variant));
    }

    /**
     * Resets list and sale price to the article's price for the selected variant, in the
     * document's net or gross mode, and the tax fields to the article's rate. The no-VAT box
     * follows invoice.hasContactFlag, so any manual choice there is replaced each time this runs.
     */
    final void updatePrices() {
        // ohne Artikel mit einem leeren Artikel rechnen
        Article current = article;
        if (current == null) {
            // An empty Article stands in for the calculation when nothing is chosen, so the price
            // and rate fields still get values.
            current = new Article();
        }
        // List and sale price get the same value, so the discount recalculated below starts at
        // zero.
        BigDecimal price = current.calculatePrice(getSelectedVariant(), invoice.isNetPricing());
        fieldListPrice.setText(TC.toString(price, 2));
        fieldSalePrice.setText(TC.toString(price, 2));
        // Steuersatz
        this.checkNoTax.setSelected(invoice.hasContactFlag());
        fieldTaxRate.setEnabled(!invoice.hasContactFlag());
        fieldTaxRate.setText(TC.toString(ShippingUtils.getVatRate(current.taxRateId), -1));

        calcPanel.recalcAll();
    }

    /**
     * Runs on every key release in the quantity field and from setArticle; without an article the
     * weight text is left untouched.
     */
    final void updateWeight() {
        if (article == null) {
            return;
        }
        // Parsed from the field with its flag set to true.
        BigDecimal quantity = NumberFormatter.parseDecimal(this.fieldQuantity, -1, true);

        BigDecimal weight = article.priceFor(quantity);
        fieldWeight.setText(TC.toString(weight, -1));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelMain = new javax.swing.JPanel();
        panelPrices = new javax.swing.JPanel();
        labelUnitPrice = new javax.swing.JLabel();
        labelListPrice = new javax.swing.JLabel();
        labelPercent = new javax.swing.JLabel();
        fieldSalePrice = new javax.swing.JTextField();
        fieldListPrice = new javax.swing.JTextField();
        fieldDiscountPercent = new javax.swing.JTextField();
        fieldTotal = new javax.swing.JTextField();
        fieldDiscountedTotal = new javax.swing.JTextField();
        fieldSaleTotal = new javax.swing.JTextField();
        labelTotal = new javax.swing.JLabel();
        fieldDiscount = new javax.swing.JTextField();
        labelSalePrice = new javax.swing.JLabel();
        labelDiscount = new javax.swing.JLabel();
        separatorPrices = new javax.swing.JSeparator();
        panelTax = new javax.swing.JPanel();
        labelTaxRate = new javax.swing.JLabel();
        fieldTaxRate = new javax.swing.JTextField();
        checkNoTax = new javax.swing.JCheckBox();
        checkScrapTax = new javax.swing.JCheckBox();
        btnCalcGross = new javax.swing.JButton();
        panelWeight = new javax.swing.JPanel();
        labelWeightUnit = new javax.swing.JLabel();
        fieldWeight = new javax.swing.JTextField();
        panelQuantity = new javax.swing.JPanel();
        labelUnit = new javax.swing.JLabel();
        fieldQuantity = new javax.swing.JTextField();
        checkAdjustStock = new javax.swing.JCheckBox();
        scrollCustomerGroups = new javax.swing.JScrollPane();
        listCustomerDiscounts = new javax.swing.JList();
        panelDetails = new javax.swing.JPanel();
        panelDescription = new javax.swing.JPanel();
        scrollDescription = new javax.swing.JScrollPane();
        paneDescription = new javax.swing.JTextPane();
        panelItemButtons = new javax.swing.JPanel();
        btnSearchItem = new javax.swing.JButton();
        btnEnterItem = new javax.swing.JButton();
        panelVariant = new javax.swing.JPanel();
        labelVariant = new javax.swing.JLabel();
        comboVariant = new javax.swing.JComboBox();
        labelStock = new javax.swing.JLabel();
        fieldStock = new javax.swing.JTextField();
        labelPurchasePrice = new javax.swing.JLabel();
        fieldPurchasePrice = new javax.swing.JTextField();
        panelNote = new javax.swing.JPanel();
        scrollNote = new javax.swing.JScrollPane();
        paneNote = new javax.swing.JTextPane();
        labelNote = new javax.swing.JLabel();

        // The dialog uses a BorderLayout: article details fill the centre and the fixed-position
        // editing panel sits at the bottom.
        setLayout(new java.awt.BorderLayout());

        panelMain.setPreferredSize(new java.awt.Dimension(460, 378));
        panelMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrices.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preise", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        panelPrices.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelUnitPrice.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelUnitPrice.setText("Einzel");
        panelPrices.add(labelUnitPrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, 30));

        labelListPrice.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelListPrice.setText("Listenpreis");
        panelPrices.add(labelListPrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 30, -1, 30));

        labelPercent.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelPercent.setText("%");
        panelPrices.add(labelPercent, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 110, -1, 30));

        fieldSalePrice.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldSalePrice.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldSalePrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 60, 70, -1));

        fieldListPrice.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldListPrice.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldListPrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 60, 70, -1));

        fieldDiscountPercent.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldDiscountPercent.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldDiscountPercent, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 110, 70, -1));

        fieldTotal.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldTotal.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 170, 70, -1));

        fieldDiscountedTotal.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldDiscountedTotal.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldDiscountedTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 170, 70, -1));

        fieldSaleTotal.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldSaleTotal.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldSaleTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 170, 70, -1));

        labelTotal.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelTotal.setText("Gesamt");
        panelPrices.add(labelTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 170, -1, 30));

        fieldDiscount.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldDiscount.setPreferredSize(new java.awt.Dimension(120, 30));
        panelPrices.add(fieldDiscount, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 60, 70, -1));

        labelSalePrice.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelSalePrice.setText("Verkaufspreis");
        panelPrices.add(labelSalePrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 30, -1, 30));

        labelDiscount.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelDiscount.setText("Rabatt");
        panelPrices.add(labelDiscount, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 30, -1, 30));
        panelPrices.add(separatorPrices, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 148, 370, -1));

        panelMain.add(panelPrices, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, 410, 240));

        panelTax.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Steuer", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        panelTax.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelTaxRate.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelTaxRate.setText("MwSt.-Satz (%)");
        panelTax.add(labelTaxRate, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 60, -1, -1));

        fieldTaxRate.setFont(new java.awt.Font("Tahoma", 1, 13));
        fieldTaxRate.setPreferredSize(new java.awt.Dimension(130, 30));
        panelTax.add(fieldTaxRate, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 50, 70, 30));

        checkNoTax.setFont(new java.awt.Font("Tahoma", 1, 12));
        checkNoTax.setText("keine MwSt.");
        checkNoTax.addActionListener(new NoTaxListener(this));
        panelTax.add(checkNoTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        checkScrapTax.setFont(new java.awt.Font("Tahoma", 1, 12));
        checkScrapTax.setText("+ Altteile-Steuer");
        checkScrapTax.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkScrapTaxActionPerformed(evt);
            }
        });
        panelTax.add(checkScrapTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 100, -1, -1));

        btnCalcGross.setText("<html>Preis inkl. Altteile-<br>steuer berechnen</html>");
        btnCalcGross.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCalcGrossActionPerformed(evt);
            }
        });
        panelTax.add(btnCalcGross, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 140, 170, -1));

        panelMain.add(panelTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 140, 240, 180));

        panelWeight.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Gewicht", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        panelWeight.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelWeightUnit.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelWeightUnit.setText("kg");
        panelWeight.add(labelWeightUnit, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, -1, -1));

        fieldWeight.setFont(new java.awt.Font("Tahoma", 0, 12));
        fieldWeight.setPreferredSize(new java.awt.Dimension(130, 30));
        panelWeight.add(fieldWeight, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, 70, -1));

        panelMain.add(panelWeight, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 20, 150, 70));

        panelQuantity.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Menge", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        panelQuantity.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelUnit.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelUnit.setText("Einheit");
        panelQuantity.add(labelUnit, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, -1, -1));

        fieldQuantity.setFont(new java.awt.Font("Tahoma", 1, 13));
        // Start value before load replaces it with the item's quantity.
        fieldQuantity.setText("1");
        fieldQuantity.setPreferredSize(new java.awt.Dimension(120, 30));
        // Each released key recomputes the weight from the current quantity text.
        fieldQuantity.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                fieldQuantityKeyReleased(evt);
            }
        });
        panelQuantity.add(fieldQuantity, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, 70, -1));

        checkAdjustStock.setFont(new java.awt.Font("Tahoma", 1, 12));
        checkAdjustStock.setText("Warenbestand anpassen");
        panelQuantity.add(checkAdjustStock, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 30, -1, -1));

        panelMain.add(panelQuantity, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 400, 70));

        scrollCustomerGroups.setOpaque(false);

        listCustomerDiscounts.setBorder(javax.swing.BorderFactory.createTitledBorder("Kundengruppen-Rabatt möglich:"));
        listCustomerDiscounts.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listCustomerDiscountsValueChanged(evt);
            }
        });
        scrollCustomerGroups.setViewportView(listCustomerDiscounts);

        panelMain.add(scrollCustomerGroups, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 10, 260, 80));

        // panelMain holds every control that setArticle enables or disables at once.
        add(panelMain, java.awt.BorderLayout.SOUTH);

        panelDetails.setPreferredSize(new java.awt.Dimension(636, 159));
        panelDetails.setLayout(new java.awt.GridLayout(1, 0));

        panelDescription.setLayout(new java.awt.BorderLayout());

        paneDescription.setEditable(false);
        paneDescription.setContentType("text/html");
        scrollDescription.setViewportView(paneDescription);

        panelDescription.add(scrollDescription, java.awt.BorderLayout.CENTER);

        panelItemButtons.setLayout(new java.awt.GridLayout(1, 0));

        btnSearchItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/suchen.png"))); // NOI18N
        btnSearchItem.setText("<html>Artikel- /<br>Leistungsverzeichnis</html>");
        btnSearchItem.addActionListener(new SearchArticleListener(this));
        panelItemButtons.add(btnSearchItem);

        btnEnterItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/umbenennen.png"))); // NOI18N
        btnEnterItem.setText("<html>Artikel- /<br>Leistung eingeben</html>");
        btnEnterItem.addActionListener(new EnterArticleListener(this));
        panelItemButtons.add(btnEnterItem);

        panelDescription.add(panelItemButtons, java.awt.BorderLayout.PAGE_START);

        panelDetails.add(panelDescription);

        panelVariant.setLayout(new FormularLayout());

        labelVariant.setText("Variante");
        panelVariant.add(labelVariant);

        comboVariant.addActionListener(new VariantChosenListener(this));
        panelVariant.add(comboVariant);

        labelStock.setText("Bestand");
        panelVariant.add(labelStock);

        fieldStock.setEditable(false);
        fieldStock.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        panelVariant.add(fieldStock);

        labelPurchasePrice.setText("Einkaufspreis");
        panelVariant.add(labelPurchasePrice);

        fieldPurchasePrice.setEditable(false);
        fieldPurchasePrice.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        panelVariant.add(fieldPurchasePrice);

        panelDetails.add(panelVariant);

        panelNote.setLayout(new java.awt.BorderLayout());

        scrollNote.setViewportView(paneNote);

        panelNote.add(scrollNote, java.awt.BorderLayout.CENTER);

        labelNote.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelNote.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelNote.setText("Zusatz-Text zur Position");
        panelNote.add(labelNote, java.awt.BorderLayout.PAGE_START);

        panelDetails.add(panelNote);

        // panelDetails stays enabled whatever setArticle does, keeping both article buttons and
        // the note reachable.
        add(panelDetails, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Relays (NoTaxListener, SearchArticleListener, EnterArticleListener, VariantChosenListener)
    static void handleNoTax(PositionDialog dialog, java.awt.event.ActionEvent evt) {
        // Package-private entry points that forward to the private handlers; the listener objects
        // built in initComponents get the dialog through their constructors.
        dialog.checkNoTaxActionPerformed(evt);
    }

    static void handleSearchArticle(PositionDialog dialog, java.awt.event.ActionEvent evt) {
        dialog.btnSearchItemActionPerformed(evt);
    }

    static void handleEnterArticle(PositionDialog dialog, java.awt.event.ActionEvent evt) {
        dialog.btnEnterItemActionPerformed(evt);
    }

    static void handleVariantChosen(PositionDialog dialog, java.awt.event.ActionEvent evt) {
        dialog.comboVariantActionPerformed(evt);
    }

	/**
	 * Clearing the customer price selection first keeps a discount row from looking applied after
	 * the variant's price has replaced the sale price; updateDescription then shows the variant's
	 * stock and updatePrices resets prices.
	 */
	private void comboVariantActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comboVariantActionPerformed
            listCustomerDiscounts.clearSelection();
            updateDescription();
            updatePrices();
	}//GEN-LAST:event_comboVariantActionPerformed

	private void fieldQuantityKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_fieldQuantityKeyReleased
            updateWeight();
	}//GEN-LAST:event_fieldQuantityKeyReleased

	/**
	 * Applies a chosen customer price to the sale price. A cleared selection, as after a variant
	 * change, reads null and returns early without touching prices.
	 */
	private void listCustomerDiscountsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_listCustomerDiscountsValueChanged
            if (article == null) {
                return;
            }
            Object o = listCustomerDiscounts.getSelectedValue();
            if (!(o instanceof ArticlePrice)) {
                return;
            }
            ArticlePrice customerDiscount = (ArticlePrice) o;
            // A null selection casts to null, so the price is then computed without a variant.
            ArticleVariant variant = (ArticleVariant) comboVariant.getSelectedItem();
            BigDecimal price = article.priceAfterDiscount(customerDiscount, variant);
            // Artikelpreis an den Netto-/Brutto-Modus des Belegs anpassen
            if (invoice.isNetPricing() && article.gross && !checkNoTax.isSelected()) {
                // The article price is converted only when its net/gross kind differs from the
                // document's and VAT applies: net documents get gross article prices taken back
                // out, gross documents get net prices raised. With no VAT, or matching kinds, the
                // price is used unchanged.
                price = ShippingUtils.grossToNet(price, NumberFormatter.parseDecimal(fieldTaxRate, -1, false));
            } else if (!invoice.isNetPricing() && !article.gross && !checkNoTax.isSelected()) {
                price = ShippingUtils.addPercent(price, NumberFormatter.parseDecimal(fieldTaxRate, -1, false));
            }
            this.fieldSalePrice.setText(TC.toString(price, 2));
            // Only the sale price changed, so the totals are recalculated first and the discount
            // after them, leaving the list price as it was.
            calcPanel.recalcTotals();
            calcPanel.recalcDiscount();
	}//GEN-LAST:event_listCustomerDiscountsValueChanged

	/**
	 * A null result, when the search is left without a choice, keeps the current article.
	 */
	private void btnSearchItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSearchItemActionPerformed
            Article selected = ArticleSearchForm.selectArticle(invoice.contactId);
            if (selected != null) {
                setArticle(selected);
            }
	}//GEN-LAST:event_btnSearchItemActionPerformed

	/**
	 * Opens the article editor on the current stored article, or on a freshly created one when
	 * there is no stored article. An edit that is confirmed makes the edited article current.
	 */
	private void btnEnterItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEnterItemActionPerformed
            Article edited;
            int articleId;
            boolean isNew;
            if (article != null && article.id > 0) {
                edited = article;
                articleId = edited.id;
                isNew = false;
            } else {
                // neuen Artikel anlegen, damit er bearbeitet werden kann
                edited = new Article();
                // A new article is stored up front so it has an id for the editor; if save returns
                // zero or less, no editor is opened.
                articleId = edited.save();
                isNew = true;
            }
            if (articleId > 0) {
                // A false return ends the edit; a just-created article is deleted again so a
                // cancelled entry leaves no empty record, while an existing article is kept.
                if (!DialogLauncher.open(this, ArticleEditDialog.class, edited, isNew, ArticleExtraPanel.class, true)) {
                    if (isNew) {
                        // abgebrochen: neu angelegten Artikel wieder entfernen
                        AppActions.deleteRecord("R_ARTIKEL", articleId);
                    }
                    return;
                }
                setArticle(edited);
            }
	}//GEN-LAST:event_btnEnterItemActionPerformed

	/**
	 * The rate field stays filled when the box is ticked; save ignores it and stores zero.
	 */
	private void checkNoTaxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkNoTaxActionPerformed
            this.fieldTaxRate.setEnabled(!checkNoTax.isSelected());
        }//GEN-LAST:event_checkNoTaxActionPerformed

	/**
	 * The gross-price button is enabled only when scrap tax applies and VAT is not switched off.
	 */
	private void checkScrapTaxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkScrapTaxActionPerformed
            this.btnCalcGross.setEnabled(checkScrapTax.isSelected() && !checkNoTax.isSelected());
        }//GEN-LAST:event_checkScrapTaxActionPerformed

	/**
	 * Asks for a target gross unit price and derives list and sale price from it. Example with
	 * 119.00 and rate 19: the divisor is 19 × 11 + 1000 = 1209, and 119.00 × 1000 / 1209 =
	 * 98.428453 at six places, HALF_UP. That base then goes through PriceCalc.addTax with the same
	 * rate, and the result fills both fields, so no discount remains.
	 */
	private void btnCalcGrossActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCalcGrossActionPerformed
            String input = AppActions.askInput(btnCalcGross.getText(),
                    "Gewünschter Brutto-Stückpreis inkl.MwSt. und Altteilesteuer?", fieldListPrice.getText());
            // The prompt is prefilled with the current list price; an empty answer or a cancel
            // leaves all fields as they were.
            if (TString.isEmpty(input)) {
                return;
            }
            BigDecimal grossPrice = TC.toBigDecimal(input, 2, false);
            BigDecimal taxRate = TC.toBigDecimal(fieldTaxRate.getText(), -1, false);
            BigDecimal price;
            // A gross price that is zero or cannot be parsed gives a zero base, and a zero or
            // unparseable rate takes the gross value unchanged.
            if (grossPrice != null && grossPrice.signum() != 0) {
                if (taxRate != null && taxRate.signum() != 0) {
                    // Preis = Brutto * 1000 / (Satz * 11 + 1000)
                    price = grossPrice.multiply(new BigDecimal(1000))
                            .divide(taxRate.multiply(new BigDecimal(11)).add(new BigDecimal(1000)), 6, RoundingMode.HALF_UP);
                } else {
                    price = grossPrice;
                }
            } else {
                price = BigDecimal.ZERO;
            }
            // A null rate from an unreadable rate field is also passed on here.
            BigDecimal unitPrice = PriceCalc.addTax(price, taxRate);
            fieldListPrice.setText(TC.toString(unitPrice, 2));
            fieldSalePrice.setText(TC.toString(unitPrice, 2));
            calcPanel.recalcTotals();
        }//GEN-LAST:event_btnCalcGrossActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton btnCalcGross;
    private javax.swing.JButton btnEnterItem;
    private javax.swing.JButton btnSearchItem;
    /**
     * Components left without private are reachable from other classes in invoice.ui.calc; the
     * rest are used only inside this dialog.
     */
    javax.swing.JCheckBox checkScrapTax;
    private javax.swing.JCheckBox checkAdjustStock;
    javax.swing.JCheckBox checkNoTax;
    javax.swing.JComboBox comboVariant;
    private javax.swing.JTextPane paneDescription;
    private javax.swing.JTextField fieldStock;
    private javax.swing.JTextField fieldPurchasePrice;
    private javax.swing.JTextField fieldDiscount;
    private javax.swing.JTextField fieldWeight;
    javax.swing.JTextField fieldListPrice;
    private javax.swing.JTextField fieldTotal;
    private javax.swing.JTextField fieldQuantity;
    private javax.swing.JTextField fieldDiscountedTotal;
    private javax.swing.JTextField fieldDiscountPercent;
    javax.swing.JTextField fieldTaxRate;
    javax.swing.JTextField fieldSalePrice;
    private javax.swing.JTextField fieldSaleTotal;
    private javax.swing.JTextPane paneNote;
    private javax.swing.JLabel labelUnitPrice;
    private javax.swing.JLabel labelTotal;
    private javax.swing.JLabel labelStock;
    private javax.swing.JLabel labelPurchasePrice;
    private javax.swing.JLabel labelListPrice;
    private javax.swing.JLabel labelPercent;
    private javax.swing.JLabel labelDiscount;
    private javax.swing.JScrollPane scrollDescription;
    private javax.swing.JSeparator separatorPrices;
    private javax.swing.JLabel labelUnit;
    private javax.swing.JLabel labelWeightUnit;
    private javax.swing.JLabel labelSalePrice;
    private javax.swing.JLabel labelTaxRate;
    javax.swing.JList listCustomerDiscounts;
    private javax.swing.JLabel labelVariant;
    private javax.swing.JLabel labelNote;
    private javax.swing.JPanel panelDescription;
    private javax.swing.JPanel panelVariant;
    private javax.swing.JPanel panelItemButtons;
    private javax.swing.JPanel panelWeight;
    private javax.swing.JPanel panelQuantity;
    private javax.swing.JPanel panelPrices;
    private javax.swing.JPanel panelMain;
    private javax.swing.JPanel panelTax;
    private javax.swing.JPanel panelNote;
    private javax.swing.JPanel panelDetails;
    private javax.swing.JScrollPane scrollCustomerGroups;
    private javax.swing.JScrollPane scrollNote;
    // End of variables declaration//GEN-END:variables
}
