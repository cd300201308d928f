/*
 * Models one collection item stored in C_ITEMS, together with the custom fields defined for its
 * type, whose values live in C_DATEN. Items are built by queryItems, which loadItem calls with
 * field values and searchItems calls without them. saveToDatabase writes the item row first and
 * then the field values. When a panel is attached, those values come from the panel's ItemPanel
 * children; otherwise they come from the fields vector. refreshPanel rebuilds that panel from
 * fields, and changeType moves stored values and aliases to the new type's definitions by name
 * before it reloads, redraws and saves.
 */
package app.model2;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Layouts.GridLayoutVertical;

import Tools.content.alias.AliasDefinition;
import Tools.content.alias.AliasValue;
import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;

import Tools.QueryBuilder;

import collector.amazon.CollectorUtil;

import app.collector.gui.ItemPanel;
import app.actions.AppActions;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import system.tools.TString;

public final class CollectionItem
{
    /**
     * Row id in C_ITEMS: 0 for an item not yet saved, and replaced on every save by the value
     * RecordWriter.save returns.
     */
    public int id;
    /**
     * Selects which C_FELDER definitions are loaded into fields; written as ID_TYP and changed
     * only through changeType.
     */
    private int typeId;
    /**
     * CustomField objects for this item's type, in ordernr order; replaced by loadFields and
     * rebuilt during saveToDatabase when a panel is attached.
     */
    public Vector fields;
    public String name;
    public String articleNumber;
    public String manufacturer;
    public Calendar manufactureDate;
    /**
     * Stored as HERSTELLUNGSDATUM_FORMAT and read back unchanged; nothing here interprets it.
     */
    public int dateFormat;
    public Calendar purchaseDate;
    public int count;
    public float purchasePrice;
    public float collectorValue;
    public String description;
    public String remarks;
    public String category;
    public String location;
    public String condition;
    /**
     * When non-null, saveToDatabase takes the field values it writes from this panel's ItemPanel
     * components rather than from fields.
     */
    public JPanel panel;

    /**
     * Used only by queryItems, which overwrites every column it reads; fields stays empty there
     * unless field loading is requested.
     */
    private CollectionItem()
    {
        this.fields = new Vector();

        this.name = new String();
        this.articleNumber = new String();
        this.manufacturer = new String();
        this.description = new String();
        this.remarks = new String();
        this.count = 1;
    }

    /**
     * Starts an unsaved item of the given type. Field definitions are loaded with item id 0, so no
     * values are read. count is 1 when CollectorUtil reports a single unit for the type; otherwise
     * it is the next piece number CollectorUtil supplies.
     */
    public CollectionItem(int typeId)
    {
        this.fields = new Vector();
        this.name = new String();
        this.articleNumber = new String();
        this.manufacturer = new String();
        this.description = new String();
        this.remarks = new String();

        this.typeId = typeId;
        this.fields = CustomField.loadFields(typeId, 0);
        if (CollectorUtil.hasSingleUnit(typeId)) {
            this.count = 1;
        } else {
            this.count = CollectorUtil.nextPieceNumber(typeId);
        }
    }

    public final int getTypeId()
    {
        return this.typeId;
    }

    /**
     * The item row must be written before the values, because its id becomes the itemId of every
     * value row, and a new item only has an id after writer.save returns.
     */
    public final void saveToDatabase()
    {
        RecordWriter writer = new RecordWriter(this.id, "C_ITEMS");
        writer.set("BEZEICHNUNG", this.name);
        writer.set("ARTIKELNUMMER", this.articleNumber);
        writer.set("HERSTELLER", this.manufacturer);
        writer.set("HERSTELLUNGSDATUM", (Object) this.manufactureDate);
        writer.set("KAUFDATUM", (Object) this.purchaseDate);
        writer.set("STUECKZAHL", Integer.valueOf(this.count));
        writer.set("KAUFPREIS", Float.valueOf(this.purchasePrice));
        writer.set("SAMMLERWERT", Float.valueOf(this.collectorValue));
        writer.set("BESCHREIBUNG", this.description);
        writer.set("BEMERKUNGEN", this.remarks);
        writer.set("HERSTELLUNGSDATUM_FORMAT", Integer.valueOf(this.dateFormat));
        writer.set("ID_TYP", Integer.valueOf(this.typeId));

        this.id = writer.save();
        // fields is emptied and refilled from the ItemPanel children in component order; other
        // children, such as the hint label added by refreshPanel, are skipped.
        if (this.panel != null)
        {
            this.fields.removeAllElements();

            Component[] items = this.panel.getComponents();
            if (items != null) {
                for (int i = 0; i < items.length; i++)
                {
                    Component current = items[i];
                    if ((current instanceof ItemPanel))
                    {
                        ItemPanel itemPanel = (ItemPanel)current;
                        CustomField field = itemPanel.getField();
                        field.itemId = this.id;
                        // saveData returns false only when an emptied value deleted its existing
                        // row, so such fields drop out of fields; empty fields that never had a
                        // row stay in.
                        boolean saved = field.saveData();
                        if (saved)
                        {
                            itemPanel.setField(field);
                            this.fields.add(field);
                        }
                    }
                }
            }
        }
        else
        {
            QueryResult database = Main.getCachedDatabase();
            for (CustomField current : (Vector<CustomField>) this.fields) {
                // A field with no data row and no value is skipped, and a new row is requested
                // with dataId -1. Fields that already have a row are written even when empty, and
                // values go out without the 255-character cut that saveData applies.
                if (current.dataId <= 0) {
                    if ((current.value == null) || (current.value.isEmpty())) {
                        continue;
                    }
                    current.dataId = -1;
                }
                current.itemId = this.id;
                DbRecord record = new DbRecord();
                record.setTable("C_DATEN", current.dataId);
                record.setInt("id_feld", current.id);
                record.setString("daten", current.value);
                record.setInt("id_item", current.itemId);
                record.prepare();
                database.executeCommand(record);
            }
        }
    }

    /**
     * Returns null for a non-positive id and also when no row matches, because get(0) on the empty
     * list throws and the catch swallows it; a found item comes with its field values loaded.
     */
    public static CollectionItem loadItem(int id)
    {
        if (id <= 0) {
            return null;
        }
        String statement = "SELECT * FROM C_ITEMS WHERE id=" + id;
        try
        {
            ArrayList itemList = queryItems(statement, true);
            return (CollectionItem)itemList.get(0);
        }
        catch (Exception ex) {}
        return null;
    }

    /**
     * Returns null when ids is null or empty. Otherwise it returns the items with those ids,
     * oldest purchase date first, with fields left empty because field loading is off.
     */
    public static ArrayList searchItems(ArrayList ids, String emptyColumn)
    {
        if ((ids == null) || (ids.isEmpty())) {
            return null;
        }
        QueryBuilder qb = new QueryBuilder("C_ITEMS");
        qb.whereIn("ID", ids, false);
        // Restrict to items whose given column is empty (0 for the count column)
        if (emptyColumn != null) {
            // The column name is put into the SQL text as given, so it has to be an actual C_ITEMS
            // column.
            if (TString.equals(emptyColumn, true, new String[] { "STUECKZAHL" })) {
                qb.addCondition(emptyColumn + "=0", false);
            } else {
                qb.addCondition(emptyColumn + "=''", false);
            }
        }
        qb.orderBy("KAUFDATUM ASC");
        return queryItems(qb.build(), false);
    }

    private static ArrayList queryItems(String statement, boolean withFields)
    {
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(statement);

        ArrayList items = new ArrayList();
        while (database.next2())
        {
            CollectionItem current = new CollectionItem();
            current.id = database.getIntValue("ID");
            current.name = database.getText("bezeichnung");
            current.remarks = database.getText("bemerkungen");
            current.description = database.getText("beschreibung");
            current.count = database.getIntValue("stueckzahl");
            current.manufacturer = database.getText("hersteller");
            current.articleNumber = database.getText("artikelnummer");
            current.purchasePrice = database.getFloatValue("kaufpreis");
            current.collectorValue = database.getFloatValue("sammlerwert");
            current.manufactureDate = database.getCalendarDate("herstellungsdatum");
            current.purchaseDate = database.getCalendarDate("kaufdatum");
            current.dateFormat = database.getIntValue("herstellungsdatum_format");
            current.typeId = database.getIntValue("id_typ");
            items.add(current);
        }
        // Fields are loaded only after every row has been read, because loadFields runs its own
        // statements through Main.getCachedDatabase(), the same accessor this loop reads from.
        if (withFields) {
            for (Object item : items)
            {
                CollectionItem current = (CollectionItem)item;
                current.fields = CustomField.loadFields(current.typeId, current.id);
            }
        }
        return items;
    }

    public final void attachPanel(JPanel target)
    {
        this.panel = target;
        refreshPanel();
    }

    /**
     * Does nothing without a panel; otherwise it discards every component and rebuilds the panel
     * from fields.
     */
    public final void refreshPanel()
    {
        if (this.panel == null) {
            return;
        }
        this.panel.removeAll();
        if (this.fields.isEmpty())
        {
            this.panel.setLayout(new FlowLayout());
            this.panel.add(new JLabel("<html>Dieser Bereich dient zum Anlegen frei definierbarer Felder.<br>Klicken Sie zum Anlegen oder Bearbeiten der Felder mit der rechten Maustause in die freie Fl\u00e4che<br>bzw. auf einen bereits vorhandenen Feldnamen.</html>"));
        }
        else
        {
            // Each ItemPanel is linked to its neighbours in both directions, following the order
            // of fields.
            ItemPanel previous = null;
            for (Object field : this.fields)
            {
                CustomField current = (CustomField)field;
                ItemPanel itemPanel = new ItemPanel(current, this);
                if (previous != null)
                {
                    previous.setNext(itemPanel);
                    itemPanel.setPrevious(previous);
                }
                this.panel.add(itemPanel);
                previous = itemPanel;
            }
            // The row count is the ceiling of fields divided by columns: 7 fields in 3 columns
            // give 7/3 = 2, plus 1 for the remainder, so 3 rows. getColumnCount must be positive,
            // since 0 would make the division throw ArithmeticException.
            int cols = CollectorUtil.getColumnCount();
            int rows = this.fields.size() / cols;
            if (this.fields.size() % cols > 0) {
                rows++;
            }
            this.panel.setLayout(new GridLayoutVertical(rows, cols, 5, 5));
        }
        this.panel.updateUI();
    }

    /**
     * Puts id, name and manufacturer on separate lines, then appends each field's toString
     * directly with no separator between them.
     */
    @Override
    public final String toString()
    {
        String out = "";

        out = out + "\n-----------";
        out = out + "\nId " + this.id;
        out = out + "\nName " + this.name;
        out = out + "\nHersteller " + this.manufacturer;
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            out = out + field;
        }
        return out;
    }

    /**
     * Loads the first image ImageStore lists for table C_BILDER and this item id, or returns null
     * when that list is null or empty.
     */
    public final BufferedImage getImage()
    {
        Vector images = ImageStore.findImages("C_BILDER", this.id);
        if (images == null) {
            return null;
        }
        if (images.size() <= 0) {
            return null;
        }
        ImageRecord image = (ImageRecord)images.get(0);
        return (BufferedImage)ImageStore.load(image.id);
    }

    /**
     * Sets the value of the first field whose name matches exactly (case-sensitive String.equals)
     * and reports whether one was found. Only the in-memory field changes; nothing is stored until
     * saveToDatabase.
     */
    public final boolean setFieldValue(String fieldName, String value)
    {
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            if (field.name.equals(fieldName))
            {
                field.value = value;
                this.fields.set(i, field);
                return true;
            }
        }
        return false;
    }

    /**
     * Works like setFieldValue, but combines the current value and the new one with ", " through
     * AppActions.joinNonEmpty.
     */
    public final boolean appendFieldValue(String fieldName, String value)
    {
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            if (field.name.equals(fieldName))
            {
                field.value = AppActions.joinNonEmpty(field.value, ", ", value);
                this.fields.set(i, field);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null both when no field has that exact name and when the field has no stored value,
     * since loadFields leaves value null for fields without a C_DATEN row.
     */
    public final String getFieldValue(String fieldName)
    {
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            if (field.name.equals(fieldName)) {
                return field.value;
            }
        }
        return null;
    }

    /**
     * Collects up to limit fields with a non-null, non-empty value, in field order. With limit 2
     * and values "x", "", "y", "z", it returns the fields holding "x" and "y" and stops at the
     * third field. A negative limit never matches, so all filled fields are returned.
     */
    public final Vector getFilledFields(int limit)
    {
        Vector fields = new Vector();
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            if ((field.value != null) && (!field.value.isEmpty())) {
                fields.add(field);
            }
            if (fields.size() == limit) {
                return fields;
            }
        }
        return fields;
    }

    /**
     * Returns a new Vector holding the same CustomField objects, not copies, and stamps each with
     * this item's id as a side effect.
     */
    public final Vector copyFields()
    {
        Vector fields = new Vector();
        for (int i = 0; i < this.fields.size(); i++)
        {
            CustomField field = (CustomField)this.fields.get(i);
            field.itemId = this.id;
            fields.add(field);
        }
        return fields;
    }

    public final String getTypeName()
    {
        return CollectorUtil.getCollectorString(this.typeId);
    }

    /**
     * A non-positive id, or the current type, leaves the item untouched.
     */
    public final void changeType(int newTypeId)
    {
        if ((newTypeId <= 0) || (newTypeId == this.typeId)) {
            return;
        }
        int oldTypeId = this.typeId;
        this.typeId = newTypeId;

        Vector fields = copyFields();

        // A temporary item of the new type supplies the new field definitions; they carry no
        // values because it loads with item id 0.
        CollectionItem newItem = new CollectionItem(newTypeId);
        Vector newFields = newItem.copyFields();
        // Values move to the field of the same name in the new type; others are dropped
        for (Object field : fields)
        {
            CustomField oldField = (CustomField)field;
            String value = oldField.value;
            if (TString.isEmpty(value))
            {
                oldField.deleteData();
            }
            else
            {
                boolean found = false;
                for (Object objNewField : newFields)
                {
                    CustomField newField = (CustomField)objNewField;
                    if (TString.equals(oldField.name, true, new String[] { newField.name }))
                    {
                        // saveData runs with the field's existing dataId, so that same C_DATEN row
                        // is written again with the new type's field id.
                        oldField.id = newField.id;
                        oldField.saveData();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    oldField.deleteData();
                }
            }
        }
        // Alias values are re-pointed in two passes that differ only in the first argument to
        // loadForItem and loadForType. Each old value moves to the first new definition with a
        // different id whose name matches the value's name; values without a match keep their old
        // definition.
        ArrayList oldAliases = AliasValue.loadForItem(2, 1, oldTypeId, this.id);
        ArrayList newAliases = AliasDefinition.loadForType(2, 1, newTypeId);
        for (Object object : oldAliases)
        {
            AliasValue oldAlias = (AliasValue)object;
            for (AliasDefinition newAlias : (ArrayList<AliasDefinition>) newAliases) {
                if (oldAlias.definitionId != newAlias.id)
                {
                    String aliasValue = oldAlias.getName();
                    if (TString.equals(aliasValue, false, new String[] { newAlias.name }))
                    {
                        oldAlias.definitionId = newAlias.id;
                        oldAlias.save();
                        break;
                    }
                }
            }
        }
        oldAliases = AliasValue.loadForItem(1, 1, oldTypeId, this.id);
        newAliases = AliasDefinition.loadForType(1, 1, newTypeId);
        for (Object object : oldAliases)
        {
            AliasValue oldAlias = (AliasValue)object;
            for (AliasDefinition newAlias : (ArrayList<AliasDefinition>) newAliases) {
                if (oldAlias.definitionId != newAlias.id)
                {
                    String aliasValue = oldAlias.getName();
                    if (TString.equals(aliasValue, false, new String[] { newAlias.name }))
                    {
                        oldAlias.definitionId = newAlias.id;
                        oldAlias.save();
                        break;
                    }
                }
            }
        }
        // Fields are reloaded with values for the new type because their rows were re-pointed
        // above. The panel is rebuilt before saving because saveToDatabase, with a panel attached,
        // reads values from its ItemPanels, which would otherwise still hold the old type's
        // fields.
        this.fields = CustomField.loadFields(newTypeId, this.id);
        refreshPanel();
        saveToDatabase();
    }
}
