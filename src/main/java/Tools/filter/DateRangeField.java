package Tools.filter;

import Tools.widgets.DateField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Filter auf einen Datumsbereich (von/bis) unter einer Überschrift; ein leeres Feld schränkt nicht ein.
 */
public class DateRangeField extends JPanel {

    private final TitledBorder border = BorderFactory.createTitledBorder("");
    private final DateField fromField = new DateField();
    private final DateField toField = new DateField();
    private Calendar defaultFrom;
    private Calendar defaultTo;

    public DateRangeField() {
        super(new GridLayout(2, 1, 0, 2));
        setBorder(border);
        add(row("von", fromField));
        add(row("bis", toField));
    }

    private static JPanel row(String label, DateField field) {
        JPanel row = new JPanel(new BorderLayout(4, 0));
        JLabel caption = new JLabel(label);
        caption.setPreferredSize(new Dimension(30, caption.getPreferredSize().height));
        row.add(caption, BorderLayout.WEST);
        row.add(field, BorderLayout.CENTER);
        return row;
    }

    public void setLabel(String label) {
        border.setTitle(label);
        repaint();
    }

    /** Setzt den Bereich; er gilt auch als Ausgangszustand für {@link #reset()}. null = offen. */
    public void setRange(Calendar from, Calendar to) {
        defaultFrom = from;
        defaultTo = to;
        fromField.setDate(from);
        toField.setDate(to);
    }

    /** Stellt den mit {@link #setRange} gesetzten Bereich wieder her. */
    public void reset() {
        fromField.setDate(defaultFrom);
        toField.setDate(defaultTo);
    }

    /** Meldet jede Änderung eines der beiden Daten an den Listener. */
    public void addListener(ActionListener listener) {
        fromField.addActionListener(listener);
        toField.addActionListener(listener);
    }

    /** Meldet jede Änderung an die Listener eines anderen Knopfs (z.B. "Aktualisieren"). */
    public void copyListeners(ActionListener[] listeners) {
        for (ActionListener listener : listeners) {
            addListener(listener);
        }
    }

    /** Beginn des Bereichs oder null */
    public Calendar getFrom() {
        return fromField.getDate();
    }

    /** Ende des Bereichs oder null */
    public Calendar getTo() {
        return toField.getDate();
    }
}
