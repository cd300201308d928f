package Tools.files;

import app.actions.AppActions;

import java.util.Calendar;

import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;

/**
 * Baut einen mehrzeiligen Info-Text aus Zeilen "Bezeichnung: Wert"; die Werte stehen in einer
 * Tabulator-Spalte. Leere Werte werden ausgelassen.
 */
public final class DetailBuilder
{
    /** Markiert im Text eine Überschrift bzw. umschließt die ID eines Links */
    private static final String BOLD = "\u0002", LINK = "\u0001";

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

    public void addDate(String label, Calendar date)
    {
        addRow(label, AppActions.formatDate(date));
    }

    /** Überschrift eines Abschnitts (mit Leerzeile davor; in HTML fett); ohne Text keine Zeile */
    public void addLabel(String label)
    {
        if (label == null || label.isEmpty())
        {
            return;
        }
        if (text.length() > 0)
        {
            addGap();
        }
        text.append(BOLD).append(label).append('\n');
    }

    /** Zeile mit einem Verweis; in HTML ein Link mit der ID als Ziel (HyperlinkEvent.getDescription) */
    public void addLink(String label, int id, boolean newLine)
    {
        if (newLine && text.length() > 0 && text.charAt(text.length() - 1) != '\n')
        {
            text.append('\n');
        }
        text.append(LINK).append(id).append(LINK).append(label).append('\n');
    }

    /** Verwirft Titel und Text */
    public void reset()
    {
        title = null;
        text.setLength(0);
    }

    /** Text ohne die Markierungen für Überschriften und Links */
    private String plainText()
    {
        return text.toString().replaceAll(LINK + "\\d+" + LINK, "").replace(BOLD, "").stripTrailing();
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
        String result = (title == null ? "" : title + "\n\n") + plainText();
        if (component != null)
        {
            component.setText(result);
            component.setCaretPosition(0);
        }
        return result;
    }

    /**
     * Zeigt den bisherigen Text im Textfeld an (in einem HTML-Feld als Tabelle Bezeichnung/Wert) und beginnt
     * einen neuen, leeren Block
     */
    public void writeTo(JTextComponent target)
    {
        if (target instanceof JEditorPane && "text/html".equals(((JEditorPane) target).getContentType()))
        {
            StringBuilder html = new StringBuilder("<html><body>");
            if (title != null)
            {
                html.append("<b>").append(escape(title)).append("</b>");
            }
            html.append("<table cellspacing=0 cellpadding=1>");
            for (String line : text.toString().stripTrailing().split("\n"))
            {
                if (line.startsWith(BOLD) || line.startsWith(LINK))
                {
                    String[] link = line.split(LINK, 3);
                    html.append("<tr><td colspan=2>").append(line.startsWith(BOLD) ? "<b>" + escape(line.substring(1)) + "</b>"
                        : "<a href=\"" + link[1] + "\">" + escape(link[2]) + "</a>").append("</td></tr>");
                    continue;
                }
                String[] cells = line.split("\t+", 2);
                html.append("<tr><td>").append(escape(cells[0])).append("</td><td>")
                    .append(cells.length > 1 ? escape(cells[1]) : "").append("</td></tr>");
            }
            target.setText(html.append("</table></body></html>").toString());
        }
        else
        {
            target.setText((title == null ? "" : title + "\n\n") + plainText());
        }
        target.setCaretPosition(0);
        title = null;
        text.setLength(0);
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
