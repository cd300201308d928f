package Tools.image.db;

/**
 * Verzeichniseintrag eines gespeicherten Bilds (Zeile einer Bild-Tabelle, ohne den Inhalt).
 */
public final class ImageRecord {

    public int id;
    /** Datensatz, zu dem das Bild gehört */
    public int itemId;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
