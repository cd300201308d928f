package system.tools;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Umwandlungen zwischen Calendar, LocalDate und SQL-Datumswerten.
 */
public final class TCal {

    private TCal() {
    }

    /** LocalDate als Calendar (Mitternacht, lokale Zeitzone) oder <code>null</code>. */
    public static Calendar toCalendar(LocalDate date) {
        return date == null ? null : GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault()));
    }

    /** Calendar als LocalDate oder <code>null</code>. */
    public static LocalDate toLocalDate(Calendar cal) {
        return cal == null ? null : LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /** JDBC-Datum (Text-Darstellung yyyy-mm-dd) oder <code>null</code>. */
    public static java.sql.Date toSqlDate(LocalDate date) {
        return date == null ? null : java.sql.Date.valueOf(date);
    }

    /** Datum im SQL-Format yyyy-MM-dd oder <code>null</code>. */
    public static String toStringSql(LocalDate date) {
        return date == null ? null : date.toString();
    }
}
