/*
 * Joins the SQL of its conditions with AND, skipping those that render empty; because it extends
 * Condition, groups can nest.
 */
package system.sql;

import java.util.ArrayList;

import system.db.DbConf.DbType;

/** UND-verknüpfte Gruppe von Bedingungen; leere Bedingungen entfallen, eine leere Gruppe ebenso. */
public final class Conditions extends Condition {

    private final ArrayList<Condition> list = new ArrayList<>();

    public void add(Condition condition) {
        list.add(condition);
    }

    @Override
    public String getSql(DbType dbType) {
        StringBuilder sb = new StringBuilder();
        for (Condition c : list) {
            String sql = c.getSql(dbType);
            if (!sql.isEmpty()) {
                // Each part is parenthesized so that an OR inside it cannot bind across the AND;
                // if all parts are empty, the result is "" and SqlQuery omits WHERE.
                sb.append(sb.length() == 0 ? "" : " AND ").append("(").append(sql).append(")");
            }
        }
        return sb.toString();
    }
}
