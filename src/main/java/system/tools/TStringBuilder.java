package system.tools;

import Tools.files.TextBuilder;

/**
 * Textpuffer der Werkzeugbibliothek; die Arbeit leistet {@link TextBuilder}.
 */
public class TStringBuilder extends TextBuilder {

    /** Haengt Text an (<code>null</code> wird ignoriert). */
    public void add(String s) {
        append(s);
    }

    /** Haengt <code>pre + value + post</code> an, aber nur wenn <code>value</code> nicht leer ist. */
    public void add(String pre, String value, String post) {
        appendWrapped(pre, value, post);
    }

    /** Haengt eine Zeile an. */
    public void addLn(String line) {
        appendLine(line);
    }

    /** Haengt die Zeile <code>pre + value</code> an, aber nur wenn <code>value</code> nicht leer ist (Zahlen im Landesformat). */
    public void addLn(String pre, Object value) {
        String v = value instanceof java.math.BigDecimal ? TC.toString(value, -1) : value == null ? null : value.toString();
        if (v != null && !v.isEmpty()) {
            appendLine(pre == null ? v : pre + v);
        }
    }
}
