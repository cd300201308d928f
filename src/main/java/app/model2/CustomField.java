/*
 * Holds one custom field definition from C_FELDER (id, name) and, for one item, its value from
 * C_DATEN (itemId, dataId, value). createField writes definitions. loadFields reads a type's
 * definitions and, for a positive item id, that item's values. saveData and deleteData keep the
 * value row in step. A dataId of 0 marks a value without a known row; before a write it becomes
 * -1, and afterwards it holds the id the record reports.
 */
package app.model2;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;

import app.actions.AppActions;

import java.util.Vector;

import system.tools.TString;

public final class CustomField
{
    public int id;
    public int itemId;
    /**
     * C_DATEN row id: 0 when loadFields found no row, and reset to 0 after saveData removes the
     * row.
     */
    public int dataId;
    public String name;
    public String value;

    /**
     * Creates or updates a definition and returns the record's id. A null or empty name becomes
     * "unbenannt", id 0 is treated like -1, and typeId 0 leaves id_typ unset.
     */
    public static int createField(int id, int typeId, String name)
    {
        if ((name == null) || (name.isEmpty())) {
            name = "unbenannt";
        }
        if (id == 0) {
            id = -1;
        }
        QueryResult database = Main.getCachedDatabase();
        DbRecord record = new DbRecord();
        record.setTable("C_FELDER", id);
        if (typeId != 0) {
            record.setInt("id_typ", typeId);
        }
        record.setString("feldname", name);
        // A new field gets its type's highest ordernr plus one, so 4 becomes 5; when the type has
        // no fields yet, no ordernr is set.
        if (id == -1)
        {
            // New fields are appended after the highest order number of their type
            String statement = "SELECT ORDERNR FROM C_FELDER WHERE id_typ=" + typeId + " ORDER BY ORDERNR DESC";
            database.runStatement(statement);
            if (database.next2())
            {
                int orderNr = database.getIntValue("ordernr");
                orderNr++;
                record.setInt("ordernr", orderNr);
            }
        }
        record.prepare();
        database.executeCommand(record);
        return record.getId();
    }

    /**
     * Removes the value row by dataId but leaves dataId unchanged, unlike saveData.
     */
    public final void deleteData()
    {
        AppActions.deleteRecord("C_DATEN", dataId);
    }

    /**
     * Returns false only when an empty value removed an existing row; an empty value without a row
     * writes nothing and returns true. Non-empty values are written cut to 255 characters, so a
     * 300-character value stores its first 255.
     */
    public final boolean saveData()
    {
        if (TString.isEmpty(value))
        {
            if (dataId > 0)
            {
                AppActions.deleteRecord("C_DATEN", dataId);
                dataId = 0;
                return false;
            }
        }
        else
        {
            QueryResult database = Main.getCachedDatabase();
            DbRecord record = new DbRecord();
            if (dataId == 0) {
                dataId = -1;
            }
            record.setTable("C_DATEN", dataId);
            record.setInt("id_feld", id);
            record.setString("daten", value.length() > 255 ? value.substring(0, 255) : value);
            record.setInt("id_item", itemId);
            record.prepare();
            database.executeCommand(record);
            dataId = record.getId();
        }
        return true;
    }

    /**
     * With typeId 0 and an item id, the type is first read from the item. Definitions are returned
     * in ordernr order. Values are looked up only for a positive itemId, one query per field,
     * after all definitions have been read. Fields without a row keep value null and dataId 0.
     */
    public static Vector loadFields(int typeId, int itemId)
    {
        Vector fields = new Vector();
        CustomField field = null;
        QueryResult database = Main.getCachedDatabase();
        if ((typeId == 0) && (itemId > 0))
        {
            CollectionItem item = CollectionItem.loadItem(itemId);
            if (item != null) {
                typeId = item.getTypeId();
            }
        }
        String statement = "SELECT * FROM C_FELDER WHERE id_typ=" + typeId + " ORDER BY ordernr ASC";
        database.runStatement(statement);
        while (database.next2())
        {
            field = new CustomField();
            field.id = database.getIntValue("id");
            field.name = database.getText("feldname");
            fields.add(field);
        }
        if (itemId > 0) {
            for (Object entry : fields)
            {
                field = (CustomField)entry;
                field.itemId = itemId;
                statement = "SELECT * FROM C_DATEN WHERE id_feld=" + field.id + " AND id_item=" + itemId;
                database.runStatement(statement);
                if (database.next2())
                {
                    field.value = database.getText("daten");
                    field.dataId = database.getIntValue("id");
                }
            }
        }
        return fields;
    }

    /**
     * Returns "name" alone, or "name: value" when the value is non-empty.
     */
    @Override
    public final String toString()
    {
        String out = this.name;
        if ((value != null) && (!value.isEmpty())) {
            out = out + ": " + value;
        }
        return out;
    }
}
