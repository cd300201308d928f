/* Stand-in for iText 7 (AGPL, not used here): document events, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.events;

/** Ereignis mit Typ. */
public class Event {

    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
