package Tools;

import Control.Main;
import Control.database.QueryResult;
import Tools.dialogs.SelectionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Auswahl eines schon verwendeten Werts einer Spalte (z.B. der Hersteller der Artikel).
 */
public final class ValueChooser {

    private ValueChooser() {
    }

    /** Die verschiedenen, nicht leeren Werte der Spalte (höchstens limit) in der Sortierung order. */
    public static List<String> values(int limit, String table, String column, String order) {
        QueryResult db = Main.getCachedDatabase();
        db.setSql("SELECT FIRST " + limit + " DISTINCT " + column + " FROM " + table + " WHERE " + column
                + " IS NOT NULL AND " + column + "<>''" + (order == null ? "" : " ORDER BY " + order));
        db.executeSql();
        List<String> values = new ArrayList<>();
        while (db.next2()) {
            values.add(db.getText(column));
        }
        return values;
    }

    /** Zeigt die Werte zur Auswahl; liefert den gewählten oder null (Abbruch oder keine Werte). */
    public static String choose(int limit, String table, String column, String order, String title) {
        return (String) new SelectionDialog(title, values(limit, table, column, order)).select();
    }
}
