package Tools.extrafields;

import Tools.fields.ExtraField;
import Tools.fields.FieldEntry;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Zeile der Suche in eigenen Feldern: Feldname und gefundener Wert eines Datensatzes.
 */
public final class CustomFieldRow extends JPanel implements ExtraField
{
    private final JLabel nameLabel = new JLabel();
    private final JLabel valueLabel = new JLabel();
    private int itemId;

    public CustomFieldRow()
    {
        super(new BorderLayout(10, 0));
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        add(nameLabel, BorderLayout.WEST);
        add(valueLabel, BorderLayout.CENTER);
    }

    /** @param hint Tooltip oder <code>null</code> */
    public void setField(FieldEntry field, String value, String hint)
    {
        itemId = field.itemId;
        nameLabel.setText(field.name + ":");
        valueLabel.setText(value);
        setToolTipText(hint);
    }

    @Override
    public int getId()
    {
        return itemId;
    }
}
