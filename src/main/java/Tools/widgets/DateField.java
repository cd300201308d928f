package Tools.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Datumsfeld (TT.MM.JJJJ) mit Kalender zum Aufklappen; leer bedeutet "kein Datum".
 */
public class DateField extends JPanel {

    private final JXDatePicker picker = new JXDatePicker(Locale.GERMANY);

    public DateField() {
        super(new BorderLayout());
        picker.setFormats("dd.MM.yyyy", "d.M.yyyy", "d.M.yy");
        add(picker, BorderLayout.CENTER);
    }

    /** Das eingegebene Datum oder null, wenn das Feld leer ist. */
    public Calendar getDate() {
        Date date = picker.getDate();
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Zeigt das Datum an; null leert das Feld. */
    public void setDate(Calendar date) {
        picker.setDate(date != null ? date.getTime() : null);
    }

    /** Meldet jede im Feld bestätigte Eingabe oder Auswahl im Kalender. */
    public void addActionListener(ActionListener listener) {
        picker.addActionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        picker.setEnabled(enabled);
    }
}
