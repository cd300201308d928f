/*
 * Renders "column IN (...)" from the values, each written by Condition.literal for the database
 * type and separated by commas.
 */
package system.sql;

import java.util.Collection;

import system.db.DbConf.DbType;

/** Bedingung "spalte IN (werte)"; eine leere Liste trifft keinen Datensatz. */
public final class CondInList extends Condition {

    private final String column;
    private final Collection<?> values;

    public CondInList(String column, Collection<?> values) {
        this.column = column;
        this.values = values;
    }

    @Override
    public String getSql(DbType dbType) {
        StringBuilder list = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                list.append(list.length() == 0 ? "" : ",").append(literal(value, dbType));
            }
        }
        // A null or empty collection yields "IN (NULL)", which matches no row, because a
        // comparison with NULL is never true.
        return column + " IN (" + (list.length() == 0 ? "NULL" : list) + ")";
    }
}
