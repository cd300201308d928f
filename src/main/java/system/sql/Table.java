/*
 * Renders a FROM entry as the name, or the name, a space and the alias, e.g. "kasse" with alias
 * "ka" gives "kasse ka".
 */
package system.sql;

/** Tabelle einer {@link SqlQuery}, wahlweise mit Alias. */
public final class Table {

    private final String name;
    private final String alias;

    public Table(String name) {
        this(name, null);
    }

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias == null ? name : name + " " + alias;
    }
}
