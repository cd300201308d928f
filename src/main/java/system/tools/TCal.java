package system.tools;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.ZoneId;
import java.time.ZonedDateTime;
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

    /** Zeitpunkt als Calendar oder <code>null</code>. */
    public static Calendar toCalendar(ZonedDateTime time) {
        return time == null ? null : GregorianCalendar.from(time);
    }

    /** Calendar als Zeitpunkt oder <code>null</code>. */
    public static ZonedDateTime toZonedDateTime(Calendar cal) {
        return cal == null ? null : ZonedDateTime.ofInstant(cal.toInstant(), ZoneId.systemDefault());
    }

    /** Datum aus "dd.MM.yyyy" oder <code>null</code>, wenn der Text kein gültiges Datum ist. */
    public static LocalDate toLocalDate(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("d.M.yyyy"));
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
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

    /** Zeitpunkt im SQL-Format yyyy-MM-dd HH:mm:ss oder <code>null</code>. */
    public static String toStringSql(LocalDateTime time) {
        return time == null ? null : time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Datum "dd.MM.yyyy", Monat "MM.yyyy" bzw. Zeitpunkt "dd.MM.yyyy HH:mm"; <code>null</code> ergibt "". */
    public static String toString(Temporal t) {
        return toString(t, true, false);
    }

    /** Wie {@link #toString(Temporal)}; bei Zeitpunkten mit/ohne Uhrzeit und Sekunden. */
    public static String toString(Temporal t, boolean withTime, boolean withSeconds) {
        if (t == null) {
            return "";
        }
        if (t instanceof YearMonth) {
            return DateTimeFormatter.ofPattern("MM.yyyy").format(t);
        }
        if (t instanceof ZonedDateTime) {
            t = ((ZonedDateTime) t).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        }
        if (t instanceof LocalDateTime && withTime) {
            return DateTimeFormatter.ofPattern(withSeconds ? "dd.MM.yyyy HH:mm:ss" : "dd.MM.yyyy HH:mm").format(t);
        }
        return DateTimeFormatter.ofPattern("dd.MM.yyyy").format(t);
    }
}
