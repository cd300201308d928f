/*
 * Holds the postal and e-mail data of one invoice party and writes them as a single address
 * element. Only zip and city can be read back, which lets DatevInvoice check them before the file
 * is written.
 */
package datev.invoice;

import datev.create.DatevFormats;
import datev.create.DatevXml;

import org.w3c.dom.Element;

/** Anschrift eines Rechnungsbeteiligten (Element address); der Name ist auf 50 Zeichen begrenzt. */
public class Address {

    private String name;
    private String street;
    private String zip;
    private String city;
    private String country;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** ISO-Ländercode, z.B. "DE" */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Only the name goes through DatevFormats.cut (limit 50); street, zip, city, country and email
     * are written exactly as set, as name/value pairs in this order.
     */
    void write(DatevXml x, Element parent) {
        x.add(parent, "address", "name", DatevFormats.cut(name, 50), "street", street, "zip", zip,
                "city", city, "country", country, "email", email);
    }
}
