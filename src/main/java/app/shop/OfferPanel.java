/*
 * Shows one offer as a Swing panel with the title, a read-only description, a price column with an
 * order checkbox, and a variant combo box when there is more than one variant. showOffer must be
 * called after construction to fill the panel; it decides whether the variant row stays and which
 * variant is preselected. The chosen variant in selectedVariant drives the price label and the
 * values returned by getSubId and getPrice. PanelActionListener updates it whenever the combo
 * selection changes.
 */
package app.shop;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import app.actions.AppActions;

import Tools.files.NumberFormatter;

public final class OfferPanel extends JPanel
{
	private JPanel pricePanel;
	private JLabel priceLabel;
	private JLabel euroLabel;
	private JCheckBox orderCheckBox;
	private JPanel detailsPanel;
	private JScrollPane descriptionScroll;
	private JTextPane descriptionPane;
	private JPanel variantPanel;
	private JLabel variantLabel;
	JComboBox variantCombo;
	private JLabel titleLabel;
	/**
	 * Null until a variant is chosen; getSubId and getPrice treat null as no selection.
	 */
	OfferVariant selectedVariant;
    /**
     * Set only for offer id 1 when it has several variants; it makes getSubId warn and return -1
     * while nothing is selected.
     */
    private boolean variantRequired = false;
		
	public OfferPanel()
	{
		pricePanel = new JPanel();
		priceLabel = new JLabel();
		euroLabel = new JLabel();
		orderCheckBox = new JCheckBox();
		detailsPanel = new JPanel();
		descriptionScroll = new JScrollPane();
		descriptionPane = new JTextPane();
		variantPanel = new JPanel();
		variantLabel = new JLabel();
		variantCombo = new JComboBox();
		titleLabel = new JLabel();

		setBorder(new LineBorder(new java.awt.Color(102, 102, 102), 3, true));
		setLayout(new java.awt.BorderLayout());

		pricePanel.setPreferredSize(new Dimension(100, 78));
		// Three stacked rows: price, currency label, order checkbox.
		pricePanel.setLayout(new java.awt.GridLayout(3, 1));

		priceLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
		priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		priceLabel.setText("Preis");
		priceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		pricePanel.add(priceLabel);

		euroLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
		euroLabel.setHorizontalAlignment(SwingConstants.CENTER);
		euroLabel.setText("Euro");
		euroLabel.setVerticalAlignment(SwingConstants.TOP);
		pricePanel.add(euroLabel);

		orderCheckBox.setText("Bestellen");
		orderCheckBox.setFocusable(false);
		orderCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		pricePanel.add(orderCheckBox);

		add(pricePanel, java.awt.BorderLayout.LINE_END);

		detailsPanel.setLayout(new java.awt.BorderLayout());

		descriptionPane.setEditable(false);
		descriptionPane.setContentType("text/text");
		
		descriptionScroll.setViewportView(descriptionPane);

		detailsPanel.add(descriptionScroll, java.awt.BorderLayout.CENTER);

		variantPanel.setLayout(new java.awt.BorderLayout(10, 0));

		variantLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
		// The icon resource must be on the classpath, because a null URL makes the ImageIcon
		// constructor fail.
		variantLabel.setIcon(new ImageIcon(getClass().getResource("/smp1/bearbeiten.png")));
		variantLabel.setText("Variante auswählen");
		variantPanel.add(variantLabel, java.awt.BorderLayout.WEST);

		variantCombo.setFont(new java.awt.Font("Tahoma", 1, 14));
		variantCombo.setMaximumRowCount(16);		
		
		variantCombo.addActionListener(new PanelActionListener(this));
		
		variantPanel.add(variantCombo, java.awt.BorderLayout.CENTER);

		detailsPanel.add(variantPanel, java.awt.BorderLayout.SOUTH);

		
		titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
		titleLabel.setText("Titel");
		detailsPanel.add(titleLabel, java.awt.BorderLayout.PAGE_START);

		add(detailsPanel, java.awt.BorderLayout.CENTER);
		
		
	}

	public final void showOffer(Offer offer) {
		titleLabel.setText(offer.title);
		
		// Offer id 1 is always ordered: its checkbox is checked and then disabled so it cannot be
		// unticked.
		if(offer.offerId == 1) {
			orderCheckBox.setSelected(true);
			orderCheckBox.setEnabled(false);
			
			if(offer.variants.size() > 1) {
				// Variante muss ausgewählt werden
				variantRequired = true;
			}
		}
		
		descriptionPane.setText(offer.description);
		descriptionPane.setCaretPosition(0);
		
		// For offer id 1 a prompt string is placed before the variants. It is not an OfferVariant,
		// so picking it clears selectedVariant in variantComboActionPerformed.
		if(offer.variants.size() > 1) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			if(offer.offerId == 1) {
				model.addElement("Bitte Variante auswählen");
			}
			for(OfferVariant variant : (ArrayList<OfferVariant>) offer.variants) {
				model.addElement(variant);
			}
			variantCombo.setModel(model);
		}
		else {
			// With one variant there is nothing to choose, so the whole variant row is taken out
			// of the layout.
			detailsPanel.remove(variantPanel);
			detailsPanel.updateUI();
		}
		
		// Preselects the first variant for every case except offer id 1 with several variants, and
		// needs at least one variant. Example: offer 3 with variants A and B starts on A with A's
		// price, while offer 1 with A and B starts unselected and the label still reads "Preis".
		if(offer.offerId != 1 || offer.variants.size() == 1) {
			selectVariant((OfferVariant) offer.variants.get(0));
		}
	}
	
	public final boolean isOrdered() {
		return orderCheckBox.isSelected();
	}

	private void selectVariant(OfferVariant variant) {
		selectedVariant = variant;
		// The price is shown with exactly two decimals.
		priceLabel.setText(NumberFormatter.formatFixed(variant.price, 2));
	}

	/**
	 * Sub_id für das ausgewählte Angebot.
	 * @return -1: es muss erst eine Edition eines Angebots ausgewählt werden.
	 */
	public final int getSubId() {
		// A warning is shown on every call while a required choice is missing. When nothing is
		// selected and no choice is required, the result is 0.
		if(selectedVariant != null) {
			return selectedVariant.subId;
		}
 		else if(variantRequired) {
 			AppActions.showWarning(null, "Bitte wählen Sie eine Programm-Variante aus.");
			return -1;
		}
		return 0;
	}

	public final BigDecimal getPrice() {
		if(selectedVariant != null) {
			return selectedVariant.price;
		}
		// A panel without a selected variant contributes zero to the order sum.
		return new BigDecimal(0);
	}

	void variantComboActionPerformed(ActionEvent event) {
		// Selecting the prompt string returns a non-variant item, so the selection is cleared.
		Object o = variantCombo.getSelectedItem();
		if(o instanceof OfferVariant) {
			selectVariant((OfferVariant) o);	
		}
		else {
			selectedVariant = null;
		}
	}
	
}
