package system.sql;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import system.db.DbConf.DbType;
import system.tools.TDatabase;

/** Bedingung "spalte operator wert" einer {@link SqlQuery}; Grundlage der übrigen Bedingungsarten. */
public class Condition {

    private final String column;
    private final String operator;
    private final Object value;

    /** @param value Zahl, Text, UUID, Wahrheitswert oder Datum (LocalDate, LocalDateTime, java.sql.Date) */
    public Condition(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /** Für Unterklassen, die {@link #getSql} selbst bilden */
    protected Condition() {
        this(null, null, null);
    }

    /** SQL-Text der Bedingung; leer, wenn sie entfällt (ohne Wert, z.B. kein "Datum von") */
    public String getSql(DbType dbType) {
        return value == null ? "" : column + " " + operator + " " + literal(value, dbType);
    }

    /** SQL-Schreibweise eines Werts: Texte, UUIDs und Datumswerte in Hochkommas, Wahrheitswerte als 1/0 */
    protected static String literal(Object value, DbType dbType) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        String text;
        if (value instanceof LocalDateTime) {
            text = ((LocalDateTime) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } else if (value instanceof LocalDate || value instanceof java.sql.Date) {
            text = value.toString();
        } else {
            text = TDatabase.escape(value.toString());
            if (dbType == DbType.MySql) {
                text = text.replace("\\", "\\\\");
            }
        }
        return "'" + text + "'";
    }
}
