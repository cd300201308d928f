package Tools;

import Control.database.QueryResult;
import system.tools.TString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

/** Baut SELECT-Anweisungen bzw. WHERE-Bedingungen aus einzelnen Bedingungen zusammen. */
public class QueryBuilder {

    /** LIKE-Vergleiche ohne Beachtung der Groß-/Kleinschreibung */
    public boolean caseInsensitive = false;

    private final String table;
    private final ArrayList<String> conditions = new ArrayList<>();
    /**
     * One connector joins all conditions. To mix AND and OR, build a nested builder without a
     * table and add its build() result with brackets.
     */
    private String connector = "AND";
    private String order;
    private String group;
    private int limit;

    public QueryBuilder() {
        this(null);
    }

    public QueryBuilder(String table) {
        this.table = table;
    }

    /** Entfernt alle Bedingungen, Sortierung und Begrenzung */
    public void reset() {
        // GROUP BY and caseInsensitive are kept by reset.
        conditions.clear();
        connector = "AND";
        order = null;
        limit = 0;
    }

    /** Verknüpfung der Bedingungen: "AND" (Standard) oder "OR" */
    public void setJoin(String connector) {
        this.connector = connector.trim().toUpperCase();
    }

    /** Gruppiert nach den Spalten (GROUP BY) */
    public void groupBy(String columns) {
        this.group = columns;
    }

    public void orderBy(String order) {
        this.order = order;
    }

    /** Liefert höchstens <code>rows</code> Datensätze (0 = alle) */
    public void setLimit(int rows) {
        this.limit = rows;
    }

    /**
     * Fügt die Bedingung "spalte operator wert" hinzu; ist der Wert <code>null</code> oder ein leerer Text, entfällt
     * die Bedingung.
     */
    public void addCondition(String column, String operator, Object value) {
        // Null or "" drops the condition, so optional filter values can be passed unchecked. Text
        // of spaces only is not empty and is still added.
        if (value == null || value instanceof String && ((String) value).isEmpty()) {
            return;
        }
        if (caseInsensitive && value instanceof String) {
            // UPPER on both sides makes the comparison case-insensitive. This applies only to
            // String values.
            conditions.add("UPPER(" + column + ") " + operator + " UPPER(" + literal(value) + ")");
        } else {
            conditions.add(column + " " + operator + " " + literal(value));
        }
    }

    /** Fügt eine fertige Bedingung hinzu, bei <code>brackets</code> in Klammern */
    public void addCondition(String condition, boolean brackets) {
        if (condition != null && !condition.trim().isEmpty()) {
            conditions.add(brackets ? "(" + condition + ")" : condition);
        }
    }

    /**
     * Bedingung "spalte IN (...)": <code>values</code> ist eine Liste von Werten, eine Unterabfrage (SELECT ...) oder
     * ein Text mit durch Komma getrennten Werten. Eine leere Liste trifft keinen Datensatz.
     */
    public void whereIn(String column, Object values, boolean brackets) {
        StringBuilder list = new StringBuilder();
        // Text starting with SELECT counts as a subquery and is inserted unchanged.
        if (values instanceof String && ((String) values).trim().toUpperCase().startsWith("SELECT")) {
            list.append(values);
        } else {
            Collection<?> items = values instanceof Collection ? (Collection<?>) values
                    : values == null ? new ArrayList<>() : Arrays.asList(String.valueOf(values).trim().split("\\s*[,;]\\s*|\\s+"));
            for (Object item : items) {
                if (item == null || item.toString().isEmpty()) {
                    continue;
                }
                if (list.length() > 0) {
                    list.append(",");
                }
                // Strings that look like whole numbers go in unquoted, e.g. "12" stays 12 while
                // "A1" becomes 'A1'.
                list.append(item instanceof String && ((String) item).matches("-?\\d+") ? item : literal(item));
            }
            if (list.length() == 0) {
                // IN (NULL) matches no row, so an empty list filters out everything instead of
                // producing an invalid "IN ()".
                list.append("NULL");
            }
        }
        addCondition(column + " IN (" + list + ")", brackets);
    }

    /** Bedingung "spalte IN (unterabfrage)", bei <code>notIn</code> "spalte NOT IN (unterabfrage)" */
    public void addSubquery(String column, String subquery, boolean notIn) {
        // This is added without the empty check of the other methods.
        conditions.add(column + (notIn ? " NOT IN (" : " IN (") + subquery + ")");
    }

    /** Teiltext-Suche ohne Beachtung der Groß-/Kleinschreibung; entfällt bei leerem Suchtext */
    public void addLike(String column, String text) {
        if (text != null && !text.trim().isEmpty()) {
            // The search text is trimmed, uppercased and wrapped in %, so " abc" becomes '%ABC%'
            // and matches anywhere in the column.
            conditions.add("UPPER(" + column + ") LIKE " + literal("%" + TString.toUpperCase(text.trim()) + "%"));
        }
    }

    /** Jedes Wort des Suchtexts muss in einer der (durch Komma getrennten) Spalten vorkommen */
    public void addSearch(String columns, String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        // Each word becomes its own bracketed OR group across the columns. With AND as connector
        // every word must occur somewhere, e.g. columns "NAME,ORT" and the text "max berlin" give
        // two groups.
        for (String word : TString.toUpperCase(text.trim()).split("\\s+")) {
            StringBuilder any = new StringBuilder();
            for (String column : columns.split(",")) {
                any.append(any.length() == 0 ? "" : " OR ");
                any.append("UPPER(").append(column.trim()).append(") LIKE ").append(literal("%" + word + "%"));
            }
            conditions.add("(" + any + ")");
        }
    }

    /**
     * Ohne Tabelle: nur die verknüpften Bedingungen (für WHERE-Teile und verschachtelte Bedingungen), mit Tabelle:
     * die vollständige Abfrage aller Spalten
     */
    public String build() {
        // Without a table no WHERE keyword is written; the caller adds it. ORDER BY is still
        // appended.
        return table == null ? joinedConditions() + orderClause() : buildSelect("*");
    }

    /** Vollständige Abfrage der angegebenen Spalten */
    public String buildSelect(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (limit > 0) {
            // FIRST n is the Firebird row limit and must follow SELECT directly.
            sql.append("FIRST ").append(limit).append(" ");
        }
        sql.append(columns).append(" FROM ").append(table);
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(joinedConditions());
        }
        if (group != null) {
            sql.append(" GROUP BY ").append(group);
        }
        return sql.append(orderClause()).toString();
    }

    private String joinedConditions() {
        return String.join(" " + connector + " ", conditions);
    }

    private String orderClause() {
        return order == null ? "" : " ORDER BY " + order;
    }

    /** SQL-Schreibweise eines Werts (Texte in Hochkommas, Datumswerte als Datum) */
    private static String literal(Object value) {
        if (value instanceof Calendar) {
            // A Calendar in a condition becomes quoted date-only text, unlike the TIMESTAMP that
            // DbRecord.sqlValue writes, so the time of day plays no part.
            return "'" + new SimpleDateFormat("yyyy-MM-dd").format(((Calendar) value).getTime()) + "'";
        }
        return Control.database.DbRecord.sqlValue(value);
    }
}
