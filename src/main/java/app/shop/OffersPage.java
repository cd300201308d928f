/*
 * Module page listing the current offers, each in its own panel, with an order button below.
 * loadData fetches the offers and puts a fresh scrollable container into the scroll pane. It then
 * adds one panel and separator per offer, or a message above the list when the fetch failed or
 * returned nothing. The fetched list stays in a package-visible field so OffersPageListener can
 * read each offer's panel state when the button is pressed.
 */
package app.shop;

import org.jdesktop.swingx.VerticalLayout;

import app.ui.ModulePanel;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.jdesktop.swingx.JXPanel;

public class OffersPage extends ModulePanel
{
	private JButton orderButton;	
	private JLabel messageLabel;
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	private JPanel buttonPanel;
	private JPanel offersPanel;
	private JXPanel offersContainer;
	ArrayList offers;
	
	public OffersPage()
	{
		messageLabel = new JLabel();
		offersPanel = new JPanel();
		contentPanel = new JPanel();
		buttonPanel = new JPanel();
		orderButton = new JButton();		
		scrollPane = new JScrollPane();

		// Placeholder text; loadData sets the real message before the label is added anywhere.
		messageLabel.setText("jLabel1");

		VerticalLayout verticalLayout = new VerticalLayout();
		verticalLayout.setGap(15);
		offersPanel.setLayout(verticalLayout);

		contentPanel.setPreferredSize(new java.awt.Dimension(850, 539));
		contentPanel.setLayout(new java.awt.BorderLayout());

		buttonPanel.setLayout(new VerticalLayout());

		orderButton.setFont(new java.awt.Font("Tahoma", 1, 14));
		orderButton.setIcon(new ImageIcon(getClass().getResource("/global/bestellen.png")));
		
		orderButton.addActionListener(new OffersPageListener(this));
		
		buttonPanel.add(orderButton);

		contentPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		contentPanel.add(offersPanel, java.awt.BorderLayout.NORTH);

		contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

		getContentPane().add(contentPanel, java.awt.BorderLayout.WEST);

		pack();

	}

	@Override
	protected final String getModuleName() {
		return "Angebote für Erweiterungen & Schulungen";
	}

	/**
	 * A new container replaces the scroll pane's view on each load, so panels from an earlier load
	 * are dropped.
	 */
	private void initContent() {
		offersContainer = new JXPanel(new VerticalLayout(5));
		offersContainer.setScrollableTracksViewportHeight(false);
		scrollPane.setViewportView(offersContainer);
	}
	
	@Override
	protected final void loadData() {
		initContent();
		offersContainer.removeAll();
		offers = Offer.fetchOffers();
		
		// Null means the request failed or returned no list. An empty list means no offer applies;
		// for example, only offer 1 came back and was skipped as licensed.
		if(offers == null) {
			messageLabel.setText("Die Angebote konnten nicht abgerufen werden.");
			offersPanel.add(messageLabel);
		}
		else if(offers.isEmpty()) {
			messageLabel.setText("Derzeit sind zu diesem Programm keine Angebote verfügbar.");
			offersPanel.add(messageLabel);
		}
		else {
			for(Offer offer : (ArrayList<Offer>) offers) {	
				// fetchOffers creates new Offer objects on each load, so every load builds new
				// panels with default selections.
				offersContainer.add(offer.getPanel());		
				offersContainer.add(new JSeparator());
			}
			
		}
	}
	
	@Override
	public final void setActionsEnabled(boolean active) {
		// Tue nichts
	}
	
}
