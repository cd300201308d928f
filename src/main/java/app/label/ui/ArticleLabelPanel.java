/*
 * Tab panel for composing a list of articles and printing one label per requested copy into a
 * table template. The id-to-count map is owned by the selection store passed in. The toolbar
 * listeners edit that map and call refreshArticleList to redraw the list, which caches each
 * article's text by id in descriptionCache. setUpTables appends a print button. Its action expands
 * the map into a flat article list, with blank articles first for skipped labels, fills the
 * template fields, prices and optional barcode images row by row, and then shows the document.
 */
package app.label.ui;

import Control.AppConfig;
import Tools.gui.tabs.BasePanel;
import Tools.files.BarcodeWriter;
import Tools.files.ButtonFactory;
import Tools.files.NumberFormatter;
import Tools.printing.Exporter;
import app.model.Article;
import app.model.ArticleVariant;
import app.modules.ComboBoxUtil;
import app.print.DocumentPrinter;
import app.printing.documents.OdtDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.pushingpixels.flamingo.api.common.JCommandButton;

import system.tools.TString;

@SuppressWarnings("serial")
public final class ArticleLabelPanel extends BasePanel {

	private JToolBar toolBar;
	private JButton newButton;
	private JButton refreshButton;
	private JButton removeButton;
	private JButton quantityButton;
	private JButton addArticleButton;
	private JPanel centerPanel;
	private JLabel hintLabel;
	private JScrollPane scrollPane;
	/**
	 * Package-visible so the toolbar listeners can read the selected entries; each element is a
	 * ComboBoxUtil carrying an article id.
	 */
	JList articleList;
	private JPanel northPanel;
	private JLabel titleLabel;
	private JPanel optionsPanel;
	/**
	 * Number of blank labels to leave at the start of the page; the value is used only when it is
	 * an Integer.
	 */
	private JSpinner skipSpinner;
	private JLabel skipLabelsLabel;
	private JSeparator firstSeparator;
	/**
	 * The selected index picks the price when printing: 0 and 1 call calculatePrice with false and
	 * true, matching the gross and net labels, and 2 uses the stored selling price.
	 */
	private JComboBox priceModeCombo;
	private JSeparator secondSeparator;
	private JLabel currencyLabel;
	private JTextField currencyField;
	/**
	 * Source of the id-to-count map; getCounts may return null, and every caller here then shows
	 * or prints nothing.
	 */
	LabelOptionsPanel selectionStore;
	/**
	 * Article id to display text; created on first use and set back to null by the refresh button
	 * so the texts are loaded again.
	 */
	HashMap descriptionCache;

	@SuppressWarnings({"unchecked","rawtypes"})
	public ArticleLabelPanel(LabelOptionsPanel selectionStore) {
		this.toolBar = new JToolBar();
		this.newButton = new JButton();
		this.refreshButton = new JButton();
		this.removeButton = new JButton();
		this.quantityButton = new JButton();
		this.addArticleButton = new JButton();
		this.centerPanel = new JPanel();
		this.hintLabel = new JLabel();
		this.scrollPane = new JScrollPane();
		this.articleList = new JList();
		this.northPanel = new JPanel();
		this.titleLabel = new JLabel();
		this.optionsPanel = new JPanel();
		this.skipSpinner = new JSpinner();
		this.skipLabelsLabel = new JLabel();
		this.firstSeparator = new JSeparator();
		this.priceModeCombo = new JComboBox();
		this.secondSeparator = new JSeparator();
		this.currencyLabel = new JLabel();
		this.currencyField = new JTextField();
		setLayout(new BorderLayout());
		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);
		this.newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png")));
		this.newButton.setText("Neue Zusammenstellung");
		this.newButton.setFocusable(false);
		// 0 and 3 are the SwingConstants CENTER and BOTTOM, which centre the text below the icon;
		// the other toolbar buttons use the same values.
		this.newButton.setHorizontalTextPosition(0);
		this.newButton.setMaximumSize(new Dimension(120, 50));
		this.newButton.setMinimumSize(new Dimension(90, 50));
		this.newButton.setPreferredSize(new Dimension(120, 50));
		this.newButton.setVerticalAlignment(3);
		this.newButton.setVerticalTextPosition(3);
		this.newButton.addActionListener(new NewListActionListener(this));
		this.toolBar.add(this.newButton);
		
		this.refreshButton.setIcon(new ImageIcon(getClass().getResource("/smp1/aktualisieren.png")));
		this.refreshButton.setText("Aktualisieren");
		this.refreshButton.setToolTipText("Aktualisiert die Liste der verfügbaren Vorlagen");
		this.refreshButton.setFocusable(false);
		this.refreshButton.setHorizontalTextPosition(0);
		this.refreshButton.setMaximumSize(new Dimension(120, 50));
		this.refreshButton.setMinimumSize(new Dimension(90, 50));
		this.refreshButton.setPreferredSize(new Dimension(120, 50));
		this.refreshButton.setVerticalAlignment(3);
		this.refreshButton.setVerticalTextPosition(3);
		this.refreshButton.addActionListener(new RefreshActionListener(this));
		this.toolBar.add(this.refreshButton);
		
		this.removeButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png")));
		this.removeButton.setText("Entfernen");
		this.removeButton.setFocusable(false);
		this.removeButton.setHorizontalTextPosition(0);
		this.removeButton.setMaximumSize(new Dimension(120, 50));
		this.removeButton.setMinimumSize(new Dimension(90, 50));
		this.removeButton.setPreferredSize(new Dimension(120, 50));
		this.removeButton.setVerticalAlignment(3);
		this.removeButton.setVerticalTextPosition(3);
		this.removeButton.addActionListener(new RemoveActionListener(this));
		this.toolBar.add(this.removeButton);
		
		this.quantityButton.setIcon(new ImageIcon(getClass().getResource("/smp1/reihenfolge.png")));
		this.quantityButton.setText("Anzahl ändern");
		this.quantityButton.setFocusable(false);
		this.quantityButton.setHorizontalTextPosition(0);
		this.quantityButton.setMaximumSize(new Dimension(120, 50));
		this.quantityButton.setMinimumSize(new Dimension(90, 50));
		this.quantityButton.setPreferredSize(new Dimension(120, 50));
		this.quantityButton.setVerticalAlignment(3);
		this.quantityButton.setVerticalTextPosition(3);
		this.quantityButton.addActionListener(new QuantityActionListener(this));
		this.toolBar.add(this.quantityButton);
		
		this.addArticleButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
		this.addArticleButton.setText("Artikel hinzufügen");
		this.addArticleButton.setFocusable(false);
		this.addArticleButton.setHorizontalTextPosition(0);
		this.addArticleButton.setMaximumSize(new Dimension(120, 50));
		this.addArticleButton.setMinimumSize(new Dimension(90, 50));
		this.addArticleButton.setPreferredSize(new Dimension(120, 50));
		this.addArticleButton.setVerticalAlignment(3);
		this.addArticleButton.setVerticalTextPosition(3);
		this.addArticleButton.addActionListener(new AddArticleActionListener(this));
		this.toolBar.add(this.addArticleButton);
		// "First" is BorderLayout.PAGE_START, placing the toolbar above the content.
		add(this.toolBar, "First");

		this.centerPanel.setLayout(new BorderLayout());
		// Font style 2 is italic; the title below uses 1, which is bold.
		this.hintLabel.setFont(new Font("Tahoma", 2, 11));
		this.hintLabel.setText("Hinweis: Mehrere Artikel können direkt aus dem Artikel-/Leistungsverzeichnis zur Zusammenstellung hinzugefügt werden");
		this.centerPanel.add(this.hintLabel, "South");
		this.scrollPane.setViewportView(this.articleList);
		this.centerPanel.add(this.scrollPane, "Center");
		this.northPanel.setLayout(new GridLayout(2, 1));
		this.titleLabel.setFont(new Font("Tahoma", 1, 12));
		this.titleLabel.setText("Artikel-Zusammenstellung");
		this.titleLabel.setPreferredSize(new Dimension(159, 30));
		this.northPanel.add(this.titleLabel);
		
		// FlowLayout 0 is left alignment, and separator orientation 1 is vertical.
		this.optionsPanel.setLayout(new FlowLayout(0));
		this.optionsPanel.add(this.skipSpinner);
		this.skipLabelsLabel.setText("Etiketten zu Beginn der Seite auslassen");
		this.optionsPanel.add(this.skipLabelsLabel);
		this.firstSeparator.setOrientation(1);
		this.firstSeparator.setPreferredSize(new Dimension(10, 30));
		this.optionsPanel.add(this.firstSeparator);
		
		this.priceModeCombo.setModel(new DefaultComboBoxModel(new String[] { "Immer Bruttopreis", "Immer Nettopreis", "So wie hinterlegt" }));
		this.optionsPanel.add(this.priceModeCombo);
		this.secondSeparator.setOrientation(1);
		this.secondSeparator.setPreferredSize(new Dimension(10, 30));
		this.optionsPanel.add(this.secondSeparator);
		
		this.currencyLabel.setText("Währung (optional)");
		this.optionsPanel.add(this.currencyLabel);
		this.currencyField.setPreferredSize(new Dimension(50, 20));
		this.optionsPanel.add(this.currencyField);
		this.northPanel.add(this.optionsPanel);
		
		this.centerPanel.add(this.northPanel, "North");
		add(this.centerPanel, "Center");
		this.selectionStore = selectionStore;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void setUpTables() {
		File ausgabePfad = new File(AppConfig.getTemplatesPath("Etiketten"));
		Exporter serienbriefData = new Exporter(ausgabePfad, "Artikel", null);
		JCommandButton drucken;
		(drucken = ButtonFactory.createButton("Drucken", "Etiketten", "/smp1/drucken.png"
				, new Dimension(150, toolBar.getPreferredSize().height), serienbriefData, true)).addActionListener(e -> {
			// Defaults to no skipped labels when the spinner holds anything other than an Integer.
			int anzahlOffsetEtiketten = 0;
			Object o = skipSpinner.getValue();
			if (o instanceof Integer) {
				anzahlOffsetEtiketten = ((Integer) o).intValue();
			}
			HashMap selection = selectionStore.getCounts();
			File templateFile = serienbriefData.getSelectedTemplate();
			int priceMode = priceModeCombo.getSelectedIndex();
			String currency = currencyField.getText();

			// When the map is missing or empty, nothing is printed and no template is opened.
			if (selection == null || selection.isEmpty()) {
				return;
			}
			OdtDocument docX;
			// A null template document ends the print without any message.
			if ((docX = DocumentPrinter.openTemplate(templateFile)) == null) {
				return;
			}

			// Clears the template table and starts the first row before any field is written.
			docX.clearTable();
			docX.addRow();
			ArrayList<Article> liste = new ArrayList<>();
			// leading empty labels are skipped on the page
			for (int i = 0; i < anzahlOffsetEtiketten; i++) {
				liste.add(new Article());
			}
			// Order follows the map's key iteration; an id whose article is not found produces no
			// label.
			for (Integer id : (Set<Integer>) selection.keySet()) {
				int anzahl = ((Integer) selection.get(id)).intValue();

				Article artikel = Article.findById(id);
				if (artikel == null) {
					continue;
				}

				for (int i = 0; i < anzahl; i++) {
					liste.add(artikel);
				}
			}
			// Each entry first tries to fill the current row; the article number goes into both
			// the Artikel-Nr. and the ArtNr field.
			for (Article artikel : liste) {
				/* Manchmal sind die Feldnamen: "Artikel-Nr." */
				boolean f1geschrieben = docX.setField("Artikel-Nr.", artikel.articleNumber, false);
				boolean f2geschrieben = docX.setField("ArtNr", artikel.articleNumber, false);
				boolean f3geschrieben = docX.setField("EAN", artikel.ean, false);
				boolean f4geschrieben = docX.setField("Bezeichnung", artikel.name, false);
				boolean f5geschrieben = docX.setField("Hersteller", artikel.manufacturer, false);
				boolean f6geschrieben = docX.setField("Beschreibung", artikel.remarks, false);
				boolean f7geschrieben = docX.setField("Kurzbeschreibung", artikel.description, false);
				
				// If the mode matches none of the three cases, betrag stays null and the formatted
				// price is built from null.
				BigDecimal betrag = null;
				if (priceMode == 0) {
					betrag = artikel.calculatePrice((ArticleVariant) null, false);
				} else if (priceMode == 1) {
					betrag = artikel.calculatePrice((ArticleVariant) null, true);
				} else if (priceMode == 2) {
					betrag = artikel.sellingPrice;
				}
				String betragText = NumberFormatter.formatFixed(betrag, 2);
				// The currency is passed only when betrag is non-null, so no currency is added for
				// an article without a price.
				boolean f8geschrieben = docX.setField("Verkaufspreis", TString.concat(betragText, " ", betrag == null ? null : currency, null), false);
				boolean f9geschrieben = docX.setField("Einkaufspreis", NumberFormatter.formatFixed(artikel.purchasePrice, 2), false);

				// no field was written into the current row: start a new row and fill it
				if (!f1geschrieben && !f2geschrieben && !f3geschrieben && !f4geschrieben && !f5geschrieben && !f6geschrieben && !f7geschrieben && !f8geschrieben && !f9geschrieben) {
					// These nine calls repeat the ones above unchanged, so any change to a field
					// mapping must be made in both places.
					docX.addRow();
					docX.setField("Artikel-Nr.", artikel.articleNumber, false);
					docX.setField("ArtNr", artikel.articleNumber, false);
					docX.setField("EAN", artikel.ean, false);
					docX.setField("Bezeichnung", artikel.name, false);
					docX.setField("Hersteller", artikel.manufacturer, false);
					docX.setField("Beschreibung", artikel.remarks, false);
					docX.setField("Kurzbeschreibung", artikel.description, false);
					docX.setField("Verkaufspreis", TString.concat(betragText, " ", betrag == null ? null : currency, null), false);
					docX.setField("Einkaufspreis", NumberFormatter.formatFixed(artikel.purchasePrice, 2), false);
				}

				String artikelnr = artikel.articleNumber;
				// A barcode image is made only when the article number is non-empty and the
				// template has a BC:Nr field; otherwise the field is set to null, and a failed
				// write leaves the field untouched.
				if (!TString.isEmpty(artikelnr) && docX.hasField("BC:Nr")) {
					File bildDatei = OdtDocument.createTempFile("png");
					BarcodeWriter barcodeWriter = new BarcodeWriter();
					barcodeWriter.setContent(artikel.articleNumber);
					barcodeWriter.setOutput(bildDatei.toPath());
					if (barcodeWriter.writeBarcode()) {
						docX.setImage("BC:Nr", bildDatei, false, true);
					}
				} else {
					docX.setField("BC:Nr", null, false);
				}

				String ean = artikel.ean;
				// Same pattern for the EAN, using the EAN-specific write call and the BC:EAN
				// field.
				if (!TString.isEmpty(ean) && docX.hasField("BC:EAN")) {
					File bildDatei = OdtDocument.createTempFile("png");
					BarcodeWriter barcodeWriter = new BarcodeWriter();
					barcodeWriter.setContent(artikel.ean);
					barcodeWriter.setOutput(bildDatei.toPath());
					if (barcodeWriter.writeEan()) {
						docX.setImage("BC:EAN", bildDatei, false, true);
					}
				} else {
					docX.setField("BC:EAN", null, false);
				}
			}
			// Closes the table and opens the finished document.
			docX.finishTable();
			docX.display();
		});
		this.toolBar.add(drucken);
	}

	@Override
	protected final void refresh() {
		refreshArticleList();
	}

	@Override
	protected final String getTitle() {
		return "Artikel-\nEtiketten";
	}

	@SuppressWarnings("unchecked")
	protected final void refreshArticleList() {
		HashMap selection = this.selectionStore.getCounts();
		if (selection == null) {
			return;
		}
		DefaultListModel model = new DefaultListModel();
		for (Integer id : (Set<Integer>) selection.keySet()) {
			int anzahl = ((Integer) selection.get(id)).intValue();
			String t = anzahl + "x     ";
			int artikelID = id.intValue();
			if (this.descriptionCache == null) {
				this.descriptionCache = new HashMap();
			}
			String s;
			// The article is looked up only when the cache has no text for it. An article that is
			// not found is not cached, so s stays null and the entry reads "3x     null".
			if ((s = (String) this.descriptionCache.get(Integer.valueOf(artikelID))) == null) {
				Article artikel;
				if ((artikel = Article.findById(artikelID)) != null) {
					s = artikel.toString();
					this.descriptionCache.put(Integer.valueOf(artikelID), s);
				}
			}
			t = t + s;
			// Each entry keeps the article id so the quantity and remove listeners can map the
			// selection back to keys in the map.
			model.addElement(new ComboBoxUtil(id.intValue(), t));
		}
		this.articleList.setModel(model);
	}
}
