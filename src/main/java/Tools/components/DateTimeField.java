package Tools.components;

import app.actions.AppActions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JTextField;

/** Eingabefeld für Datum und Uhrzeit (TT.MM.JJJJ SS:MM); leer oder ungültig ergibt null. */
public class DateTimeField extends JTextField {

    public DateTimeField() {
        super(16);
    }

    public Calendar getCalendar() {
        return AppActions.parseDateTime(getText());
    }

    /**
     * @param date   Zeitpunkt oder null (leeres Feld)
     * @param notify die ActionListener des Felds benachrichtigen
     */
    public void setCalendar(Calendar date, boolean notify) {
        setText(date == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date.getTime()));
        if (notify) postActionEvent();
    }
}
