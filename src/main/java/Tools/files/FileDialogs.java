package Tools.files;

import java.io.File;

/**
 * Datei-Auswahl und Öffnen von Dateien/Ordnern; gibt an {@link FileTools} und {@link CommandLine} weiter.
 */
public final class FileDialogs
{
    private FileDialogs()
    {
    }

    public static File chooseOpenFile(String title, File startPath, boolean directoriesOnly)
    {
        return FileTools.chooseOpenFile(title, startPath, directoriesOnly);
    }

    /** @param preferenceKey Schlüssel für das zuletzt gewählte Verzeichnis */
    public static File chooseSaveFile(String title, File startPath, String fileName, String preferenceKey)
    {
        return FileTools.chooseSaveFileInDirectory(title, startPath, fileName, preferenceKey);
    }

    public static boolean openFile(File file)
    {
        return file != null && CommandLine.openFile(file);
    }

    public static boolean openFolder(String path)
    {
        return CommandLine.openFolder(path == null ? null : new File(path));
    }
}
