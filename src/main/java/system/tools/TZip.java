/*
 * Writes text and files into a zip archive opened through the JDK zip file system, using ordinary
 * paths inside it. Calls go open, any number of writes, then close; fileSystem is null before open
 * and after close, and writes in that state only record an error. Problems go into the passed
 * Status and the methods return false instead of throwing.
 */
package system.tools;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import system.status.Status;

/** Zip-Archiv als Dateisystem: Dateien und Texte hineinschreiben, danach mit {@link #close} abschließen. */
public final class TZip {

    private final Path zipPath;
    private FileSystem fileSystem;

    public TZip(Path zipPath) {
        this.zipPath = zipPath;
    }

    /** Öffnet das Archiv; <code>create</code>: anlegen, wenn es fehlt */
    public boolean open(boolean create, Status status) {
        try {
            // The jar: scheme selects the zip file system provider; the absolute path keeps the
            // URI independent of the working directory.
            URI uri = URI.create("jar:" + zipPath.toAbsolutePath().toUri());
            // The provider takes the create flag as the string "true" or "false"; with false a
            // missing archive fails here.
            fileSystem = FileSystems.newFileSystem(uri, Map.of("create", String.valueOf(create)));
            return true;
        } catch (IOException | RuntimeException e) {
            status.addError("Zip-Archiv " + zipPath + " kann nicht geöffnet werden: " + e.getMessage());
            return false;
        }
    }

    /** Das geöffnete Archiv als Dateisystem (z.B. um direkt hinein zu schreiben) */
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /** Schreibt einen Text (UTF-8) als Datei <code>target</code> ins Archiv */
    public boolean write(String content, Path target, boolean overwrite, Status status) {
        Path p = entry(target, overwrite, status);
        if (p == null) {
            return false;
        }
        try {
            Files.write(p, (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            status.addError("In Zip-Archiv kann nicht geschrieben werden: " + target + "\n" + e);
            return false;
        }
    }

    /** Kopiert die Datei <code>source</code> als <code>target</code> ins Archiv */
    public boolean write(Path source, Path target, boolean overwrite, Status status) {
        Path p = entry(target, overwrite, status);
        if (p == null) {
            return false;
        }
        try {
            // REPLACE_EXISTING is needed because entry has already allowed overwriting; without it
            // an existing entry would make the copy fail.
            Files.copy(source, p, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            status.addError("Datei " + source + " kann nicht ins Zip-Archiv kopiert werden\n" + e);
            return false;
        }
    }

    private Path entry(Path target, boolean overwrite, Status status) {
        if (fileSystem == null) {
            status.addError("Zip-Archiv ist nicht geöffnet: " + zipPath);
            return null;
        }
        // Converted through the string form because a path of the default file system cannot be
        // used inside the zip file system.
        Path p = fileSystem.getPath(target.toString());
        if (!overwrite && Files.exists(p)) {
            status.addError("Datei ist im Zip-Archiv bereits vorhanden: " + target);
            return null;
        }
        try {
            // Parent folders are created inside the archive first; a bare file name has no parent
            // and goes to the root.
            if (p.getParent() != null) {
                Files.createDirectories(p.getParent());
            }
        } catch (IOException e) {
            status.addError("Ordner im Zip-Archiv kann nicht angelegt werden: " + p.getParent());
            return null;
        }
        return p;
    }

    /** Schließt das Archiv und schreibt es dabei auf die Platte */
    public boolean close(Status status) {
        if (fileSystem == null) {
            return true;
        }
        try {
            // Closing writes the collected entries to the zip file on disk.
            fileSystem.close();
            return true;
        } catch (IOException e) {
            status.addError("Zip-Archiv " + zipPath + " kann nicht geschrieben werden: " + e.getMessage());
            return false;
        } finally {
            // Cleared even when closing fails, so a second close returns true and later writes
            // report the archive as not open.
            fileSystem = null;
        }
    }
}
