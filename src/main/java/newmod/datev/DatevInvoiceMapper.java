/*
 * Fills a DATEV Invoice structure from a billing document as the addData hook of DatevInvoice. It
 * writes the invoice number and dates, the recipient as invoice party, one line per chargeable
 * item plus an optional shipping line, and totals with one tax line per tax summary entry. ownData
 * and type are not declared here, so they come from DatevInvoice; DatevInvoiceExport sets the type
 * for each document before calling createXML. A missing mandatory value adds an error to status
 * and returns false, leaving the structure partly filled.
 */
package newmod.datev;

import Tools.files.Amounts;
import Tools.files.TaxSummary;

import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.InvoiceSettings;
import app.actions.AppActions;
import app.contacts.Contact;
import app.contacts.ContactAddress;

import datev.create.DatevFormats;
import datev.create.DatevInvoice;
import datev.invoice.Address;
import datev.invoice.Invoice;
import datev.invoice.InvoiceInfo;
import datev.invoice.InvoiceIssuer;
import datev.invoice.InvoiceItemList;
import datev.invoice.PriceLineAmount;
import datev.invoice.TaxLine;
import datev.invoice.TotalAmount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import system.status.Status;
import system.tools.TC;
import system.tools.TCountries;
import system.tools.TList;
import system.tools.TMath;
import system.tools.TString;

public final class DatevInvoiceMapper extends DatevInvoice {

    @Override
    protected final boolean addData(Invoice ds, Object data, Status status) {
        Document2 docs = (Document2) data;
        if (TString.isEmpty(docs.number)) {
            status.addError("Rechnungs-Nr. fehlt");
            return false;
        }
        InvoiceInfo invoiceInfo = new InvoiceInfo();
        invoiceInfo.setInvoiceId(docs.number);
        // The delivery date falls back to the invoice date when no service start is set.
        invoiceInfo.setInvoiceDate(AppActions.formatIsoDate(docs.date));
        if (docs.serviceFrom == null) {
            invoiceInfo.setDeliveryDate(AppActions.formatIsoDate(docs.date));
        } else {
            invoiceInfo.setDeliveryDate(AppActions.formatIsoDate(docs.serviceFrom));
        }
        invoiceInfo.setInvoiceType(getInvoiceTypeString());
        ds.setInvoiceInfo(invoiceInfo);

        InvoiceIssuer issuer;
        // Party data comes from the document's contact (its VAT id, and its first communication
        // value used as email) and from the document's own recipient name and address.
        Contact contact = AppActions.loadContact(docs.contactId);
        if (contact == null) {
            status.addError("Kontaktdaten können nicht geladen werden");
            return false;
        }
        issuer = new InvoiceIssuer();
        if (TString.isSet(contact.vatId)) {
            issuer.setVatId(contact.vatId);
        }
        Address address = new Address();
        String mail = contact.getFirstCommValue();
        if (TString.isSet(mail)) {
            address.setEmail(mail);
        }
        address.setName(docs.getRecipientName());
        ContactAddress contactAddress = docs.getAddress();
        if (contactAddress == null) {
            status.addError("Adresse kann nicht geladn werden");
            return false;
        }
        if (TString.isSet(contactAddress.street)) {
            address.setStreet(contactAddress.street);
        }
        address.setZip(contactAddress.zip);
        address.setCity(contactAddress.city);
        // An empty country means the own company's country code; otherwise the country name is
        // looked up as a code, and any problems are reported into status.
        address.setCountry(TString.isEmpty(contactAddress.country)
                ? ownData.countryCode
                : TCountries.getCodeByCountryName(contactAddress.country, status));
        issuer.setAddress(address);
        ds.setInvoiceParty(issuer);

        DecimalFormat df = DatevFormats.getDeci2();
        // Both credit note types set credit. It is passed to numToString for money amounts but
        // never for tax rates.
        boolean credit = (type == DatevInvoice.Type.gutschriftKorrektur)
                || (type == DatevInvoice.Type.gutschriftGesetzl);

        ArrayList<InvoiceItem> items = InvoiceItem.findByDocument(docs.id, InvoiceSettings.hasInvoicing(),
                InvoiceSettings.isExtendedDocument());
        if (TList.isEmpty(items)) {
            status.addError("Keine Position(en) geladen");
            return false;
        }
        List<InvoiceItemList> invoiceItemLists = ds.getInvoiceItemList();
        for (InvoiceItem item : items) {
            // Optional items and items whose gross total is zero produce no line, while a single
            // remaining item without text fails the whole document.
            if (item.type == InvoiceItem.TYPE_OPTIONAL) {
                continue;
            }
            if (TMath.isZero(item.grossTotal, true)) {
                continue;
            }
            InvoiceItemList invoiceItemList = new InvoiceItemList();
            String art = item.getArticleCode();
            if (TString.isSet(art)) {
                invoiceItemList.setProductId(art);
            }
            String desc = item.getFullText();
            if (TString.isEmpty(desc)) {
                status.addError("Bezeichnung einer Rechnungs-Position fehlt");
                return false;
            }
            invoiceItemList.setDescriptionShort(desc);
            invoiceItemList.setQuantity(TC.toString(item.quantity, df));
            invoiceItemList.setOrderUnit(item.getUnitLabel());
            // Net-priced documents carry net unit prices in the DatevFormats.getDeci3 format and
            // net line totals; other documents use gross values in the df format, and never both.
            if (docs.isNetPricing()) {
                invoiceItemList.setNetProductPrice(numToString(item.netUnitPrice, credit, DatevFormats.getDeci3()));
            } else {
                invoiceItemList.setGrossProductPrice(numToString(item.grossUnitPrice, credit, df));
            }
            PriceLineAmount lineAmount = new PriceLineAmount();
            lineAmount.setCurrency(ownData.currencyCode);
            if (docs.isNetPricing()) {
                lineAmount.setNetPriceLineAmount(numToString(item.netTotal, credit, df));
            } else {
                lineAmount.setGrossPriceLineAmount(numToString(item.grossTotal, credit, df));
            }
            lineAmount.setTax(numToString(item.vatRate, false, df));
            invoiceItemList.setPriceLineAmount(lineAmount);
            invoiceItemLists.add(invoiceItemList);
        }
        // Shipping becomes its own line whenever the gross shipping amount is not zero, with
        // quantity 1 and the shipping label but no product id or unit.
        if (TMath.isNotZero(docs.shippingGross, false)) {
            InvoiceItemList invoiceItemList = new InvoiceItemList();
            invoiceItemList.setQuantity(TC.toString(1, df));
            invoiceItemList.setDescriptionShort(docs.getShippingLabel());
            PriceLineAmount lineAmount = new PriceLineAmount();
            lineAmount.setCurrency(ownData.currencyCode);
            if (docs.isNetPricing()) {
                lineAmount.setNetPriceLineAmount(numToString(docs.shippingNet, credit, df));
            } else {
                lineAmount.setGrossPriceLineAmount(numToString(docs.shippingGross, credit, df));
            }
            lineAmount.setTax(numToString(docs.shippingTaxRate, false, df));
            invoiceItemList.setPriceLineAmount(lineAmount);
            invoiceItemLists.add(invoiceItemList);
        }

        // Totals are recalculated before the tax summary is read so that it matches the current
        // items.
        docs.calculateTotals();
        TaxSummary taxSummary = docs.getTaxSummary();
        Amounts totals = taxSummary.getTotals();
        TotalAmount totalAmount = new TotalAmount();
        totalAmount.setCurrency(ownData.currencyCode);
        totalAmount.setNetTotalAmount(numToString(totals.net, credit, df));
        // Both gross totals, excluding and including third-party collection, are set to the same
        // base value.
        totalAmount.setTotalGrossAmountExcludingThirdPartyCollection(numToString(totals.base, credit, df));
        totalAmount.setTotalGrossAmountIncludingThirdPartyCollection(numToString(totals.base, credit, df));
        List<TaxLine> taxLines = totalAmount.getTaxLine();
        // Each summary entry maps base to the gross amount, net to the net amount and sum to the
        // tax field; margin is written as the tax amount only when it is not zero.
        for (Amounts amounts : (ArrayList<Amounts>) taxSummary.getEntries()) {
            TaxLine taxLine = new TaxLine();
            taxLine.setGrossPriceLineAmount(numToString(amounts.base, credit, df));
            taxLine.setNetPriceLineAmount(numToString(amounts.net, credit, df));
            taxLine.setTax(numToString(amounts.sum, false, df));
            if (!TMath.isZero(amounts.margin, true)) {
                taxLine.setTaxAmount(numToString(amounts.margin, credit, df));
            }
            taxLine.setCurrency(ownData.currencyCode);
            taxLines.add(taxLine);
        }
        ds.setTotalAmount(totalAmount);
        return true;
    }
}
