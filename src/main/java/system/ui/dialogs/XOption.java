package system.ui.dialogs;

/** Eine Wahlmöglichkeit in {@link XOptions}: Schlüssel, Text und Beschreibung. */
public final class XOption {

    final int key;
    final String text;
    final String description;
    boolean focused;

    XOption(int key, String text, String description) {
        this.key = key;
        this.text = text;
        this.description = description;
    }

    /** Diese Wahlmöglichkeit erhält beim Öffnen den Fokus (Eingabetaste wählt sie) */
    public void requestFocus() {
        focused = true;
    }
}
