package Tools.files;

import app.actions.AppActions;

import java.util.Calendar;

import javax.swing.text.JTextComponent;

/**
 * Baut einen mehrzeiligen Info-Text aus Zeilen "Bezeichnung: Wert"; die Werte stehen in einer
 * Tabulator-Spalte. Leere Werte werden ausgelassen.
 */
public final class DetailBuilder
{
    private final int valueColumn;
    private final StringBuilder text = new StringBuilder();
    private String title;
    private JTextComponent component;

    /** @param valueColumn Tabulator-Position (à 8 Zeichen), an der die Werte beginnen */
    public DetailBuilder(int valueColumn)
    {
        this.valueColumn = valueColumn;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /** Zeile "Bezeichnung: Wert"; ohne Wert keine Zeile */
    public void addRow(String label, Object value)
    {
        String s = value == null ? "" : value.toString();
        if (s.isEmpty())
        {
            return;
        }
        String caption = label + ":";
        text.append(caption).append("\t".repeat(Math.max(1, valueColumn - caption.length() / 8)))
            .append(s.replace("\n", "\n" + "\t".repeat(valueColumn))).append('\n');
    }

    /** wie {@link #addRow} */
    public void add(String label, Object value)
    {
        addRow(label, value);
    }

    public void addDate(String label, Calendar date)
    {
        addRow(label, AppActions.formatDate(date));
    }

    /** Überschrift eines Abschnitts (mit Leerzeile davor) */
    public void addLabel(String label)
    {
        if (text.length() > 0)
        {
            addGap();
        }
        text.append(label).append('\n');
    }

    /** Zeile ohne Bezeichnung */
    public void addText(String line)
    {
        if (line != null && !line.isEmpty())
        {
            text.append(line).append('\n');
        }
    }

    public void addGap()
    {
        text.append('\n');
    }

    /** Textfeld, in das {@link #build} den Text einträgt */
    public void setComponent(JTextComponent component)
    {
        this.component = component;
    }

    /** Der fertige Text; ist ein Textfeld gesetzt, wird er dort angezeigt */
    public String build()
    {
        String result = (title == null ? "" : title + "\n\n") + text.toString().stripTrailing();
        if (component != null)
        {
            component.setText(result);
            component.setCaretPosition(0);
        }
        return result;
    }

    /** wie {@link #build} */
    public String toText()
    {
        return build();
    }
}
