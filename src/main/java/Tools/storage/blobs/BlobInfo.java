package Tools.storage.blobs;

/**
 * Verzeichniseintrag eines gespeicherten Binär-Inhalts (z.B. eines Artikelbilds).
 */
public final class BlobInfo
{
    public int id;
    /** Datensatz, zu dem der Inhalt gehört */
    public int itemId;
    public String name;
}
