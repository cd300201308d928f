/*
 * One invoice line whose quantity and prices are kept as preformatted strings. write emits them as
 * attributes of an invoice_item_list element, with the line amount nested as a child of that
 * element.
 */
package datev.invoice;

import datev.create.DatevFormats;
import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Eine Rechnungsposition (Element invoice_item_list) mit ihrem Zeilenbetrag; Texte höchstens 40 Zeichen. */
public class InvoiceItemList {

    private String productId;
    private String descriptionShort;
    private String quantity;
    private String orderUnit;
    private String netProductPrice;
    private String grossProductPrice;
    private PriceLineAmount priceLineAmount;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setOrderUnit(String orderUnit) {
        this.orderUnit = orderUnit;
    }

    /** Netto-Einzelpreis mit drei Nachkommastellen */
    public void setNetProductPrice(String netProductPrice) {
        this.netProductPrice = netProductPrice;
    }

    public void setGrossProductPrice(String grossProductPrice) {
        this.grossProductPrice = grossProductPrice;
    }

    public void setPriceLineAmount(PriceLineAmount priceLineAmount) {
        this.priceLineAmount = priceLineAmount;
    }

    void write(DatevXml x, Element parent) {
        // Product id, short description and order unit go through DatevFormats.cut with limit 40.
        // Quantity and both prices are written exactly as given, so their number format is the
        // caller's job.
        Element e = x.add(parent, "invoice_item_list", "product_id", DatevFormats.cut(productId, 40),
                "description_short", DatevFormats.cut(descriptionShort, 40), "quantity", quantity,
                "order_unit", DatevFormats.cut(orderUnit, 40), "net_product_price", netProductPrice,
                "gross_product_price", grossProductPrice);
        // The price_line_amount child goes under this item's own element, not under parent;
        // priceLineAmount must be set beforehand because it is used without a null check.
        priceLineAmount.write(x, e);
    }
}
