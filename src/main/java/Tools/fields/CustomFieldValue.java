package Tools.fields;

/**
 * Bezeichnung und Wert eines eigenen Feldes, z.B. für eine Export-Spalte.
 */
public final class CustomFieldValue
{
    public String label;
    public String value;

    public CustomFieldValue(String label, String value)
    {
        this.label = label;
        this.value = value;
    }
}
