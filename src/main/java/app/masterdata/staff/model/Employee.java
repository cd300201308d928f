/*
 * Reads employees from the shared value table R_COMBOS, limited to the list "Bearbeiter" and
 * sorted by VAL. Both all() and nameOf() go through list(), which runs one query on the cached
 * database.
 */
package app.masterdata.staff.model;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;

/** Mitarbeiter: ein Eintrag der Bearbeiter-Liste (R_COMBOS, Liste "Bearbeiter"). */
public final class Employee {

    public int id;
    public String name;

    /** Alle Mitarbeiter nach Namen. */
    public static ArrayList<Employee> all() {
        return list("");
    }

    /** Name des Mitarbeiters ("" ohne/unbekannte ID). */
    public static String nameOf(int id) {
        // IDs of zero or below return "" without a query; an unknown ID also gives "" because the
        // list is empty.
        if (id <= 0) return "";
        ArrayList<Employee> list = list(" AND ID=" + id);
        return list.isEmpty() ? "" : list.get(0).name;
    }

    /**
     * The condition is appended after the WHERE clause, so it must begin with " AND"; an empty
     * string selects the whole list.
     */
    private static ArrayList<Employee> list(String condition) {
        ArrayList<Employee> list = new ArrayList<>();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID, VAL FROM R_COMBOS WHERE COMBONAME='Bearbeiter'" + condition + " ORDER BY VAL");
        while (db.next2()) {
            Employee e = new Employee();
            e.id = db.getIntValue("ID");
            e.name = db.getText("VAL");
            list.add(e);
        }
        return list;
    }

    @Override
    public String toString() {
        return name;
    }
}
