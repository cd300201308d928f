/*
 * Turns the rows of a CustomTable's TableView into a CSV file by way of ExportDataToCSV. export
 * first gathers the visible leaf columns with collect. It then feeds each row's cell values,
 * turned into text by format, into the CSV builder and writes the file. The number of rows written
 * is kept for showFinishDialog, which shows 0 until export has run.
 */
package system.csv;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TMsg;
import system.ui.customtables.CustomTable;

/** Schreibt den Inhalt einer {@link CustomTable} (sichtbare Spalten, angezeigte Reihenfolge) als CSV-Datei. */
public final class ExportTableToCSV {

    private Path path;
    private char separator = ';';
    private Charset charset = StandardCharsets.UTF_8;
    private int lines;

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /** Exportiert die Tabelle in die eingestellte Datei (eine bestehende wird überschrieben) */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean export(CustomTable<?> table, Status status) {
        TableView view = table.getTableView();
        // The LinkedHashMap keeps the columns in display order, which becomes the order of the CSV
        // columns.
        Map<String, TableColumn> columns = new LinkedHashMap<>();
        for (Object c : view.getColumns()) {
            collect((TableColumn) c, null, columns);
        }
        ExportDataToCSV csv = new ExportDataToCSV();
        csv.setPath(path);
        csv.setSeparator(separator);
        csv.setCharset(charset);
        // An existing file at the path is replaced without asking.
        csv.setForceOverwrite(true);
        lines = 0;
        for (Object row : view.getItems()) {
            for (Map.Entry<String, TableColumn> e : columns.entrySet()) {
                csv.add(e.getKey(), format(e.getValue().getCellObservableValue(row) == null ? null
                        : e.getValue().getCellObservableValue(row).getValue()), false);
            }
            // With at least one visible column, every row fills the line, so lines equals the row
            // count. With no visible columns nothing is stored, and ExportDataToCSV reports that
            // there is no data.
            if (csv.nextLine()) {
                lines++;
            }
        }
        return csv.export(status);
    }

    /** Meldet das Ende des Exports mit Zieldatei und Zeilenzahl */
    public void showFinishDialog() {
        TMsg.info((Object) null, "CSV-Export", "Der Export wurde abgeschlossen.", lines + " Zeilen geschrieben in\n" + path);
    }

    /** Blatt-Spalten mit eindeutigen Überschriften ("Gruppe Spalte") */
    @SuppressWarnings("rawtypes")
    private static void collect(TableColumn column, String prefix, Map<String, TableColumn> into) {
        // A hidden group column also drops all of its children, because the recursion stops here.
        if (!column.isVisible()) {
            return;
        }
        // Group texts become prefixes: group "Betrag" with child "Netto" yields "Betrag Netto".
        // Line breaks in column texts become spaces.
        String name = (prefix == null ? "" : prefix + " ") + column.getText().replace('\n', ' ');
        if (!column.getColumns().isEmpty()) {
            for (Object child : column.getColumns()) {
                collect((TableColumn) child, name, into);
            }
            return;
        }
        String unique = name;
        // Duplicate headers get a counter starting at 2, so a second "Datum" becomes "Datum 2" and
        // a third becomes "Datum 3".
        for (int i = 2; into.containsKey(unique); i++) {
            unique = name + " " + i;
        }
        into.put(unique, column);
    }

    private static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return TC.toString(value, -1);
        }
        if (value instanceof Temporal) {
            return TCal.toString((Temporal) value);
        }
        // Booleans become the German words ja and nein instead of true and false.
        if (value instanceof Boolean) {
            return (Boolean) value ? "ja" : "nein";
        }
        return value.toString();
    }
}
