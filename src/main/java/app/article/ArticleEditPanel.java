/*
 * Form tab for an article's master data, prices, weight, stock and description. reload copies the
 * model into the widgets and saveData copies them back; saveData sets the id to 0, so a new
 * article is saved, when the catalogue checkbox is shown and cleared. The converted price and the
 * profit are derived fields: updateSellingPrice and updateProfitDisplay recompute them from the
 * model. The key and radio listeners in this package call these methods, the key listeners after
 * saveData so that the model holds the typed values. initView fills the unit and VAT combo boxes
 * whose ids reload selects and saveData reads.
 */
package app.article;

import Layouts.FormularLayout;

import app.model.Article;
import app.model.ArticleVariant;
import app.units.ArticleUnits;
import app.actions.AppActions;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;
import Tools.fields.ArticleNumberField;
import Tools.fields.LookupField;
import Tools.fields.WebLinkField;
import Tools.files.NumberFormatter;
import Tools.gui.forms.FormTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

import system.tools.TMath;

public class ArticleEditPanel extends FormTab {

	private JButton vatRateButton;
	/**
	 * Makes the net and gross radios mutually exclusive, so selecting one clears the other.
	 */
	private ButtonGroup priceTypeGroup = new ButtonGroup();
	/**
	 * Package-private so OpenArticleListener can read the record id found by the uniqueness check.
	 */
	ArticleNumberField articleNumberField;
	private JCheckBox laborCostBox;
	private JCheckBox catalogCheck;
	private LookupField manufacturerField;
	private JCheckBox activeBox;
	/**
	 * Package-private so OpenLinkListener can read the link text.
	 */
	WebLinkField webLinkField;
	/**
	 * Index 0 is Automatisch and index 1 is Durch Benutzer; index 1 maps to Article.stockFixed.
	 */
	private JComboBox stockModeBox;
	/**
	 * Filled with the unit list in initView; its selected id is stored as Article.unitId.
	 */
	private JComboBox categoryBox;
	private JTextArea descriptionArea;
	private JRadioButton grossPriceRadio;
	private JRadioButton netPriceRadio;
	private JScrollPane descriptionScrollPane;
	private JLabel stockChangeLabel;
	private JLabel articleNumberLabel;
	private JLabel eanLabel;
	private JLabel nameLabel;
	private JLabel manufacturerLabel;
	private JLabel webLinkLabel;
	private JLabel shortDescriptionLabel;
	private JLabel categoryLabel;
	private JLabel changeLabel;
	/**
	 * Filled with VAT percentages; its selected id becomes Article.taxRateId. Package-private so
	 * VatRateListener can refill it.
	 */
	JComboBox countsAsBox;
	private JLabel countsAsLabel;
	private JLabel purchasePriceLabel;
	private JLabel sellingPriceLabel;
	private JLabel equalsLabel;
	private JLabel profitLabel;
	private JLabel minProfitLabel;
	private JLabel unitLabel;
	private JLabel stockLabel;
	private JLabel warningLevelLabel;
	private JLabel hintLabel;
	private JLabel weightLabel;
	private JLabel packagingWeightLabel;
	private JXTitledPanel mainPanel;
	private JXTitledPanel weightPanel;
	private JXTitledPanel stockPanel;
	private JXTitledPanel pricePanel;
	private JXTitledPanel descriptionPanel;
	private JPanel catalogPanel;
	private JPanel columnsPanel;
	private JPanel descriptionContainer;
	private JPanel stockWeightContainer;
	private JTextField shortDescriptionField;
	/**
	 * Read-only; shows the selling price as converted by updateSellingPrice.
	 */
	private JTextField priceResultField;
	/**
	 * Read-only; holds the difference and percentage written by updateProfitDisplay, or stays
	 * empty.
	 */
	private JTextField profitField;
	private JTextField minProfitField;
	private JTextField stockField;
	private JTextField purchasePriceField;
	private JTextField sellingPriceField;
	private JTextField warningLevelField;
	private JTextField weightField;
	private JTextField packagedWeightField;
	private JTextField nameField;
	private JTextField eanField;

	/**
	 * Only builds the widgets; article data arrives later through reload.
	 */
	public ArticleEditPanel() {
		initComponents();
	}

	@Override
	protected final String getTitle() {
		return "Artikel-\nDaten";
	}

	/**
	 * Copies every widget into the model. Besides saving, the price key listeners call this on
	 * each key release, so the model follows typing in any field.
	 */
	@Override
	protected final void saveData() {
		final Article article = (Article)getModel();
		// The checkbox is visible only outside direct edit mode (see reload), so in direct edit
		// the id is always kept.
		if (catalogCheck.isVisible() && !catalogCheck.isSelected()) {
			// the original article stays unchanged, save as a new one
			article.id = 0;
		}
		article.name = nameField.getText();
		article.manufacturer = manufacturerField.getValue();
		article.description = shortDescriptionField.getText();
		article.articleNumber = articleNumberField.getNumber();
		article.ean = eanField.getText();
		// Both combo boxes store the selected entry's id, not its text.
		article.unitId = ComboBoxUtil.getSelectedId(categoryBox);
		article.taxRateId = ComboBoxUtil.getSelectedId(countsAsBox);
		article.sellingPrice = NumberFormatter.parseDecimal(sellingPriceField.getText(), 2, true);
		article.purchasePrice = NumberFormatter.parseDecimal(purchasePriceField.getText(), 2, true);
		article.stock = NumberFormatter.parseDecimal(stockField.getText(), -1, true);
		article.minimumStock = NumberFormatter.parseDecimal(warningLevelField.getText(), -1, true);
		article.weight = NumberFormatter.parseDecimal(weightField.getText(), 3, true);
		article.weightWithPackaging = NumberFormatter.parseDecimal(packagedWeightField.getText(), 2, true);
		// With VK Netto selected this is false; the button group keeps exactly one of the two
		// radios selected.
		article.gross = grossPriceRadio.isSelected();
		article.laborShare = laborCostBox.isSelected();
		article.minimumMargin = NumberFormatter.parseDecimal(minProfitField.getText(), 2, true);
		article.active = activeBox.isSelected();
		article.remarks = descriptionArea.getText();
		// Only the second entry, Durch Benutzer, makes stockFixed true.
		article.stockFixed = stockModeBox.getSelectedIndex() == 1;
		article.webLink = webLinkField.getText();
	}

	/**
	 * Copies the model into the widgets, then refreshes the derived fields. The derived updates
	 * come last because updateSellingPrice reads sellingPriceField and countsAsBox, which must
	 * already show this article's values.
	 */
	@Override
	protected final void reload() {
		// show or hide the widgets for modifying an existing catalogue article
		final boolean modMode = !getEditor().isDirectEdit();
		catalogCheck.setVisible(modMode);
		changeLabel.setVisible(modMode);
		hintLabel.setVisible(modMode);
		// In modification mode the box starts checked, so saving changes the existing article
		// unless the user clears it. updateCatalogNote then sets the matching hint.
		catalogCheck.setSelected(modMode);
		updateCatalogNote();

		final Article article = (Article)getModel();
		// The preview accessory may be absent; a null result skips the preview.
		final ArticleExtraPanel imagePreview = (ArticleExtraPanel) getAccessory(ArticleExtraPanel.class);
		if (imagePreview != null) {
			imagePreview.setArticle(article.id);
		}

		final String catPath = AppActions.getCategoryPath(article.categoryId, true);
		// A null path is shown as keine.
		categoryLabel.setText("Kategorie: " + (catPath==null ? "keine" : catPath));
		ComboBoxUtil.select(article.unitId, categoryBox);
		nameField.setText(article.name);
		manufacturerField.setValue(article.manufacturer);
		shortDescriptionField.setText(article.description);
		descriptionArea.setText(article.remarks);
		articleNumberField.setNumber(article.articleNumber);
		articleNumberField.setRecordId(article.id);
		eanField.setText(article.ean);
		laborCostBox.setSelected(article.laborShare);
		// Exactly one radio ends up selected. For example, gross=true selects VK Brutto, and the
		// group clears VK Netto.
		if (article.gross) {
			grossPriceRadio.setSelected(article.gross);
		}
		else {
			netPriceRadio.setSelected(!article.gross);
		}

		ComboBoxUtil.select(article.taxRateId, countsAsBox);
		weightField.setText(NumberFormatter.formatFixed(article.weight, -1));
		packagedWeightField.setText(NumberFormatter.formatFixed(article.weightWithPackaging, -1));
		sellingPriceField.setText(NumberFormatter.formatFixed(article.sellingPrice, 2));
		purchasePriceField.setText(NumberFormatter.formatFixed(article.purchasePrice, 2));
		minProfitField.setText(NumberFormatter.formatFixed(article.minimumMargin, -1));

		activeBox.setSelected(article.active);
		// May reload article.stock from the variants before the stock is shown.
		updateStockFieldState();
		warningLevelField.setText(NumberFormatter.formatFixed(article.minimumStock, -1));
		// Both run after the price fields and tax box are filled. updateSellingPrice also writes
		// sellingPrice and taxRateId back into the model from the widgets.
		updateProfitDisplay();
		updateSellingPrice();
		// Index 1 (Durch Benutzer) for a fixed stock, otherwise index 0 (Automatisch).
		stockModeBox.setSelectedIndex(article.stockFixed ? 1 : 0);

		webLinkField.setText(article.webLink);
	}

	/**
	 * Configures the lookup, link and number fields and fills the two combo boxes whose ids reload
	 * selects and saveData reads.
	 */
	@Override
	public final void initView() {
		// The lookup takes its values from column HERSTELLER of table R_ARTIKEL and is given the
		// label's text.
		manufacturerField.setSource("R_ARTIKEL", "HERSTELLER", this.manufacturerLabel .getText());
		webLinkField.setup("/smp1/speichern.png", "Link öffnen", new OpenLinkListener(this));

		articleNumberField.setAutoNumber("AUTONUM_ARTIKEL-NR", "Artikel-Nr.");
		// Uniqueness is checked against column ARTIKELNR of R_ARTIKEL. OpenArticleListener is the
		// action that opens the record the field found.
		articleNumberField.setUniqueCheck("R_ARTIKEL", "ARTIKELNR", null, new OpenArticleListener(this));

		// set units + VAT rates
		ComboBoxUtil.fill(ArticleUnits.getUnitList(true), categoryBox);
		ComboBoxUtil.fill(ShippingUtils.getVatPercentages(), countsAsBox);
	}

	/**
	 * Sets the hint to match the checkbox. Checked means the existing article is changed; cleared
	 * means saving creates a new article, because saveData resets the id. Called from reload and,
	 * through CatalogToggleListener, on each click.
	 */
	final void updateCatalogNote() {
		if (catalogCheck.isSelected()) {
			this.hintLabel.setText("(vorhandener Artikel wird geändert)");
		}
		else {
			this.hintLabel.setText("(wird als neuer Artikel angelegt; der Original-Artikel bleibt unverändert)");
		}
	}

	/**
	 * Reads the prices from the model, not the fields, so saveData or reload must have run first.
	 * Example: selling 12.00 and purchase 10.00 give a difference of 2.00, shown with the
	 * percentage TMath.calcPercentOf derives from 2.00 and 10.00. If either price is null or zero,
	 * the field is set empty.
	 */
	final void updateProfitDisplay() {
		final Article article = (Article)getModel();
		BigDecimal profitPercent = null;
		if (article.sellingPrice!=null && article.purchasePrice!=null) {
			if (article.sellingPrice.signum()!=0 && article.purchasePrice.signum()!=0) {
				final BigDecimal diff = article.sellingPrice.subtract(article.purchasePrice);
				profitPercent = TMath.calcPercentOf(diff, article.purchasePrice, false);
			}
		}
		BigDecimal diff = null;
		if (article.sellingPrice!=null && article.purchasePrice!=null) {
			if (article.sellingPrice.signum()!=0 && article.purchasePrice.signum()!=0) {
				diff = article.sellingPrice.subtract(article.purchasePrice);
			}
		}
		profitField.setText(diff==null ? new String() : NumberFormatter.formatFixed(diff, 2) + "   (" + NumberFormatter.formatPercent(profitPercent, 1) + ")");
	}

	/**
	 * grossPriceMode is true when VK Brutto is selected and is passed to calculatePrice. The label
	 * names the opposite type: with VK Netto selected, the mode is false and the label reads ->
	 * Brutto.
	 */
	final void updateSellingPrice() {
		final boolean grossPriceMode = !netPriceRadio.isSelected();
		final Article article = (Article)getModel();
		// Writes the typed price and the selected tax rate into the model before calculatePrice is
		// called on it, so the result follows the current widgets even without a prior saveData.
		article.sellingPrice = NumberFormatter.parseDecimal(sellingPriceField, 2, false);
		article.taxRateId = ComboBoxUtil.getSelectedId(countsAsBox);
		final BigDecimal convertedPrice = article.calculatePrice((ArticleVariant) null, grossPriceMode);
		priceResultField.setText(NumberFormatter.formatFixed(convertedPrice, 2));
		if (netPriceRadio.isSelected()) {
			equalsLabel.setText("-> Brutto");
		}
		else {
			equalsLabel.setText("-> Netto");
		}
	}

	/**
	 * Sets the price text and the radio. setSelected fires no ActionEvent, so the radio's listener
	 * does not run and the converted price is refreshed only when updateSellingPrice is called.
	 */
	protected final void setGrossPrice(final BigDecimal grossPrice) {
		sellingPriceField.setText(NumberFormatter.formatFixed(grossPrice, 2));
		grossPriceRadio.setSelected(true);
	}

	/**
	 * Net counterpart of setGrossPrice; the converted price likewise refreshes only after a call
	 * to updateSellingPrice.
	 */
	protected final void setNetPrice(final BigDecimal netPrice) {
		sellingPriceField.setText(NumberFormatter.formatFixed(netPrice, 2));
		netPriceRadio.setSelected(true);
	}

	/**
	 * Only the text changes; the model's purchasePrice is updated by the next saveData.
	 */
	protected final void setPurchasePrice(final BigDecimal purchasePrice) {
		purchasePriceField.setText(NumberFormatter.formatFixed(purchasePrice, 2));
	}

	/**
	 * Decides whether stock may be typed. With at least one variant, the stock is reloaded and the
	 * field is disabled; otherwise the field is enabled, and a null or empty variant list counts
	 * as no variants. In both cases the field then shows article.stock.
	 */
	protected final void updateStockFieldState() {
		final Article article = (Article)getModel();
		final ArrayList<ArticleVariant> variants = ArticleVariant.listByArticle(article.id);
		final boolean hasVariants = variants!=null && !variants.isEmpty();
		if (hasVariants) {
			// stock amount of articles with variants is equal to sum of stock from variants
			article.reloadStock();
			stockField.setEnabled(false);
		}
		else {
			stockField.setEnabled(true);
		}
		stockField.setText(NumberFormatter.formatFixed(article.stock, -1));
	}

	/**
	 * Builds the layout once from the constructor: the main data panel at the top, and below it a
	 * grid holding the price, weight/stock and description columns. It also attaches the listeners
	 * that keep the derived price fields current.
	 */
	private void initComponents() {
		mainPanel = new JXTitledPanel();
		activeBox = new JCheckBox();
		categoryLabel = new JLabel();
		articleNumberLabel = new JLabel();
		articleNumberField = new ArticleNumberField();
		eanLabel = new JLabel();
		eanField = new JTextField();
		nameLabel = new JLabel();
		nameField = new JTextField();
		manufacturerLabel = new JLabel();
		manufacturerField = new LookupField();
		shortDescriptionLabel = new JLabel();
		shortDescriptionField = new JTextField();
		webLinkLabel = new JLabel();
		webLinkField = new WebLinkField();
		changeLabel = new JLabel();
		catalogPanel = new JPanel();
		catalogCheck = new JCheckBox();
		hintLabel = new JLabel();
		columnsPanel = new JPanel();
		pricePanel = new JXTitledPanel();
		purchasePriceLabel = new JLabel();
		purchasePriceField = new JTextField();
		netPriceRadio = new JRadioButton();
		grossPriceRadio = new JRadioButton();
		sellingPriceLabel = new JLabel();
		sellingPriceField = new JTextField();
		equalsLabel = new JLabel();
		priceResultField = new JTextField();
		profitLabel = new JLabel();
		profitField = new JTextField();
		minProfitLabel = new JLabel();
		minProfitField = new JTextField();
		vatRateButton = new JButton();
		countsAsBox = new JComboBox();
		countsAsLabel = new JLabel();
		laborCostBox = new JCheckBox();
		stockWeightContainer = new JPanel();
		weightPanel = new JXTitledPanel();
		weightLabel = new JLabel();
		weightField = new JTextField();
		packagingWeightLabel = new JLabel();
		packagedWeightField = new JTextField();
		stockPanel = new JXTitledPanel();
		unitLabel = new JLabel();
		categoryBox = new JComboBox();
		stockLabel = new JLabel();
		stockField = new JTextField();
		warningLevelLabel = new JLabel();
		warningLevelField = new JTextField();
		stockChangeLabel = new JLabel();
		stockModeBox = new JComboBox();
		descriptionContainer = new JPanel();
		descriptionPanel = new JXTitledPanel();
		descriptionScrollPane = new JScrollPane();
		descriptionArea = new JTextArea();

		this.setLayout(new BorderLayout());

		mainPanel.setTitle("Artikel bearbeiten");
		mainPanel.setPreferredSize(new Dimension(301, 300));
		mainPanel.getContentContainer().setLayout(new FormularLayout());

		activeBox.setText("aktiv");
		activeBox.setFocusable(false);
		activeBox.setHorizontalAlignment(SwingConstants.RIGHT);
		mainPanel.getContentContainer().add(activeBox);

		categoryLabel.setFont(new Font("Tahoma", 1, 11));
		categoryLabel.setText("Kategorie");
		mainPanel.getContentContainer().add(categoryLabel);

		articleNumberLabel.setText("Artikel-Nr.");
		mainPanel.getContentContainer().add(articleNumberLabel);
		mainPanel.getContentContainer().add(articleNumberField);

		eanLabel.setText("EAN");
		mainPanel.getContentContainer().add(eanLabel);
		mainPanel.getContentContainer().add(eanField);

		nameLabel.setText("Bezeichnung");
		mainPanel.getContentContainer().add(nameLabel);
		mainPanel.getContentContainer().add(nameField);

		manufacturerLabel.setText("Hersteller");
		mainPanel.getContentContainer().add(manufacturerLabel);
		mainPanel.getContentContainer().add(manufacturerField);

		shortDescriptionLabel.setText("Kurzbeschreibung");
		mainPanel.getContentContainer().add(shortDescriptionLabel);
		mainPanel.getContentContainer().add(shortDescriptionField);

		webLinkLabel.setText("Web-Link");
		mainPanel.getContentContainer().add(webLinkLabel);
		mainPanel.getContentContainer().add(webLinkField);

		changeLabel.setFont(new Font("Tahoma", 1, 11));
		changeLabel.setText("Änderung");
		mainPanel.getContentContainer().add(changeLabel);

		catalogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

		catalogCheck.setFont(new Font("Tahoma", 1, 11));
		// Initial state only; reload sets visibility and selection from the edit mode.
		catalogCheck.setSelected(true);
		catalogCheck.setText("in Artikel-/Leistungskatalog übernehmen");
		// Each click updates the hint text to match the new checkbox state.
		catalogCheck.addActionListener(new CatalogToggleListener(this));
		catalogPanel.add(catalogCheck);

		hintLabel.setText("-");
		catalogPanel.add(hintLabel);

		mainPanel.getContentContainer().add(catalogPanel);
		this.add(mainPanel, BorderLayout.NORTH);

		// One row with three equal columns: prices, weight plus stock, and description.
		columnsPanel.setLayout(new GridLayout(1, 3));

		// first column
		pricePanel.setTitle("Preise");
		pricePanel.setPreferredSize(new Dimension(100, 300));
		final FormularLayout fLayout = new FormularLayout();
		fLayout.setLabelWidth(95);
		pricePanel.getContentContainer().setLayout(fLayout);

		purchasePriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		purchasePriceLabel.setText("Einkaufspreis");
		pricePanel.getContentContainer().add(purchasePriceLabel);
		// Each key release here or in the selling price field runs saveData, updateProfitDisplay
		// and updateSellingPrice, so profit and converted price follow typing.
		purchasePriceField.addKeyListener(new PurchasePriceKeyListener(this));
		pricePanel.getContentContainer().add(purchasePriceField);

		priceTypeGroup.add(netPriceRadio);
		// Net is the default until reload applies the article's gross flag.
		netPriceRadio.setSelected(true);
		netPriceRadio.setText("VK Netto");
		netPriceRadio.setFocusable(false);
		netPriceRadio.setHorizontalAlignment(SwingConstants.CENTER);
		// Switching the price type recomputes the converted price; the typed price itself stays
		// unchanged.
		netPriceRadio.addActionListener(new NetPriceListener(this));
		pricePanel.getContentContainer().add(netPriceRadio);

		priceTypeGroup.add(grossPriceRadio);
		grossPriceRadio.setText("VK Brutto");
		grossPriceRadio.setFocusable(false);
		grossPriceRadio.setHorizontalAlignment(SwingConstants.CENTER);
		grossPriceRadio.addActionListener(new GrossPriceListener(this));
		pricePanel.getContentContainer().add(grossPriceRadio);

		sellingPriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sellingPriceLabel.setText("Verkaufspreis");
		pricePanel.getContentContainer().add(sellingPriceLabel);
		sellingPriceField.addKeyListener(new SellingPriceKeyListener(this));
		pricePanel.getContentContainer().add(sellingPriceField);

		equalsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		equalsLabel.setText("=");
		pricePanel.getContentContainer().add(equalsLabel);

		// Computed output only, so it is not editable.
		priceResultField.setEditable(false);
		pricePanel.getContentContainer().add(priceResultField);

		profitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		profitLabel.setText("Ertrag");
		pricePanel.getContentContainer().add(profitLabel);

		profitField.setEditable(false);
		pricePanel.getContentContainer().add(profitField);

		minProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		minProfitLabel.setText("Mindestertrag (%)");
		pricePanel.getContentContainer().add(minProfitLabel);
		pricePanel.getContentContainer().add(minProfitField);

		vatRateButton.setText("MwSt.-Satz");
		vatRateButton.setToolTipText("MwSt,-Sätze ändern");
		vatRateButton.setFocusable(false);
		// Opens the tax rate editor; countsAsBox is refilled when the editor reports a change.
		vatRateButton.addActionListener(new VatRateListener(this));
		pricePanel.getContentContainer().add(vatRateButton);

		pricePanel.getContentContainer().add(countsAsBox);

		countsAsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countsAsLabel.setText("zählt als");
		pricePanel.getContentContainer().add(countsAsLabel);

		laborCostBox.setText("Lohn-/Fahrtkosten");
		laborCostBox.setToolTipText("Lohn- oder Fahrtkosten, die auf einer Rechnung getrennt ausgewiesen werden können");
		pricePanel.getContentContainer().add(laborCostBox);

		columnsPanel.add(pricePanel);

		// middle column
		stockWeightContainer.setLayout(new BorderLayout());

		weightPanel.setTitle("Gewicht");
		weightPanel.getContentContainer().setLayout(new FormularLayout());

		weightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		weightLabel.setText("Gewicht (kg)");
		weightPanel.getContentContainer().add(weightLabel);
		weightPanel.getContentContainer().add(weightField);

		packagingWeightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		packagingWeightLabel.setText("mit Verpackung (kg)");
		weightPanel.getContentContainer().add(packagingWeightLabel);
		weightPanel.getContentContainer().add(packagedWeightField);

		stockWeightContainer.add(weightPanel, BorderLayout.NORTH);

		stockPanel.setTitle("Bestand");
		stockPanel.getContentContainer().setLayout(new FormularLayout());

		unitLabel.setText("Einheit");
		stockPanel.getContentContainer().add(unitLabel);

		categoryBox.setMaximumRowCount(15);
		categoryBox.setPreferredSize(new Dimension(90, 20));
		stockPanel.getContentContainer().add(categoryBox);

		stockLabel.setText("Bestand");
		stockPanel.getContentContainer().add(stockLabel);

		stockField.setToolTipText("<html>Wenn Artikelvarianten angelegt sind,<br>\nerrechnet sich der Bestand automatisch<br>\naus den Beständen der Varianten</html>");
		stockField.setMinimumSize(new Dimension(50, 20));
		stockField.setPreferredSize(new Dimension(90, 20));
		stockPanel.getContentContainer().add(stockField);

		warningLevelLabel.setText("Warnschwelle");
		stockPanel.getContentContainer().add(warningLevelLabel);

		warningLevelField.setMinimumSize(new Dimension(50, 20));
		warningLevelField.setPreferredSize(new Dimension(90, 20));
		stockPanel.getContentContainer().add(warningLevelField);

		stockChangeLabel.setText("Bestand ändern");
		stockPanel.getContentContainer().add(stockChangeLabel);

		stockModeBox.setMaximumRowCount(15);
		// The entry order fixes the index mapping used by reload and saveData: 0 is automatic, 1
		// is set by the user.
		stockModeBox.setModel(new DefaultComboBoxModel(new String[] {"Automatisch", "Durch Benutzer"}));
		stockModeBox.setPreferredSize(new Dimension(90, 20));
		stockPanel.getContentContainer().add(stockModeBox);

		stockWeightContainer.add(stockPanel, BorderLayout.CENTER);
		columnsPanel.add(stockWeightContainer);

		// 3rd column = description
		descriptionContainer.setLayout(new BorderLayout());
		descriptionPanel.setTitle("Beschreibung");
		descriptionPanel.getContentContainer().setLayout(new BorderLayout());
		descriptionArea.setColumns(20);
		descriptionArea.setLineWrap(true);
		descriptionArea.setRows(5);
		descriptionArea.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(descriptionArea);
		descriptionPanel.getContentContainer().add(descriptionScrollPane, BorderLayout.CENTER);
		descriptionContainer.add(descriptionPanel, BorderLayout.CENTER);
		columnsPanel.add(descriptionContainer);
		this.add(columnsPanel, BorderLayout.CENTER);
	}
}
