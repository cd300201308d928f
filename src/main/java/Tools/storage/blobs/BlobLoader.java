package Tools.storage.blobs;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Liest die Verzeichnisse der Blob-Tabellen (Spalten ID, ID_ITEM, NAME, DATEN), ohne die Inhalte.
 */
public final class BlobLoader
{
    private BlobLoader()
    {
    }

    /** Einträge eines Datensatzes in der Tabelle, in Speicher-Reihenfolge */
    public static List<BlobInfo> load(String table, int itemId)
    {
        QueryResult db = Main.getCachedDatabase();
        db.setSql("SELECT ID, ID_ITEM, NAME FROM " + table + " WHERE ID_ITEM=" + itemId + " ORDER BY ID");
        db.executeSql();
        List<BlobInfo> blobs = new ArrayList<>();
        while (db.next2())
        {
            BlobInfo info = new BlobInfo();
            info.id = db.getIntValue("ID");
            info.itemId = db.getIntValue("ID_ITEM");
            info.name = db.getText("NAME");
            blobs.add(info);
        }
        return blobs;
    }
}
