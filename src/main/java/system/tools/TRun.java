package system.tools;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

/**
 * Startet externe Programme und oeffnet Dateien/Ordner mit dem System.
 */
public final class TRun {

    private final ArrayList<String> args = new ArrayList<>();
    private String error;

    /** Haengt ein Argument an; das erste ist das Programm. */
    public void addArg(String arg) {
        args.add(arg);
    }

    /** Haengt einen Pfad (absolut) als Argument an. */
    public void addArg(Path path) {
        args.add(path.toAbsolutePath().toString());
    }

    /** Startet den Prozess; bei Fehler <code>null</code>. */
    public Process run() {
        try {
            return new ProcessBuilder(args).inheritIO().start();
        } catch (IOException | RuntimeException e) {
            error = e.toString();
            return null;
        }
    }

    /** Gibt Befehl und ggf. Fehler auf der Konsole aus. */
    public void print() {
        System.out.println("Run: " + String.join(" ", args) + (error == null ? "" : "\nFehler: " + error));
    }

    /** Oeffnet eine Datei mit dem zugeordneten Programm (startet Programme). */
    public static boolean openFile(Path file) {
        return open(file.toFile());
    }

    /** Oeffnet einen Ordner im Dateimanager. */
    public static boolean openFolder(Path folder) {
        return folder != null && folder.toFile().isDirectory() && open(folder.toFile());
    }

    private static boolean open(File f) {
        if (!f.exists()) {
            System.err.println("Nicht gefunden: " + f);
            return false;
        }
        try {
            if (f.isFile() && f.canExecute() && !System.getProperty("os.name").startsWith("Windows")) {
                new ProcessBuilder(f.getAbsolutePath()).start();
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(f);
            } else {
                new ProcessBuilder("xdg-open", f.getAbsolutePath()).start();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            System.err.println("Kann nicht geoeffnet werden: " + f + " " + e);
            return false;
        }
    }
}
