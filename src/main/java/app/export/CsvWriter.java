package app.export;

import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.files.FileTools;

import app.actions.AppActions;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Sammelt Zeilen aus benannten Feldern und schreibt sie als CSV-Datei; die Spalten sind alle
 * vorkommenden Feldnamen in der Reihenfolge ihres ersten Auftretens.
 */
public final class CsvWriter
{
    private final LinkedHashSet<String> columns = new LinkedHashSet<>();
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();
    private Map<String, String> row = new HashMap<>();

    /** Zeichen, in das die Felder eingeschlossen werden; '\0' = ohne */
    public char quoteChar = CSVWriter.DEFAULT_QUOTE_CHARACTER;

    /** Feld der aktuellen Zeile; kommt ein Name mehrfach vor, heißen die weiteren Spalten "Name 2", "Name 3"... */
    public void addField(String name, Object value)
    {
        String column = name;
        for (int n = 2; row.containsKey(column); n++)
        {
            column = name + " " + n;
        }
        columns.add(column);
        row.put(column, value == null ? "" : value.toString());
    }

    /** Die eigenen Felder des Typs ("weitere Daten") für den Datensatz */
    public void addTableFields(String type, int itemId)
    {
        for (Object o : ExtraFieldStore.loadFields(type, itemId))
        {
            FieldEntry entry = (FieldEntry) o;
            addField(entry.name, entry.value);
        }
    }

    /** Schließt die aktuelle Zeile ab */
    public void writeRow()
    {
        rows.add(row);
        row = new HashMap<>();
    }

    /** Fragt nach der Zieldatei und schreibt alle Zeilen (Trenner ';', ISO-8859-1) */
    public boolean write()
    {
        File file = FileTools.chooseSaveFileInDirectory("Export", null, "Export.csv", "Export");
        return file != null && writeTo(file);
    }

    /** Schreibt alle Zeilen in die Datei (Trenner ';', ISO-8859-1, Texte in {@link #quoteChar}) */
    public boolean writeTo(File file)
    {
        if (!row.isEmpty())
        {
            writeRow();
        }
        try (CSVWriter csv = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1), ';', quoteChar))
        {
            csv.writeNext(columns.toArray(new String[0]));
            for (Map<String, String> r : rows)
            {
                csv.writeNext(columns.stream().map(c -> r.getOrDefault(c, "")).toArray(String[]::new));
            }
        }
        catch (Exception ex)
        {
            AppActions.showError("Export", "Die Datei konnte nicht geschrieben werden:\n" + ex.getMessage());
            return false;
        }
        AppActions.showMessage("Export", rows.size() + " Zeilen exportiert nach\n" + file.getAbsolutePath());
        return true;
    }
}
