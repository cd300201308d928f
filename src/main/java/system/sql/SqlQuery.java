package system.sql;

import java.util.ArrayList;

import system.db.DbConf.DbType;

/** Baut eine SELECT-Abfrage aus Tabellen, Spalten und Bedingungen (UND-verknüpft) mit Gruppierung und Sortierung. */
public final class SqlQuery {

    private final DbType dbType;
    private final ArrayList<Table> tables = new ArrayList<>();
    private final ArrayList<Column> columns = new ArrayList<>();
    private final Conditions conditions = new Conditions();
    private String groupBy;
    private String orderBy;

    /** @param dbType Datenbank, für die die Werte geschrieben werden */
    public SqlQuery(DbType dbType) {
        this.dbType = dbType;
    }

    public void add(Table table) {
        tables.add(table);
    }

    /** Abzufragende Spalte; ohne Spalten wird "*" abgefragt */
    public void add(Column column) {
        columns.add(column);
    }

    /** Bedingung; leere Bedingungen (z.B. Suche ohne Suchtext) entfallen */
    public void add(Condition condition) {
        conditions.add(condition);
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Die vollständige SQL-Anweisung */
    public String getQuery() {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns.isEmpty() ? "*" : join(columns));
        sql.append(" FROM ").append(join(tables));
        String where = conditions.getSql(dbType);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    private static String join(ArrayList<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(sb.length() == 0 ? "" : ", ").append(part);
        }
        return sb.toString();
    }
}
