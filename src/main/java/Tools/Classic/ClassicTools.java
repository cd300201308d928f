package Tools.Classic;

import Control.AppStartup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Datumsformate der Datenbank (ISO) und der Anzeige (gemäß eingestellter Sprache). */
public final class ClassicTools {

    private static SimpleDateFormat sqlDateFormat;
    private static DateFormat displayDateFormat;

    private ClassicTools() {
    }

    /** Legt die Formate an; die Anzeige folgt der in den Einstellungen gewählten Sprache (dort: 4-stelliges Jahr) */
    public static void init() {
	sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	sqlDateFormat.setLenient(false);
	Locale locale = AppStartup.getLocale();
	displayDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale != null ? locale : Locale.getDefault());
    }

    /** Format, in dem die Datenbank Datumswerte als Text liefert (yyyy-MM-dd) */
    public static SimpleDateFormat getSqlDateFormat() {
	if (sqlDateFormat == null) {
	    init();
	}
	return sqlDateFormat;
    }

    public static DateFormat getDisplayDateFormat() {
	if (displayDateFormat == null) {
	    init();
	}
	return displayDateFormat;
    }
}
