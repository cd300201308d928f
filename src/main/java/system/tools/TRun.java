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
    private String output;
    private String errorOutput;

    public TRun() {
    }

    /** Mit dem Programm als erstem Argument */
    public TRun(String program) {
        addArg(program);
    }

    public TRun(Path program) {
        addArg(program);
    }

    /** Haengt ein Argument an, bei <code>quote</code> unter Windows in Anfuehrungszeichen. */
    public void addArg(String arg, boolean quote) {
        addArg(quote && System.getProperty("os.name").startsWith("Windows") ? '"' + arg + '"' : arg);
    }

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

    /**
     * Fuehrt den Prozess aus und wartet auf sein Ende; Ausgaben stehen danach in {@link #getOutput()} und
     * {@link #getErrorOutput()}.
     *
     * @return Rueckgabewert des Prozesses, -1 wenn er nicht gestartet werden konnte
     */
    public int runAndWait() {
        try {
            java.io.File out = java.io.File.createTempFile("trun", ".out");
            java.io.File err = java.io.File.createTempFile("trun", ".err");
            try {
                Process p = new ProcessBuilder(args).redirectOutput(out).redirectError(err).start();
                int code = p.waitFor();
                output = new String(java.nio.file.Files.readAllBytes(out.toPath()));
                errorOutput = new String(java.nio.file.Files.readAllBytes(err.toPath()));
                return code;
            } finally {
                out.delete();
                err.delete();
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            error = e.toString();
            return -1;
        }
    }

    /** Standardausgabe des letzten {@link #runAndWait()} */
    public String getOutput() {
        return output;
    }

    /** Fehlerausgabe des letzten {@link #runAndWait()} */
    public String getErrorOutput() {
        return errorOutput;
    }

    /** Status des letzten Starts: ein Fehler, wenn das Programm nicht gestartet werden konnte */
    public system.status.Status getStatus() {
        system.status.Status status = new system.status.Status();
        if (error != null) {
            status.addError("Programm kann nicht gestartet werden: " + String.join(" ", args) + "\n" + error);
        }
        return status;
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
            } else if (!TFx.isFxThread() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                // im JavaFX-Thread blockiert Desktop.open unter GTK: dort xdg-open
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
