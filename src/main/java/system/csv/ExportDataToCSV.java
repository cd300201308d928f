/*
 * Collects CSV rows as maps from column name to value and writes them all in one go. add fills the
 * row being built, nextLine stores it, and export writes a header from the column list followed by
 * every stored row, each line through writeLine. A column named in any row becomes a header column
 * in first-seen order, and rows that lack it get an empty field.
 */
package system.csv;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import system.status.Status;

/**
 * Baut eine CSV-Datei zeilenweise aus benannten Spalten auf; die Kopfzeile entsteht aus den Spaltennamen
 * in der Reihenfolge ihres ersten Auftretens.
 */
public final class ExportDataToCSV {

    private Charset charset = StandardCharsets.UTF_8;
    private char separator = ';';
    private boolean forceOverwrite;
    private Path path;
    /**
     * Holds the column order for the header and for every line. Columns are kept across
     * removeCurrentLine, so the columns of a discarded row still appear in the header.
     */
    private final ArrayList<String> columns = new ArrayList<>();
    /**
     * A column stays quoted once any add call asked for it, and this also applies to its header.
     */
    private final Set<String> quotedColumns = new HashSet<>();
    private final ArrayList<Map<String, String>> lines = new ArrayList<>();
    private Map<String, String> current = new HashMap<>();

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /** Bestehende Datei ueberschreiben? */
    public void setForceOverwrite(boolean forceOverwrite) {
        this.forceOverwrite = forceOverwrite;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * Setzt den Wert einer Spalte in der aktuellen Zeile.
     *
     * @param quote Werte dieser Spalte immer in Anfuehrungszeichen (sonst nur, wenn noetig)
     */
    public void add(String column, String value, boolean quote) {
        if (!columns.contains(column)) {
            columns.add(column);
        }
        if (quote) {
            quotedColumns.add(column);
        }
        // A repeated column in one row overwrites the earlier value, and null becomes an empty
        // field.
        current.put(column, value == null ? "" : value);
    }

    /** Schliesst die aktuelle Zeile ab; <code>false</code>, wenn sie leer war. */
    public boolean nextLine() {
        boolean filled = !current.isEmpty();
        if (filled) {
            lines.add(current);
        }
        // A fresh map is started so later add calls do not change the row that was just stored.
        current = new HashMap<>();
        return filled;
    }

    /** Verwirft die angefangene Zeile. */
    public void removeCurrentLine() {
        current = new HashMap<>();
    }

    /** Schreibt Kopfzeile und alle abgeschlossenen Zeilen; Fehler gehen in den Status. */
    public boolean export(Status status) {
        if (path == null) {
            status.addError("CSV-Export: Zieldatei fehlt");
            return false;
        }
        // All checks run before the file is opened, so a refused export leaves an existing file
        // untouched.
        if (Files.exists(path) && !forceOverwrite) {
            status.addError("CSV-Export: Datei existiert bereits: " + path);
            return false;
        }
        if (lines.isEmpty()) {
            status.addError("CSV-Export: keine Daten");
            return false;
        }
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(path), charset)) {
            writeLine(w, null);
            for (Map<String, String> line : lines) {
                writeLine(w, line);
            }
            return true;
        } catch (IOException e) {
            status.addError("CSV-Export: Datei kann nicht geschrieben werden: " + path + "\n" + e);
            return false;
        }
    }

    private void writeLine(Writer w, Map<String, String> line) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String col = columns.get(i);
            String v = line == null ? col : line.getOrDefault(col, "");
            // Example with separator ';': a"b is written as "a""b", x;y as "x;y", and abc stays
            // unquoted. The header line (line null) follows the same rules.
            boolean quote = quotedColumns.contains(col) || v.indexOf(separator) >= 0 || v.indexOf('"') >= 0
                    || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0;
            sb.append(i == 0 ? "" : String.valueOf(separator)).append(quote ? '"' + v.replace("\"", "\"\"") + '"' : v);
        }
        // Every line ends in CRLF, including the last one.
        w.write(sb.append("\r\n").toString());
    }
}
