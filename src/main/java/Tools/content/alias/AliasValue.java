/*
 * Alias values are read together with their definition filter in one join. getName() queries the
 * definition name again on each call, and save() hands the fields to RecordWriter, which inserts
 * when id is 0 or less and updates otherwise.
 */
package Tools.content.alias;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.ArrayList;

/**
 * Alias-Wert eines Datensatzes (Tabelle ALIAS_WERTE) zu einer {@link AliasDefinition}.
 */
public final class AliasValue {

    public int id;
    public int definitionId;
    public int itemId;
    public String value;

    /** Die Alias-Werte ({@link AliasValue}) des Datensatzes zu den Definitionen des Typs. */
    public static ArrayList loadForItem(int kind, int module, int typeId, int itemId) {
        ArrayList values = new ArrayList();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT w.ID, w.ID_DEFINITION, w.WERT FROM ALIAS_WERTE w JOIN ALIAS_DEFINITIONEN d ON d.ID=w.ID_DEFINITION"
                + " WHERE d.ART=" + kind + " AND d.MODUL=" + module + " AND d.ID_TYP=" + typeId + " AND w.ID_ITEM=" + itemId);
        while (db.next2()) {
            AliasValue alias = new AliasValue();
            alias.id = db.getIntValue("ID");
            alias.definitionId = db.getIntValue("ID_DEFINITION");
            alias.value = db.getText("WERT");
            // The query does not select ID_ITEM, so the item comes from the parameter.
            alias.itemId = itemId;
            values.add(alias);
        }
        return values;
    }

    /** Name der Definition, zu der der Wert gehört. */
    public String getName() {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT NAME FROM ALIAS_DEFINITIONEN WHERE ID=" + definitionId);
        return db.next2() ? db.getText("NAME") : null;
    }

    public void save() {
        RecordWriter writer = new RecordWriter(id, "ALIAS_WERTE");
        writer.set("ID_DEFINITION", definitionId);
        writer.set("ID_ITEM", itemId);
        writer.set("WERT", value);
        // After a new row is written, id holds its generated key, so a second save() updates that
        // row; a failed insert leaves -1.
        id = writer.save();
    }
}
