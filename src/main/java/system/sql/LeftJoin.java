package system.sql;

/** LEFT JOIN einer weiteren Tabelle (mit Alias) über eine Verknüpfungsbedingung, z.B. für {@link system.ui.xtable.XTable}. */
public final class LeftJoin {

    private final String table;
    private final String alias;
    private final String on;

    public LeftJoin(String table, String alias, String on) {
        this.table = table;
        this.alias = alias;
        this.on = on;
    }

    /** SQL-Teil " LEFT JOIN tabelle alias ON bedingung" */
    public String getSql() {
        return " LEFT JOIN " + table + " " + alias + " ON " + on;
    }
}
