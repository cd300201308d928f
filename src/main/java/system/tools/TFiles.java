package system.tools;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import system.status.Status;

/**
 * Datei-Hilfen (Lesen, Schreiben, Dateinamen).
 */
public final class TFiles {

    private TFiles() {
    }

    /** Zeichensatz zum Namen; fehlt er oder ist er unbekannt, UTF-8. */
    public static Charset getCharsetByName(String name) {
        try {
            return name == null || name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Liest eine Textdatei; bei Fehler <code>null</code> und ein Eintrag im Status. */
    public static String readTextFile(Path file, Charset cs, Status status) {
        try {
            return new String(Files.readAllBytes(file), cs == null ? StandardCharsets.UTF_8 : cs);
        } catch (IOException e) {
            if (status != null) {
                status.addError("Datei kann nicht gelesen werden: " + file + "\n" + e);
            }
            return null;
        }
    }

    /**
     * Schreibt einen Text in eine Datei (Ordner werden angelegt).
     *
     * @param overwrite bestehende Datei ueberschreiben?
     * @param status    nimmt Fehler auf, darf <code>null</code> sein
     * @return die geschriebene Datei oder <code>null</code> bei Fehler
     */
    public static Path saveStringToFile(Path file, String text, Charset cs, boolean overwrite, Status status) {
        if (Files.exists(file) && !overwrite) {
            if (status != null) {
                status.addError("Datei existiert bereits: " + file);
            }
            return null;
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            return Files.write(file, (text == null ? "" : text).getBytes(cs == null ? StandardCharsets.UTF_8 : cs));
        } catch (IOException e) {
            if (status != null) {
                status.addError("Datei kann nicht geschrieben werden: " + file + "\n" + e);
            }
            return null;
        }
    }

    /**
     * <code>true</code>, wenn der Ordner vorhanden ist; bei <code>create</code> wird er samt fehlender
     * Oberordner angelegt (Fehler in <code>status</code>).
     */
    public static boolean existDirectory(Path dir, boolean create, Status status) {
        if (Files.isDirectory(dir)) {
            return true;
        }
        if (!create) {
            return false;
        }
        try {
            Files.createDirectories(dir);
            return true;
        } catch (IOException e) {
            status.addError("Ordner kann nicht angelegt werden: " + dir + "\n" + e);
            return false;
        }
    }

    /** Entfernt Zeichen, die in Dateinamen nicht erlaubt sind (\ / : * ? " < > | und Steuerzeichen). */
    public static String removeIllegalCharacters(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }
}
