/*
 * Fetches purchasable offers from the vendor's web service and turns the returned rows into Offer
 * objects. Each row describes one variant, and rows with the same id_angebot are merged into one
 * Offer through a map keyed by offer id. The Swing panel for an offer is built on first use and
 * then cached. Every caller therefore reads the same order checkbox and selected variant.
 */
package app.shop;

import Control.Edition;
import Control.Main;

import Tools.files.MessageLog;
import Tools.files.NumberFormatter;
import Tools.files.WebRequest;

import app.actions.AppActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import system.tools.TC;

public class Offer
{	
	public int offerId;
	public String title;
	public String description;	
	/**
	 * Raw list of OfferVariant objects, appended in the order the rows arrive.
	 */
	public ArrayList variants;
	private OfferPanel panel; 

	/**
	 * Returns null after a logged request error, which is also shown to the user, or when no
	 * result list came back. Otherwise it returns the offers in HashMap iteration order, not
	 * server order.
	 */
	protected static ArrayList fetchOffers() {		
		WebRequest request = new WebRequest(AppActions.vendorUrl("getShopAngebote.php"));
		request.addParameter("program", Main.getProductInfo().getShortName());
		request.addParameter("version", String.valueOf(Edition.getVersion()));
		
		MessageLog logger = new MessageLog();
		
		if(!Main.isEmbedded()) {
			System.out.println(request.getUrl());
		}
		
		List resultList = AppActions.postRequest(request.getUrl(), logger);
		if(logger.hasErrors()) {
			AppActions.showError((String) null, "Fehler beim Abrufen der Angebote:\n"+logger.getMessages());
			return null;
		}
		else if(resultList == null) {
			return null;
		}
		else {
			HashMap<Integer, Offer> offers = new HashMap<Integer, Offer>();
			
			for(Map r : (List<Map>) resultList) {
				int offerId = TC.toInt((String) r.get("id_angebot"));
				// Offer id 1 is dropped whenever AppActions.isLicensed reports true for the cached
				// database.
				if(offerId == 1 && AppActions.isLicensed(Main.getCachedDatabase())) continue;
				
				// Rows whose offer id is zero or negative are ignored.
				if(offerId <= 0) continue;
				
				Offer offer = offers.get(offerId);
				if(offer == null) {
					offer = new Offer();
					offer.variants = new ArrayList();
				}
				
				// Title and description are overwritten by every row of the offer, so the last
				// row's values win. Example: two rows for offer 5 yield one Offer with two
				// variants and the second row's title.
				offer.offerId = offerId;
				offer.title = (String)r.get("titel");
				offer.description = (String)r.get("beschreibung");
				
				OfferVariant variant = new OfferVariant();
				variant.name = (String)r.get("bezeichnung");
				variant.price = NumberFormatter.parseBigDecimal((String)r.get("preis"), true);
				variant.offerId = offerId;
				variant.subId = TC.toInt((String) r.get("id_sub"));										
				
				offer.variants.add(variant);
				offers.put(offerId, offer);
			}
			
			return new ArrayList<Offer>(offers.values());
		}

	}
	
	/**
	 * showOffer runs only when the panel is first created, so later changes to this offer's fields
	 * are not reflected in it.
	 */
	protected final OfferPanel getPanel() {
		if(panel == null) {
			panel = new OfferPanel();
			panel.showOffer(this);
		}
		return panel;
	}

	public String toString() {
		return "ID="+offerId+" "+title;
	}
}
