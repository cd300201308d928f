package Tools.files;

import Control.AppStartup;

import java.util.Locale;

import javax.swing.JComponent;

/** Übernimmt die in der Datenbank eingestellten Programm-Parameter (Sprache) in die Laufzeitumgebung. */
public final class ParameterSetter {

    private ParameterSetter() {
    }

    /** Setzt die in den Einstellungen gewählte Sprache als Standard für Formate und Oberfläche */
    public static void setParameters() {
	Locale locale = AppStartup.getLocale();
	if (locale != null && !AppStartup.isLocaleFromSystem()) {
	    Locale.setDefault(locale);
	    JComponent.setDefaultLocale(locale);
	}
    }
}
