package system.tools;

/** Auswahl-Eintrag aus Schlüssel und angezeigtem Text (z.B. für Listen und Combo-Boxen). */
public final class TItem {

    private final int key;
    private final String text;

    public TItem(int key, String text) {
        this.key = key;
        this.text = text;
    }

    public int getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
