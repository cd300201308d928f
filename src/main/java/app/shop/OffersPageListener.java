/*
 * Handles the order button by walking the loaded offers and keeping those whose panel is ticked.
 * For each one it records the offer id and sub id and adds its price to the sum, then opens the
 * payment step with the sum and the id map. Nothing happens while no offers are loaded.
 */
package app.shop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.HashMap;

import app.actions.AppActions;

import app.signup.PaymentStepPanel;

import Tools.dialogs.ActionRunner;

final class OffersPageListener implements ActionListener {
	private OffersPage page;

	OffersPageListener(OffersPage panel) {
		this.page = panel;
	}
	
	public final void actionPerformed(ActionEvent e) {		
	
		if(page.offers != null) {
			// Ausgewählte Angebote sammeln und Bezahlschritt starten
			BigDecimal sum = new BigDecimal(0);			
			
			HashMap orders = new HashMap();			
						
			for(Object o : page.offers) {
				Offer offer = (Offer) o;
				if(offer.getPanel().isOrdered()) {
					int offerId = offer.offerId;
					int subId = offer.getPanel().getSubId();
					
					// A negative sub id means getSubId has already warned that a variant is
					// missing, so the whole action stops and no payment step opens. Example: offer
					// 1 with no variant chosen returns -1.
					if(subId >= 0) {
						BigDecimal price = offer.getPanel().getPrice();
						// Maps offer id to sub id; ids are unique because fetchOffers merged rows
						// per offer.
						orders.put(offerId, subId);
						if(price != null) {
							sum = sum.add(price);
						}
					}
					else {
						return;
					}
				}
			}
			
			// Shown when no panel is ticked, so the payment step never starts with an empty map.
			if(orders.isEmpty()) {
				AppActions.showError((String) null, "Sie haben kein Angebot ausgewählt.");
			}
			else {
				ActionRunner.run(new PaymentStepPanel(false, sum, orders));				
			}			
		}
		
	}
}
