package Tools.fields;

import Control.Main;
import Control.database.QueryResult;

/**
 * Ein eigenes Feld ("weitere Daten") eines Datensatzes: Definition aus VARIABLE_FELDER und der Wert
 * aus VARIABLE_DATEN.
 */
public final class FieldEntry
{
    /** ID des gespeicherten Werts (VARIABLE_DATEN), 0 solange keiner gespeichert ist */
    public int id;
    /** ID der Feld-Definition (VARIABLE_FELDER) */
    public int fieldId;
    /** ID des Datensatzes, zu dem der Wert gehört */
    public int itemId;
    /** Feldname, zugleich Platzhalter in Druckvorlagen */
    public String name;
    /** Inhalt; wird von {@link ExtraFieldStore#saveFields} geschrieben */
    public String value;

    /** Vermerkt die Löschung eines Datensatzes: entfernt seine Werte in den eigenen Feldern dieses Typs */
    public static void record(String type, int itemId)
    {
        Main.getCachedDatabase().runStatement("DELETE FROM VARIABLE_DATEN WHERE ID_ITEM=" + itemId
                + " AND ID_FELD IN (SELECT ID FROM VARIABLE_FELDER WHERE TYP='" + QueryResult.escape(type) + "')");
    }

    @Override
    public String toString()
    {
        return name;
    }
}
