/*
 * Holds one place found by the postal search, together with its coordinates.
 */
package app.contact.dialog;

import java.math.BigDecimal;

final class PostalEntry {

    public String postalCode;
    public String placeName;
    public String name1;
    public BigDecimal longitude;
    public BigDecimal latitude;
    
    
    @Override
    public final String toString() {
        /* PLZ + Ort, ggf. mit abweichendem Zusatznamen */
        
        String string;
        string = postalCode + " " + placeName;
        
        // For example, postal code 10115, place Berlin and name1 "Mitte" show as "10115 Berlin
        // (Mitte)"; a name1 equal to the place name is not repeated.
        if (name1 != null && !name1.isEmpty() && !placeName.equals(name1)) {
            string += " (" + name1 + ")";
        }
        return string;
    }
}
