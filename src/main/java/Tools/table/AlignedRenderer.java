package Tools.table;

import Tools.files.NumberFormatter;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Zellen-Renderer, der Zahlen rechtsbündig und Datumswerte deutsch formatiert.
 * Format-Bits: {@link #AMOUNT} Zahlen mit 2 Nachkommastellen, {@link #QUANTITY} Zahlen nur mit den nötigen
 * Nachkommastellen, {@link #TIME} Zeitstempel mit Uhrzeit; 0 = Zahlen wie gespeichert.
 */
public class AlignedRenderer extends DefaultTableCellRenderer {

    public static final int AMOUNT = 1;
    public static final int QUANTITY = 2;
    public static final int TIME = 4;

    private final int format;

    public AlignedRenderer(int format) {
        this.format = format;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
        setText(format(value));
        return this;
    }

    /** Text einer Zelle nach dem Format dieses Renderers. */
    public String format(Object value) {
        if (value instanceof Calendar) {
            value = ((Calendar) value).getTime();
        }
        if (value instanceof Date) {
            boolean withTime = (format & TIME) != 0 && !(value instanceof java.sql.Date);
            return new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy").format((Date) value);
        }
        if (value instanceof Number && (format & QUANTITY) != 0) {
            return NumberFormatter.format(value, 0, 3);
        }
        if (value instanceof Number && (format & AMOUNT) != 0) {
            return NumberFormatter.formatFixed(value, 2);
        }
        return value == null ? "" : value.toString();
    }
}
