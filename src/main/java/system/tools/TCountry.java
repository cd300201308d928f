package system.tools;

import java.util.Locale;

/**
 * Ein Land mit ISO-3166-Code und deutschem Namen.
 */
public final class TCountry {

    private final String code;
    private final String name;

    TCountry(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry(Locale.GERMAN);
    }

    /** Zweistelliger ISO-Code, z.B. "DE". */
    public String getCode() {
        return code;
    }

    /** <code>true</code>, wenn der Code gleich ist (Gross-/Kleinschreibung egal). */
    public boolean equalsCode(String other) {
        return code.equalsIgnoreCase(other);
    }

    @Override
    public String toString() {
        return name;
    }
}
