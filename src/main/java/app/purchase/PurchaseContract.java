/*
 * Holds the entered data of an animal purchase contract and resolves the display texts of both
 * parties. Seller 0 stands for the own company, whose name comes from
 * AppActions.createMultiDbFolder(CompanyField.name). Otherwise seller and buyer are loaded as
 * contacts and shown as address text.
 */
package app.purchase;

import app.actions.AppActions;
import app.contacts.Contact;
import model.company.CompanyField;

import java.util.Calendar;

/** Angaben eines Kaufvertrags über ein Tier: Verkäufer, Käufer, Preis, Anzahlung und Termine. */
public final class PurchaseContract {
	public int sellerId;         // Kontakt-IDs, 0 = eigener Betrieb
	public int buyerId;
	public String price;
	public String deposit;
	public Calendar dueDate;
	public Calendar handoverDate;
	public Calendar certificateDate;
	public boolean transferred;  // Tier nach dem Druck an den Käufer übertragen

	public String getSellerName() {
		return sellerId > 0 ? contactText(sellerId) : AppActions.createMultiDbFolder(CompanyField.name);
	}

	public String getBuyerName() {
		return contactText(buyerId);
	}

	private static String contactText(int contactId) {
		// IDs of zero or below, and contacts that cannot be loaded, give null. A missing buyer
		// therefore yields a null name, unlike the seller.
		Contact contact = contactId > 0 ? AppActions.loadContact(contactId) : null;
		return contact != null ? contact.getAddressText(0, 0) : null;
	}

	public String getPrice() { return price; }
	public String getDeposit() { return deposit; }
	public Calendar getDueDate() { return dueDate; }
	public Calendar getHandoverDate() { return handoverDate; }
	public Calendar getCertificateDate() { return certificateDate; }
	public boolean isTransferred() { return transferred; }
	public int getNewOwnerId() { return buyerId; }
	public int getSellerId() { return sellerId; }
}
