package app.contact.dialog;

/**
 * Änderungs-Merker der Kontaktdaten: gesetzt, wenn die Liste der verfügbaren Gruppen bearbeitet wurde; Listen, die
 * die Gruppen zwischenspeichern (z.B. Gruppenfilter einer Kontaktliste), laden dann neu und setzen ihn zurück.
 */
public final class ContactState {

    /** Die Liste der verfügbaren Gruppen wurde bearbeitet. */
    public static boolean groupsChanged;

    private ContactState() {
    }
}
