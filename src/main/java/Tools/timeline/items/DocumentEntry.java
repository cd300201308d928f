package Tools.timeline.items;

import java.util.Calendar;

/**
 * Eintrag im Verlauf (Zeitleiste) eines Kontakts: ein Beleg mit Datum, Titel und Kurztext.
 */
public class DocumentEntry {

    public Calendar date;
    public String title;
    public String text;
    /** Der Beleg selbst */
    public Object document;

    @Override
    public String toString() {
        return title + (text != null ? "\n" + text : "");
    }
}
