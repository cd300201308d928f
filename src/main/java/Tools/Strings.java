package Tools;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import Tools.files.NumberFormatter;
import system.tools.TC;

/**
 * Kleine Text- und Listenhilfen der Anwendung.
 */
public final class Strings {

    private Strings() {
    }

    /** Die verschiedenen nicht leeren Werte der Spalte aus den ersten <code>limit</code> Zeilen (nach <code>order</code>), z.B. für Autovervollständigung. */
    public static List<String> loadValues(int limit, String table, String column, String order) {
        Control.database.QueryResult db = Control.Main.getCachedDatabase();
        db.runStatement("SELECT FIRST " + limit + " " + column + " FROM " + table + " ORDER BY " + order);
        LinkedHashSet<String> values = new LinkedHashSet<>();
        while (db.next2()) {
            String value = db.getText(column);
            if (value != null && !value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return new ArrayList<>(values);
    }

    /** Ganzzahl aus Text; ungueltig oder leer ergibt 0. */
    public static int toInt(String s) {
        return TC.toInt(s);
    }

    /** Zahl mit fester Anzahl Nachkommastellen, negativ: so viele wie noetig. */
    public static String format(BigDecimal value, int decimals) {
        return NumberFormatter.formatFixed(value, decimals);
    }

    /** Text aus der System-Zwischenablage; null, wenn sie keinen Text enthält. */
    public static String getClipboardText() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /** Legt den Text in die System-Zwischenablage. */
    public static void copyToClipboard(String text) {
        StringSelection sel = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /** Zeigt die Einträge (toString) in der Liste an; null leert sie. */
    public static void fillList(List items, javax.swing.JList list) {
        javax.swing.DefaultListModel model = new javax.swing.DefaultListModel();
        if (items != null) {
            for (Object item : items) {
                model.addElement(item);
            }
        }
        list.setModel(model);
    }

    /** true, wenn <code>text</code> den Suchtext enthält (ohne Groß-/Kleinschreibung). */
    public static boolean containsText(String text, String search) {
        return text != null && search != null && text.toLowerCase().contains(search.toLowerCase());
    }

    /** Zeigt die Suche (z.B. "from:A to:B") in Google Maps im Browser */
    public static boolean openMap(String query) {
        return system.tools.TUrl.openInBrowser("https://maps.google.com/maps?q="
                + java.net.URLEncoder.encode(query, java.nio.charset.StandardCharsets.UTF_8));
    }
}
