package system.sql;

/** Abgefragte Spalte oder Ausdruck einer {@link SqlQuery}: Tabellen-Alias, Ausdruck und Ergebnisname (je optional). */
public final class Column {

    private final String table;
    private final String expression;
    private final String alias;

    /**
     * @param table      Alias der Tabelle oder <code>null</code>
     * @param expression Spaltenname oder Ausdruck, z.B. "sum(su.netto)"
     * @param alias      Name der Ergebnisspalte oder <code>null</code>
     */
    public Column(String table, String expression, String alias) {
        this.table = table;
        this.expression = expression;
        this.alias = alias;
    }

    @Override
    public String toString() {
        return (table == null ? "" : table + ".") + expression + (alias == null ? "" : " AS " + alias);
    }
}
