/*
 * Builds a case-insensitive search condition from the columns and words collected beforehand.
 * addSearchText splits the text into trimmed, upper-cased words, and getSql gives each word an OR
 * group over all columns, then joins the groups with AND.
 */
package system.sql;

import java.util.ArrayList;
import java.util.regex.Pattern;

import system.db.DbConf.DbType;
import system.tools.TString;

/** Textsuche: jedes Wort des Suchtexts muss (ohne Beachtung der Groß-/Kleinschreibung) in einer der Spalten vorkommen. */
public final class CondText extends Condition {

    private final ArrayList<String> columns = new ArrayList<>();
    private final ArrayList<String> words = new ArrayList<>();

    public CondText addColumn(String column) {
        columns.add(column);
        return this;
    }

    /** Zerlegt den Suchtext am Trennzeichen <code>separator</code> in Wörter; ohne Text entfällt die Bedingung. */
    public CondText addSearchText(String text, String separator) {
        if (text != null) {
            // Pattern.quote makes the separator match literally, so "." or "|" split as plain
            // characters and not as regex.
            for (String word : text.split(Pattern.quote(separator))) {
                if (!word.trim().isEmpty()) {
                    words.add(TString.toUpperCase(word.trim()));
                }
            }
        }
        return this;
    }

    @Override
    public String getSql(DbType dbType) {
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            StringBuilder any = new StringBuilder();
            for (String column : columns) {
                // Example: word "AB" with columns a, b gives "(UPPER(a) LIKE '%AB%' OR UPPER(b)
                // LIKE '%AB%')".
                any.append(any.length() == 0 ? "" : " OR ").append("UPPER(").append(column).append(") LIKE ")
                        .append(literal("%" + word + "%", dbType));
            }
            sb.append(sb.length() == 0 ? "" : " AND ").append("(").append(any).append(")");
        }
        // Without words this is "", the empty SQL that drops a condition.
        return sb.toString();
    }
}
