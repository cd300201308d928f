package system.global;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Programmweite Umgebung (Java, Pfade); die Anwendung setzt beim Start ihre Unterklasse mit {@link #init(Global)}.
 */
public abstract class Global {

    private static Global instance;

    /** Setzt die programmweite Instanz. */
    public static void init(Global global) {
        instance = global;
    }

    /** Die mit {@link #init(Global)} gesetzte Instanz. */
    public static Global get() {
        if (instance == null) {
            throw new IllegalStateException("Global.init wurde nicht aufgerufen");
        }
        return instance;
    }

    /** Ressourcenpfad des Fenster-Icons. */
    protected abstract String getWindowIconString();

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public boolean isJava64Bit() {
        String model = System.getProperty("sun.arch.data.model");
        return model != null ? model.equals("64") : System.getProperty("os.arch").contains("64");
    }

    /** Heimatverzeichnis des Benutzers. */
    public Path getUserHomePath() {
        return Paths.get(System.getProperty("user.home"));
    }

    /** Arbeitsverzeichnis des Programms. */
    public Path getWorkingDir() {
        return Paths.get(System.getProperty("user.dir"));
    }
}
