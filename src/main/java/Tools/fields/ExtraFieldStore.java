package Tools.fields;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;

/**
 * Lädt und speichert die eigenen Felder ("weitere Daten") je Typ (z.B. "Kontakte", "Artikel", "Kfz",
 * eine Tierart oder ein Belegtyp). Definitionen: VARIABLE_FELDER, Werte: VARIABLE_DATEN.
 */
public final class ExtraFieldStore
{
    private ExtraFieldStore()
    {
    }

    /**
     * Alle Felder des Typs in ihrer Reihenfolge, mit den Werten des Datensatzes (leer, wenn keiner
     * gespeichert ist; itemId 0: nur die Definitionen).
     *
     * @return Liste von {@link FieldEntry}
     */
    public static ArrayList<FieldEntry> loadFields(String type, int itemId)
    {
        QueryResult db = Main.getCachedDatabase();
        db.setSql("SELECT F.ID AS FID, F.NAME, D.ID AS DID, D.DATEN FROM VARIABLE_FELDER F"
                + " LEFT JOIN VARIABLE_DATEN D ON D.ID_FELD=F.ID AND D.ID_ITEM=" + itemId
                + " WHERE F.TYP='" + QueryResult.escape(type) + "' ORDER BY F.SORTIERUNG, F.ID");
        db.executeSql();
        ArrayList<FieldEntry> fields = new ArrayList<>();
        while (db.next2())
        {
            FieldEntry entry = new FieldEntry();
            entry.fieldId = db.getIntValue("FID");
            entry.name = db.getText("NAME");
            entry.id = db.getIntValue("DID");
            entry.itemId = itemId;
            entry.value = db.getText("DATEN");
            fields.add(entry);
        }
        return fields;
    }

    /** Inhalt des Felds mit dem Namen für den Datensatz; null, wenn es das Feld nicht gibt */
    public static String getValue(String type, int itemId, String name)
    {
        for (Object o : loadFields(type, itemId))
        {
            if (((FieldEntry) o).name != null && ((FieldEntry) o).name.equalsIgnoreCase(name))
            {
                return ((FieldEntry) o).value;
            }
        }
        return null;
    }

    /** Das Feld des Typs mit dem Namen (mit dem Wert des Datensatzes), null wenn es das Feld nicht gibt */
    public static FieldEntry findField(String type, int itemId, String name)
    {
        for (FieldEntry entry : loadFields(type, itemId))
        {
            if (entry.name != null && entry.name.equalsIgnoreCase(name))
            {
                return entry;
            }
        }
        return null;
    }

    /** Legt ein Feld des Typs an (Sortierung &lt; 0: hinter den übrigen) und liefert seine ID */
    public static int createField(int sort, String type, String name)
    {
        Control.database.RecordWriter writer = new Control.database.RecordWriter(0, "VARIABLE_FELDER");
        writer.set("TYP", type);
        writer.set("NAME", name);
        writer.set("SORTIERUNG", Math.max(sort, 0));
        return writer.save();
    }

    /** ID des Felds des Typs mit dem Namen; legt es an, wenn es fehlt */
    public static int findOrCreateField(int sort, String type, String name)
    {
        FieldEntry field = findField(type, 0, name);
        return field != null ? field.fieldId : createField(sort, type, name);
    }

    /** Speichert den Inhalt ({@link FieldEntry#value}) der Felder für den Datensatz */
    public static void saveFields(ArrayList fields, int itemId)
    {
        if (fields == null)
        {
            return;
        }
        QueryResult db = Main.getCachedDatabase();
        for (Object o : fields)
        {
            FieldEntry entry = (FieldEntry) o;
            String data = entry.value == null ? "" : QueryResult.escape(entry.value);
            String match = "ID_FELD=" + entry.fieldId + " AND ID_ITEM=" + itemId;
            db.runStatement("UPDATE VARIABLE_DATEN SET DATEN='" + data + "' WHERE " + match);
            if (!data.isEmpty())
            {
                db.runStatement("INSERT INTO VARIABLE_DATEN (ID, ID_FELD, ID_ITEM, DATEN) SELECT GEN_ID(GEN_RECHNUNGSWESEN, 1), "
                        + entry.fieldId + ", " + itemId + ", '" + data + "' FROM RDB$DATABASE"
                        + " WHERE NOT EXISTS (SELECT 1 FROM VARIABLE_DATEN WHERE " + match + ")");
            }
            entry.itemId = itemId;
        }
    }
}
