/*
 * Date picker whose converter reads and writes dd.MM.yyyy and turns unparsable text into null
 * instead of an exception.
 */
package system.ui.controls;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/** Datumsfeld mit Kalender-Auswahl im Format TT.MM.JJJJ. */
public class XDate extends DatePicker {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public XDate() {
        setConverter(new StringConverter<LocalDate>() {
            @Override
            public String toString(LocalDate date) {
                return date == null ? "" : FORMAT.format(date);
            }

            @Override
            public LocalDate fromString(String text) {
                try {
                    // Blank and unparsable text both become null; the caught exception keeps the
                    // picker from failing on bad input.
                    return text == null || text.isBlank() ? null : LocalDate.parse(text.trim(), FORMAT);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        });
        setPromptText("TT.MM.JJJJ");
    }

    /** Das eingegebene Datum oder <code>null</code>; ein noch nicht bestätigter Text wird mit übernommen */
    public LocalDate getDate() {
        String text = getEditor().getText();
        LocalDate typed = getConverter().fromString(text);
        // Only text that parses or is blank replaces the value; unparsable text leaves the last
        // valid date in place, so a typo never clears the date.
        if (typed != null || text == null || text.isBlank()) {
            setValue(typed);
        }
        return getValue();
    }
}
