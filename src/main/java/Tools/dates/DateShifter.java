package Tools.dates;

import Tools.Classic.ClassicTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/** Rechnen mit Kalenderdaten: verschieben, vergleichen, lesen und anzeigen. */
public final class DateShifter {

    private DateShifter() {
    }

    /** Kopie von <code>date</code>, um <code>amount</code> Einheiten des Calendar-Felds <code>field</code> verschoben */
    public static Calendar shift(Calendar date, int amount, int field) {
	if (date == null) {
	    return null;
	}
	Calendar result = (Calendar) date.clone();
	result.add(field, amount);
	return result;
    }

    /** Setzt die Uhrzeit auf 0:00:00.000 */
    public static void clearTime(Calendar date) {
	if (date != null) {
	    date.set(Calendar.HOUR_OF_DAY, 0);
	    date.set(Calendar.MINUTE, 0);
	    date.set(Calendar.SECOND, 0);
	    date.set(Calendar.MILLISECOND, 0);
	}
    }

    /** Anzahl der Kalendertage von <code>from</code> bis <code>to</code> (negativ, wenn <code>to</code> früher liegt) */
    public static int daysBetween(Calendar from, Calendar to) {
	return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
		to.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /** <code>true</code>, wenn beide Daten gesetzt sind und höchstens einen Monat auseinander liegen */
    public static boolean isCloseTogether(Calendar first, Calendar second) {
	return first != null && second != null && Math.abs(daysBetween(first, second)) <= 31;
    }

    /** Datum im Anzeigeformat; "" für <code>null</code> */
    public static String format(Calendar date) {
	return date == null ? "" : ClassicTools.getDisplayDateFormat().format(date.getTime());
    }

    /** Liest ein Datum im ISO-Format (yyyy-MM-dd, auch mit Uhrzeit) oder im Anzeigeformat; <code>null</code> wenn ungültig */
    public static Calendar parseDate(String text) {
	if (text == null || text.trim().isEmpty()) {
	    return null;
	}
	text = text.trim();
	for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy" }) {
	    try {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		Calendar date = Calendar.getInstance();
		date.setTime(format.parse(text));
		return date;
	    } catch (ParseException e) {
		// nächstes Format versuchen
	    }
	}
	try {
	    Calendar date = Calendar.getInstance();
	    date.setTime(ClassicTools.getDisplayDateFormat().parse(text));
	    return date;
	} catch (ParseException e) {
	    return null;
	}
    }

    /** Uhrzeit "HH:mm" als Calendar des heutigen Tages; <code>null</code> wenn ungültig */
    public static Calendar toCalendar(String time) {
	try {
	    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	    format.setLenient(false);
	    Calendar parsed = Calendar.getInstance();
	    parsed.setTime(format.parse(time.trim()));
	    Calendar result = Calendar.getInstance();
	    clearTime(result);
	    result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
	    result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
	    return result;
	} catch (ParseException | NullPointerException e) {
	    return null;
	}
    }

    /** Datum ausgeschrieben, z.B. "Freitag, 11. Dezember 2026"; "" für <code>null</code> */
    public static String formatLongDate(Calendar date) {
	return date == null ? "" : new SimpleDateFormat("EEEE, d. MMMM yyyy", java.util.Locale.GERMAN).format(date.getTime());
    }

    /** Minuten als Dauer "h:mm" */
    public static String formatMinutes(int minutes) {
	return (minutes < 0 ? "-" : "") + Math.abs(minutes / 60) + ":" + String.format("%02d", Math.abs(minutes % 60));
    }

    /** Liest eine Dauer "h:mm" (oder ganze Minuten) in Minuten; 0 wenn ungültig */
    public static int parseMinutes(String text) {
	try {
	    String[] parts = text.trim().split(":");
	    return parts.length == 2 ? Integer.parseInt(parts[0].trim()) * 60 + (parts[0].trim().startsWith("-") ? -1 : 1) * Integer.parseInt(parts[1].trim()) : Integer.parseInt(parts[0]);
	} catch (NumberFormatException | NullPointerException e) {
	    return 0;
	}
    }
}
