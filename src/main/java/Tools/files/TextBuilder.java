/*
 * Accumulates text in a StringBuilder and adds prefixes or suffixes only around non-empty pieces.
 * Its static helpers convert simple HTML to text, replace text literally and case-insensitively,
 * and join lists.
 */
package Tools.files;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import system.tools.TList;
import system.tools.TRegex;

public class TextBuilder {

    private final StringBuilder buffer = new StringBuilder();

    public TextBuilder() {
    }

    /**
     * Null or empty text adds nothing, not even the prefix or suffix, so blank lines never appear.
     */
    public final void appendWrapped(String prefix, String s, String suffix) {
        if (s == null || s.isEmpty()) {
            return;
        }
        if (prefix != null) {
            this.buffer.append(prefix);
        }
        this.buffer.append(s);
        if (suffix != null) {
            this.buffer.append(suffix);
        }
    }

    @Override
    public final String toString() {
        // Trimming removes the final newline left by appendLine.
        return this.buffer.toString().trim();
    }

    public final void append(String s) {
        if (s == null) {
            return;
        }
        this.buffer.append(s);
    }

    public final void appendLine(String line) {
        this.appendWrapped(null, line, "\n");
    }

    public final void appendPrefixedLine(String prefix, String line) {
        this.appendWrapped(prefix, line, "\n");
    }

    static final public String htmlToText(String str) {
        if (str == null) {
            return null;
        }
        // Only the exact lowercase "<br>" becomes a line break before the remaining markup is
        // removed.
        str = str.replaceAll("<br>", "\n");
        return TRegex.removeXML(str);
    }

    static final public String replaceText(String s, String from, String to, boolean global, boolean join) {
        if (s == null) {
            return null;
        }
        if (from == null) {
            return s;
        }
        if (to == null) {
            to = new String();
        }

        // The search text is matched literally and case-insensitively. For example, replacing "a"
        // with "x" in "a.A.a" gives "x.A.a", or "x.x.x" when global is true. quoteReplacement
        // keeps $ and \ in the replacement literal.
        Pattern p = Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE);
        to = Matcher.quoteReplacement(to);
        Matcher m = p.matcher(s);
        if (global) {
            return m.replaceAll(to);
        }
        return m.replaceFirst(to);
    }

    static final public String joinList(ArrayList list, String delimiter, boolean words) {
        return TList.listToString(list, delimiter, words);
    }

}
