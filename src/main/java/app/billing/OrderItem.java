/*
 * Holds one imported order line: its buyer and address data, its article and any bundled sub
 * items. It shows the line in the import panel and turns it into a stored document with positions.
 * The setters parse imported text into prices, quantity and payment type. showCustomer and
 * showArticle render previews and look up the customer and article without creating them.
 * saveOrder creates the document, finds or creates the customer and the billing and delivery
 * addresses, then adds a position for this item and each sub item through addPosition, which may
 * create articles and lower stock. The static articleCache is shared by all instances and must be
 * created by initCache before any method reads it.
 */
package app.billing;

import Tools.dialogs.AutoNumberer;
import Tools.files.DetailBuilder;
import Tools.files.NumberFormatter;
import Tools.files.TextBuilder;

import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.invoice.ui.ImportItemPanel;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Person;
import app.actions.AppActions;
import app.model.Article;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import system.tools.TMath;
import system.tools.TString;

public final class OrderItem
{
    
    /**
     * Found or created customer contact. 0 means none yet; resolveCustomerId fills it in, so later
     * calls skip the search.
     */
    private int customerId;
    /**
     * Set only when saveOrder matched an existing billing address; later saves then reuse that id.
     */
    private int billingAddressId;
    private int shippingAddressId;
    private int articleId;
    /**
     * Maps an article id to its Article and is shared by all items. Only initCache creates it, so
     * it is null until that has run. Keeping one instance per id means the stock subtractions in
     * addPosition build on each other.
     */
    private static HashMap articleCache;
    
    /**
     *  Bestellnummer des Kunden
     */
    public String customerNumber;
    
    public boolean isCompany = false;
    public String nickname;
    public String address; // Anschrift als Anzeigetext
    public String email;
    public String name; // Name des Käufers
    public String lastName; // Rechnungsanschrift: Straße
    public String company; // Rechnungsanschrift: Zusatz (Firma, c/o)
    public String firstName; // Rechnungsanschrift: PLZ
    public String street; // Rechnungsanschrift: Ort
    public String city; // Rechnungsanschrift: Land
    public String shippingLastName; // Lieferanschrift: Straße
    public String shippingCompany; // Lieferanschrift: Zusatz (Empfänger)
    public String shippingFirstName; // Lieferanschrift: PLZ
    public String shippingStreet; // Lieferanschrift: Ort
    public String shippingCity; // Lieferanschrift: Land
    public String reference; // Bestell-Kennzeichen
    public String orderNote;
    public Calendar startDate;
    public Calendar dueDate;
    public Calendar endDate;
    public String articleName;
    public String articleDetails;
    public String articleNumber;
    
    /**
     * Stays 1 unless setPaymentMethod or setInvoicePaymentTerm changes it; saveOrder copies it
     * into the document's payment type.
     */
    private int paymentType = 1;
    public BigDecimal quantity = new BigDecimal(0);
    public BigDecimal shippingPrice;
    public BigDecimal taxRate;
    public BigDecimal unitPrice;
    public String shippingProvider;
    public Calendar documentDate;
    
    /**
     * For a multi-purchase saveOrder stores nothing, and the previews hide the customer border and
     * the shipping price.
     */
    public boolean isMultiPurchase;
    
    public Article article;
    
    public ImportItemPanel container;
    
    /**
     * True only once an article was assigned through findArticleByNumber or setArticle;
     * addPosition then subtracts the quantity from that article's stock.
     */
    private boolean stockAdjusted;
    /**
     * Created lazily by addSubItem; null and empty both mean no sub items.
     */
    private ArrayList subItems;
    
    public OrderItem()
    {
        this.quantity = new BigDecimal(0);
        this.shippingPrice = new BigDecimal(0);
        this.taxRate = new BigDecimal(0);
        this.unitPrice = new BigDecimal(0);
        this.isMultiPurchase = false;
        this.stockAdjusted = false;
    }
    
    public final void addSubItem(OrderItem item)
    {
        if(this.subItems == null)
            this.subItems = new ArrayList();
        this.subItems.add(item);
    }

    /**
     * Only "PayPal", in any letter case, changes the type; null and any other method keep the
     * current value.
     */
    public final void setPaymentMethod(String method) 
    {
        if(method == null)
            return;
        
        if(method.equalsIgnoreCase("PayPal"))
            this.paymentType = 4;
    }
    
    public final void setInvoicePaymentTerm()
    {
        this.paymentType = 12;
    }
    
    /**
     * Removes the currency markers and surrounding blanks before parsing with two decimals, so
     * "12.50 EUR" reaches the parser as "12.50".
     */
    private BigDecimal parseCurrency(String text)
    {
        if(text != null)
        {
            // Währungszeichen entfernen
            text = text.replace("EUR", "");
            text = text.replace("£", "");
            text = text.replace("CHF", "");
            text = text.trim();
        }
        BigDecimal result = NumberFormatter.parseDecimal(text, 2, false);
        return result;
    }
    
    /**
     * Parsed with three decimals, one more than prices, so fractional quantities keep their
     * precision.
     */
    public final void setQuantity(String quantity)
    {
        this.quantity = NumberFormatter.parseDecimal(quantity, 3, false);
    }
    
    public final void setUnitPrice(String price)
    {
        this.unitPrice = this.parseCurrency(price);
    }
    
    public final void setShippingPrice(String price)
    {
        this.shippingPrice = this.parseCurrency(price);
    }
    
    /**
     * Passes false, so a preview never creates a contact. The border stays visible only for a new
     * customer on a single purchase.
     */
    public final void showCustomer(JTextPane target, JPanel border)
    {
        this.customerId = this.resolveCustomerId(false);
        
        DetailBuilder detail = new DetailBuilder(3);
        if(this.isMultiPurchase)
        {
            detail.addText("Mehrfachkauf");
            detail.addRow("Zu", this.nickname);
            border.setVisible(false);
        }
        else
        {
            if(this.customerId == 0)
            {
                detail.addText("Neuer Kunde:");
                detail.addLabel(this.name);
                detail.addRow("ebay", this.nickname);
                detail.addText(this.address);
            }
            else
            {
                detail.addText("Kunde vorhanden:");
                Contact contact = AppActions.loadContact(this.customerId);
                detail.addLabel(contact.toString());
                detail.addRow("ebay", contact.nickname);
                border.setVisible(false);
            }
        }
        detail.writeTo(target);
    }
    
    public final void showArticle(JTextPane target)
    {
        DetailBuilder detail = new DetailBuilder(3);
        if(this.articleId != 0)
        {
            // prefer cache
            Article cachedArticle = (Article) articleCache.get(this.articleId);

            // When no article name was imported, the database copy replaces the cached one. If
            // neither source yields an article, articleId is reset to 0, and addPosition will then
            // create a new article on save.
            if(this.articleName == null)
            {
                // ohne importierten Artikelnamen aus der Datenbank laden
                cachedArticle = Article.findById(this.articleId);
            }

            if(cachedArticle != null)
            {
                detail.addText("Artikel zugeordnet:");
                detail.addLabel(cachedArticle.toString());
                
                // Caches the article only when its id is absent, which keeps the first instance
                // stored for that id.
                if(!articleCache.containsKey(cachedArticle.id))
                {
                    articleCache.put(cachedArticle.id, cachedArticle);
                }
            }
            else
            {
                this.articleId = 0;
                detail.addLabel("---");
            }
            
        }
        else if(this.article != null)
        {
            detail.addLabel(this.article.toString());
        }
        else
        {
            // Artikelname aus Import anzeigen
            detail.addLabel(this.articleName);
        }
        
        // A zero or negative tax rate is not shown.
        if(this.taxRate.signum() > 0)
            detail.addRow("MwSt.", NumberFormatter.format(this.taxRate, -1, -1) + " %");
        detail.addRow("Menge", NumberFormatter.format(this.quantity, -1, -1));
            
        if(!this.isMultiPurchase)
        {
            detail.addRow("St\u00fcckpreis", NumberFormatter.formatFixed(this.unitPrice, 2));
            detail.addRow("Versand", NumberFormatter.formatFixed(this.shippingPrice, 2));
        }
        else
        {
            detail.addRow("Verkaufspreis", NumberFormatter.formatFixed(this.unitPrice, 2));
        }
        
        detail.writeTo(target);
    }
    
    /**
     * Returns customerId when it is already set. Otherwise it searches contacts with the same
     * nickname: a firm matches when the buyer name contains the firm name, a person when the buyer
     * name contains the last name and, if one is present, the first name. Without a match it
     * returns 0, or, when createCustomer is true, creates and saves a contact and stores its id.
     */
    private int resolveCustomerId(boolean createCustomer)
    {
        if(this.customerId > 0)
        {
            return this.customerId;
        }
        else
        {
            ArrayList contacts = Contact.findByNickname(this.nickname);
            
            if(contacts != null)
            {
                for(Contact contact : (ArrayList<Contact>) contacts)
                {
                    if(contact.isFirm())
                    {
                        Company firm = contact.getCompany();
                        if(this.name.contains(firm.name))
                        {
                            this.customerId = contact.id;
                            return contact.id;
                        }
                    }
                    else if(contact.isPerson())
                    {
                        Person person = contact.getPerson();
                        if(person != null)
                        {
                            if(TString.isSet(this.name))
                            {
                                // Example: name "Anna Maria Schulz" matches a person with last
                                // name "Schulz" and either first name "Anna Maria" or no first
                                // name.
                                if(TString.isSet(person.lastName) && this.name.contains(person.lastName) && (person.firstName == null || this.name.contains(person.firstName)))
                                {
                                    this.customerId = contact.id;
                                    return contact.id;
                                }
                            }
                        }
                    }
                }
            }

            if(!createCustomer)
                return 0;
            
            // The constructor argument and the type hold the same value: 1 for a company, 2 for a
            // person.
            Contact newCustomer = new Contact(this.isCompany ? 1 : 2);
            newCustomer.nickname = this.nickname;
            newCustomer.number = AutoNumberer.numberFor("AUTONUM_KONTAKT-NR", true);
            
            if(this.isCompany)
            {
                newCustomer.type = 1;
                
                Company firm = new Company();
                firm.name = this.name;
                newCustomer.setCompany(firm);
            }
            else
            {
                newCustomer.type = 2;
                Person person = new Person();
                
                String name = this.name;
                
                if(name != null)
                {
                    // All tokens before the last one become the first name. "Anna Maria Schulz"
                    // gives first name "Anna Maria" and last name "Schulz"; a single token becomes
                    // only the last name. Doubled blanks produce empty tokens, and the final trim
                    // removes the extra blanks they leave in the first name.
                    String[] nameTokens = name.trim().split(" ");
                    
                    if(nameTokens.length == 1)
                    {
                        person.lastName = nameTokens[0];
                    }
                    else if(nameTokens.length > 1)
                    {
                        StringBuilder firstNameBuilder = new StringBuilder();
                        for(int i=0; i<nameTokens.length-1; i++)
                        {
                            firstNameBuilder.append(nameTokens[i] + " ");
                        }
                        
                        person.firstName = firstNameBuilder.toString().trim();
                        person.lastName = nameTokens[nameTokens.length-1];
                    }
                }
                
                newCustomer.setPerson(person);
            }
            
            // Saved before its id is read, because the email link below needs customerId.
            newCustomer.save(true);
            
            this.customerId = newCustomer.id;
            
            // Mail speichern (die Anschrift legt saveOrder als Adresse an)
            if(!TString.isEmpty(this.email))
            {
                ContactLink linkEmail = new ContactLink(4, this.email);
                linkEmail.contactId = this.customerId;
                linkEmail.save();
            }
            
            return this.customerId;
        }
    }
    
    /**
     * Returns false and stores nothing for a multi-purchase. Otherwise it saves the document
     * twice: first so the positions can use its id, then with totals, shipping and payment filled
     * in. It then returns true.
     */
    public final boolean saveOrder(int documentType, boolean paymentDone, boolean externalNumber)
    {
        if(this.isMultiPurchase)
            return false;

        // True only when externalNumber is requested and orderNote is non-empty. The document
        // constructor gets the inverse, and orderNote then becomes the document number.
        boolean useExternalNumber = !(!externalNumber || TString.isEmpty(this.orderNote));
        
        Document2 document = new Document2(documentType, true, !useExternalNumber);

        document.netInvoice = 2;

        // die Extern-Nr als Dokument-Nr verwenden, wenn eine vorhanden ist
        if(useExternalNumber)
        {
            document.number = this.orderNote;
        }

        if(this.startDate != null)
        {
            document.date =  this.startDate;
            document.serviceFrom = this.startDate;
        }

        // When both dates are set, serviceFrom ends up as endDate; when neither is set, it falls
        // back to documentDate before the first save.
        if(this.endDate != null)
        {
            document.shippingDate = this.endDate;
            document.serviceFrom = this.endDate;
        }

        document.trackingNumber = this.reference;
        document.mark = this.customerNumber;

        // Creates the customer when no match exists, so the document gets a contact id before any
        // address lookup.
        document.contactId = this.resolveCustomerId(true);
        
        // Rechnungsadresse finden/anlegen
        if(this.billingAddressId > 0)
        {
            document.addressId = this.billingAddressId;
        }
        else
        {
            boolean addressFound = false;
            // An address matches when its street, zip and city equal lastName, firstName and
            // street, ignoring case; a match is remembered in billingAddressId.
            ArrayList addresses = ContactAddress.listByContact(this.resolveCustomerId(true));
            if(addresses != null)
            {
                for(ContactAddress existAddress : (ArrayList<ContactAddress>) addresses)
                {
                    if(existAddress.street.equalsIgnoreCase(this.lastName)
                       &&
                       existAddress.zip.equalsIgnoreCase(this.firstName)
                       &&
                       existAddress.city.equalsIgnoreCase(this.street))
                    {
                        addressFound = true;
                        this.billingAddressId = existAddress.addressId;
                        document.addressId = this.billingAddressId;
                        break;
                    }
                }
            }
            
            if(!addressFound)
            {
                ContactAddress newInvoiceAddress = new ContactAddress();
                newInvoiceAddress.contactId = this.resolveCustomerId(true);
                newInvoiceAddress.street = this.lastName;
                newInvoiceAddress.suffix = this.company;
                newInvoiceAddress.zip = this.firstName;
                newInvoiceAddress.city = this.street;
                newInvoiceAddress.country = this.city;

                // An address with nothing filled in is not saved, and the document gets 0.
                if(newInvoiceAddress.isBlank())
                {
                    document.addressId = 0;
                }
                else
                {
                    newInvoiceAddress.save();
                    document.addressId = newInvoiceAddress.addressId;
                }
            }
        }

        if(this.shippingAddressId > 0)
        {
            document.deliveryAddressId = this.shippingAddressId;
        }
        else
        {
            // alleinstehende Lieferadresse finden/anlegen

            if(TString.isEmptyMulti(true, new String[]{this.shippingLastName, this.shippingStreet, this.shippingFirstName, this.shippingStreet}))
            {
                // keine gesonderte Lieferadresse ermittelbar
                document.deliveryAddressId = 0;
            }
            else
            {
                // es existiert eine Lieferadresse
                if(   TString.equals(this.lastName, true, new String[]{this.shippingLastName})
                   && TString.equals(this.firstName, true, new String[]{this.shippingFirstName})
                   && TString.equals(this.street, true, new String[]{this.shippingStreet})
                   && TString.equals(this.city, true, new String[]{this.shippingCity}))
                {
                    // es ist die gleiche (komplette) Adresse wie die Rechnungsadresse
                    document.deliveryAddressId = 0;
                }
                else
                {
                    // Reached only when shipping fields are filled and differ from the billing
                    // fields. The address is matched and created the same way as the billing one,
                    // and a match is remembered in shippingAddressId.
                    boolean addressFound = false;
                    ArrayList addresses = ContactAddress.listByContact(this.resolveCustomerId(true));
                    if(addresses != null)
                    {
                        for(ContactAddress existAddress : (ArrayList<ContactAddress>) addresses)
                        {
                            if(existAddress.street.equalsIgnoreCase(this.shippingLastName)
                               &&
                               existAddress.zip.equalsIgnoreCase(this.shippingFirstName)
                               &&
                               existAddress.city.equalsIgnoreCase(this.shippingStreet))
                            {
                                addressFound = true;
                                this.shippingAddressId = existAddress.addressId;
                                document.deliveryAddressId = this.shippingAddressId;
                                break;
                            }
                        }
                    }

                    if(!addressFound)
                    {
                        // Lieferadresse nicht gefunden, neue anlegen
                        ContactAddress newShippingAddress = new ContactAddress();
                        newShippingAddress.contactId = this.resolveCustomerId(false);
                        newShippingAddress.street = this.shippingLastName;
                        newShippingAddress.suffix = this.shippingCompany;
                        newShippingAddress.zip = this.shippingFirstName;
                        newShippingAddress.city = this.shippingStreet;
                        newShippingAddress.country = this.shippingCity;

                        if(newShippingAddress.isBlank())
                        {
                            document.deliveryAddressId = 0;
                        }
                        else
                        {
                            newShippingAddress.save();
                            document.deliveryAddressId = newShippingAddress.addressId;
                        }
                    }
                }
            }
        }

        if(document.deliveryAddressId > 0)
        {
            // immer den gleichen Kunden einsetzen
            document.deliveryContactId = document.contactId;
        }

        if(document.serviceFrom == null)
            document.serviceFrom = this.documentDate;
        document.paymentTypeId = this.paymentType;
        document.save();

        // The main item gets a position only if it carries an article name, id or number; each sub
        // item gets one without this check.
        if(!TString.isEmpty(this.articleName) || this.articleId > 0 || !TString.isEmpty(this.articleNumber))
        {
            addPosition(document, this);
        }

        if((this.subItems != null) && !this.subItems.isEmpty())
        {
            Iterator iterator = this.subItems.iterator();
            while(iterator.hasNext())
            {
                addPosition(document, (OrderItem) iterator.next());
            }
        }
        
        // Adds this item's shipping price to the shipping gross the document already holds.
        document.shippingGross = TMath.add(document.shippingGross, this.shippingPrice, false);
        
        // Finds or creates the shipping entry for shippingProvider with tariff "Versand".
        document.shippingId = ShippingCost.findOrCreateShipping(this.shippingProvider, true);
        
        // Versand-Steuersatz setzen
        BigDecimal shippingVatRate;
        // An item taxed at exactly 0 ships without VAT, so shipping net equals the shipping price;
        // otherwise the configured shipping rate applies.
        if(this.taxRate != null && this.taxRate.signum() == 0)
            shippingVatRate = BigDecimal.ZERO;
        else
            shippingVatRate = ShippingUtils.getVatRate(InvoiceSettings.getShippingVatRate());

        document.shippingTaxRate = shippingVatRate;
        document.shippingNet = ShippingUtils.grossToNet(this.shippingPrice, shippingVatRate);
        
        // Totals are computed first, so totalGross is current when it is copied into amountPaid.
        document.calculateTotals();
        document.paidDate = this.dueDate;
        if(paymentDone)
        {
            // The document counts as paid in full only when paymentDone is true, a due date exists
            // and the document type is 1.
            if(this.dueDate != null && document.docType == 1)
            {
                document.amountPaid = document.totalGross;
            }
        }
        
        // Without a billing address, the delivery address also serves as the billing address.
        if(document.addressId <= 0 && document.deliveryAddressId > 0)
        {
            document.addressId = document.deliveryAddressId;
        }
        
        document.save();
        
        return true;
    }
    
    /**
     * Builds one position from the item's gross unit price, quantity and tax rate through
     * PriceCalculator. An assigned article is saved first. With neither an article nor an id, a
     * new article is created from the imported name and number and cached, so the position always
     * gets an article id.
     */
    private static void addPosition(Document2 document, OrderItem importItem)
    {
        PriceCalculator calculator = new PriceCalculator();
        calculator.taxRatePercent = importItem.taxRate;
        calculator.quantity = importItem.quantity;
        calculator.setGrossUnitPrice(importItem.unitPrice);

        if(importItem.article != null)
        {
            importItem.articleId = importItem.article.save();
        }
        else if(importItem.articleId <= 0)
        {
            // Neuen Artikel anlegen
            Article newArticle = new Article();
            newArticle.name = importItem.articleName;
            newArticle.articleNumber = importItem.articleNumber;
            importItem.articleId = newArticle.save();
            articleCache.put(newArticle.id, newArticle);
        }
        
        InvoiceItem position = new InvoiceItem();
        position.documentId = document.id;
        position.articleId = importItem.articleId;
        position.quantity = importItem.quantity;
        position.vatRate = importItem.taxRate;

        position.grossTotal = calculator.grossTotal;
        position.grossUnitPrice = calculator.grossUnitPrice;
        position.netUnitPrice = calculator.netUnitPrice;
        position.netTotal = calculator.netTotal;

        // List prices are set to the computed unit prices.
        position.listPriceGross = position.grossUnitPrice;
        position.listPriceNet = position.netUnitPrice;

        position.additionalText = importItem.articleDetails;
        if(importItem.article != null)
            position.weight = importItem.article.priceFor(position.quantity);
        
        if(importItem.stockAdjusted)
        {
            // An exception from the stock update is caught, so the position below is saved
            // regardless.
            try
            {
                importItem.article.stock = importItem.article.stock.subtract(importItem.quantity);
                importItem.article.save();
            }
            catch(Exception ex)
            {
                
            }
        }

        position.save();
    }
    
    /**
     * Requires container to be set on this item and on every sub item.
     */
    public final void clearPanels()
    {
        this.container.removeAll();
        
        if(this.subItems != null)
        {
            for(OrderItem item : (ArrayList<OrderItem>) this.subItems)
            {
                item.container.removeAll();
            }
        }
    }

    public final boolean hasSubItems()
    {
        boolean result = false;
        
        if(this.subItems != null)
        {
            result = !this.subItems.isEmpty();
        }
        
        return result;
    }

    /**
     * Records the number even when no article is found. A cached instance for the same id replaces
     * the loaded one, so items with the same article share one stock value. Stock adjustment is
     * then switched on.
     */
    public final Article findArticleByNumber(String articleNumber)
    {
        Article article;

        if(TString.isEmpty(articleNumber))
            return null;

        this.articleNumber = articleNumber;
        
        if((article = Article.findByCode(articleNumber, false)) == null)
            return null;

        Article cachedArticle;
        
        if ((cachedArticle = (Article) articleCache.get(article.id)) != null) // Wenn der Artikel in der Map gefunden wird, dann...
        {
            article = cachedArticle; // den gecachten Artikel als Artikel setzen
        }
        else
        {
            articleCache.put(article.id, article); // einfügen in Map
        }
        
        this.articleId = article.id;
        this.article = article;
        this.stockAdjusted = true;
        
        return article;
    }
    
    public static void initCache()
    {
        articleCache = new HashMap();
    }

    /**
     * A null article is ignored and leaves the current assignment unchanged.
     */
    public final void setArticle(Article article)
    {
        if(article == null)
            return;

        this.article = article;
        this.articleId = article.id;
        this.stockAdjusted = true;
    }
    
    /**
     * Looks for documents whose mark equals customerNumber, the value saveOrder writes into
     * document.mark.
     */
    public final boolean hasPreviousInvoices()
    {
        ArrayList documents = Document2.findByMark(this.customerNumber);
        
        boolean result = false;
        
        if(documents != null)
        {
            result = !documents.isEmpty();
        }
        
        return result;
    }
    
    @Override
    public final String toString()
    {
        TextBuilder builder = new TextBuilder();
        builder.appendLine("Item");
        builder.appendPrefixedLine("Nickname: ", this.nickname);
        builder.appendPrefixedLine("Name: ", this.name);
        
        builder.appendPrefixedLine("Artikel: ", this.articleName);
        builder.appendPrefixedLine("Artikel-Nr.: ", this.articleNumber);
        builder.appendPrefixedLine("Artikel-Details: ", this.articleDetails);
        
        return builder.toString();
    }
}
