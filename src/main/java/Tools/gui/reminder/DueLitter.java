package Tools.gui.reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Erinnerungseintrag für einen fälligen Wurf bzw. Schlupf: Termin, Beschreibung und Erstellzeitpunkt. */
public final class DueLitter {
    public Calendar dueDate;
    public String details;
    public Calendar timestamp;

    @Override
    public String toString() {
        String date = dueDate == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(dueDate.getTime());
        return details == null ? date : date + " " + details;
    }
}
