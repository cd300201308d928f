/*
 * Turns the custom fields of one record, as loaded by ExtraFieldStore, into label/value pairs, one
 * for each field, in the store's order.
 */
package Tools.fields;

import java.util.ArrayList;

/**
 * Liest die eigenen Felder eines Datensatzes als {@link CustomFieldValue}-Liste.
 */
public final class CustomFieldValues
{
    private CustomFieldValues()
    {
    }

    /**
     * Returns an empty list when the type has no field definitions.
     */
    public static ArrayList load(String type, int itemId)
    {
        ArrayList<CustomFieldValue> values = new ArrayList<>();
        for (Object o : ExtraFieldStore.loadFields(type, itemId))
        {
            FieldEntry entry = (FieldEntry) o;
            values.add(new CustomFieldValue(entry.name, entry.value));
        }
        return values;
    }
}
