/*
 * Collects field-to-value pairs for one table and writes them with a single prepared statement.
 * save builds an INSERT when no WHERE clause is set and an UPDATE otherwise. It binds the values
 * in the same map order as the field names. For inserts it can read back the first generated key.
 * Without an explicit QueryResult, the cached database from Main is used.
 */
package Tools.files;

import Control.Main;
import Control.database.QueryResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import app.actions.AppActions;

import system.tools.TList;
import system.tools.TString;

final public class SaveStatement {

    /**
     * Stays null until setDatabase is called; in that case save fills it from
     * Main.getCachedDatabase().
     */
    private QueryResult database;
    private final String table;
    private String whereClause;
    private boolean returnKeys = false;
    private Object generatedKey;
    /**
     * Maps field name to value. Setting the same field again replaces the earlier value, so each
     * field appears only once in the SQL.
     */
    private final HashMap values = new HashMap();

    public SaveStatement(String table) {
        this.table = table;
    }

    public final void setDatabase(QueryResult db) {
        this.database = db;
    }

    // the argument is ignored; generated keys are always requested afterwards
    public final void setReturnKeys(boolean b) {
        this.returnKeys = true;
    }

    public final Object getGeneratedKey() {
        return this.generatedKey;
    }

    public final void setWhereClause(String clause) {
        this.whereClause = clause;
    }

    /**
     * An empty field name is ignored.
     */
    public final void setValue(String field, Object value, boolean nullable, ValueKind kind) {
        if (TString.isEmpty(field)) {
            return;
        }
        // A null value for a non-nullable field is stored as an empty string instead.
        if (value == null && nullable == false) {
            value = new String();
        }

        // A Calendar is turned into ISO date text only for DATUM. For any other kind the Calendar
        // object itself is bound.
        if (value instanceof Calendar) {
            Calendar cal = (Calendar) value;
            if (kind == ValueKind.DATUM) {
                value = AppActions.formatIsoDate(cal);
            }
        }

        values.put(field, value);
    }

    /**
     * Returns true only when at least one row was affected. When no row is affected or an
     * SQLException occurs, it returns false and generatedKey keeps its previous value.
     */
    public final boolean save() {
        if (this.database == null) {
            this.database = Main.getCachedDatabase();
        }
        try {
            String sql;
            // without a WHERE clause a new row is inserted, otherwise the matching rows are updated
            boolean append = TString.isEmpty(this.whereClause);
            if (append) {
                StringBuilder b = new StringBuilder();
                b.append("INSERT INTO ");
                b.append(this.table);
                b.append(" (");
                ArrayList a = new ArrayList(this.values.keySet());
                b.append(TList.listToString(a, ", ", false));
                b.append(") VALUES (?");
                // The first placeholder is already written, so size-1 more are added; two fields
                // give VALUES (?, ?).
                for (int i = 0; i < a.size() - 1; i++) {
                    b.append(", ?");
                }
                b.append(")");
                sql = b.toString();
            } else {
                StringBuilder b = new StringBuilder();
                b.append("UPDATE ");
                b.append(this.table);
                b.append(" SET ");
                ArrayList a = new ArrayList(this.values.keySet());
                // The delimiter " = ?, " between names, plus the trailing " = ?", gives each field
                // its own placeholder.
                b.append(TList.listToString(a, " = ?, ", false));
                b.append(" = ? WHERE ");
                b.append(this.whereClause);
                sql = b.toString();
            }
            System.out.println("SQL:\n" + sql);
            int n = 0;
            // Zero asks the driver for no generated keys.
            if (this.returnKeys) {
                n = Statement.RETURN_GENERATED_KEYS;
            }
            Connection con = this.database.getConnection();
            PreparedStatement stmt = con.prepareStatement(sql, n);
            try {
                // values() iterates the same HashMap as keySet() did above, with nothing changed
                // in between, so parameter p lines up with the p-th field name.
                Iterator i = this.values.values().iterator();
                int p = 1;
                while (i.hasNext()) {
                    Object obj = i.next();
                    System.out.println("P" + p + ": " + obj);
                    stmt.setObject(p++, obj);
                }
                int numRows = stmt.executeUpdate();
                if (numRows > 0) {
                    // Keys are read only for inserts, and only the first column of the first key
                    // row is kept.
                    if (append && this.returnKeys) {
                        ResultSet keys = stmt.getGeneratedKeys();
                        if (keys != null) {
                            try {
                                if (keys.next()) {
                                    this.generatedKey = keys.getObject(1);
                                }
                            } finally {
                                keys.close();
                            }
                        }
                    }
                    return true;
                }
                return false;
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            System.err.println(e);
            return false;
        }
    }

}
