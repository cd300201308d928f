package data.club;

import Control.database.QueryResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Basis der Datensätze aus der Verwaltungsdatenbank: öffentliche Felder werden beim Laden aus den gleichnamigen
 * Spalten gefüllt (ohne Beachtung von Groß-/Kleinschreibung und Unterstrichen).
 */
public abstract class ClubRecord {

    /** Tabelle, aus der die Datensätze stammen */
    public abstract String getTableName();

    /**
     * Führt die Abfrage aus und erzeugt je Zeile ein Objekt der Klasse <code>type</code>.
     * 
     * @return Liste der Datensätze; leer bei fehlender Verbindung oder Fehler
     */
    public static ArrayList queryRecords(QueryResult db, String sql, Class type) {
	ArrayList records = new ArrayList();
	if (db == null) {
	    return records;
	}
	db.runStatement(sql);
	Map<String, Integer> columns = new HashMap<>();
	for (int i = 1; i <= db.getColumnCount(); i++) {
	    columns.put(key(db.getColumnName(i)), i);
	}
	while (db.next2()) {
	    try {
		Object record = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getFields()) {
		    Integer column = columns.get(key(field.getName()));
		    if (column != null && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
			field.set(record, convert(db.getObject(column), field.getType()));
		    }
		}
		records.add(record);
	    } catch (ReflectiveOperationException | IllegalArgumentException e) {
		System.err.println("Datensatz " + type.getSimpleName() + " nicht lesbar: " + e);
	    }
	}
	return records;
    }

    private static String key(String name) {
	return name.replace("_", "").toLowerCase();
    }

    private static Object convert(Object value, Class<?> type) {
	if (type == int.class) {
	    return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	if (type == boolean.class) {
	    return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.TRUE.equals(value);
	}
	if (type == BigDecimal.class && value instanceof Number) {
	    return new BigDecimal(value.toString());
	}
	if (type == String.class) {
	    return value == null ? null : value.toString();
	}
	return value;
    }
}
