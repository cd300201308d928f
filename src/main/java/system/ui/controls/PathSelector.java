/*
 * Pairs a text field with a button that opens the file or folder dialog matching the Type given to
 * the constructor. The field holds the path: setPath writes it, the dialog writes into it through
 * setPath, and getPath reads and checks it. The FileChooser and its extension filters live as long
 * as the control, while a DirectoryChooser is made per click.
 */
package system.ui.controls;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

import system.status.Status;
import system.tools.TSize;

/** Eingabefeld für einen Datei- oder Ordnerpfad mit Auswahl-Schaltfläche. */
public class PathSelector extends HBox {

    /** open: vorhandene Datei, save: Zieldatei, directory: Ordner */
    public enum Type { open, save, directory }

    private final Type type;
    private final TextField field = new TextField();
    private final FileChooser fileChooser = new FileChooser();
    private String title;
    private Window owner;

    public PathSelector(Type type) {
        super(TSize.spacing.get());
        this.type = type;
        Button choose = new Button("\u2026");
        choose.setOnAction(e -> choose());
        // Lets the text field take all extra width, leaving the button at its preferred size.
        HBox.setHgrow(field, Priority.ALWAYS);
        getChildren().addAll(field, choose);
    }

    public void setFileChooserTitle(String title) {
        this.title = title;
    }

    public void addExtensionFilter(ExtensionFilter... filters) {
        fileChooser.getExtensionFilters().addAll(filters);
    }

    public static ExtensionFilter createExtensionFilterForImages() {
        return new ExtensionFilter("Bilder", "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp");
    }

    public static ExtensionFilter createExtensionFilterForAllFiles() {
        return new ExtensionFilter("Alle Dateien", "*.*");
    }

    public void setOwner(Window owner) {
        this.owner = owner;
    }

    public void setPath(Path path) {
        field.setText(path == null ? "" : path.toString());
    }

    /** Der eingegebene Pfad, <code>null</code> wenn leer; ungültige oder (bei open) fehlende Dateien sind Fehler */
    public Path getPath(Status status) {
        // Surrounding spaces are dropped, so a field holding only spaces counts as empty and
        // yields null without an error.
        String text = field.getText() == null ? "" : field.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            Path path = Paths.get(text);
            // The checks only add errors and the path is still returned, so callers must look at
            // the Status; save is not checked because its target need not exist yet.
            if (type == Type.open && !Files.isRegularFile(path)) {
                status.addError("Datei nicht gefunden: " + text);
            } else if (type == Type.directory && !Files.isDirectory(path)) {
                status.addError("Ordner nicht gefunden: " + text);
            }
            return path;
        } catch (InvalidPathException e) {
            status.addError("Ungültiger Pfad: " + text);
            return null;
        }
    }

    private void choose() {
        Window w = owner != null ? owner : getScene() == null ? null : getScene().getWindow();
        // A throwaway Status discards the check errors, so a missing or invalid entry only costs
        // the start folder.
        Path current = getPath(new Status());
        // A file entry starts the dialog in its parent, e.g. C:\data\a.txt opens in C:\data; a
        // folder entry is used as it is.
        Path folder = current == null || Files.isDirectory(current) ? current : current.getParent();
        File dir = folder == null ? null : folder.toFile();
        File chosen;
        if (type == Type.directory) {
            DirectoryChooser dc = new DirectoryChooser();
            dc.setTitle(title);
            if (dir != null && dir.isDirectory()) {
                dc.setInitialDirectory(dir);
            }
            chosen = dc.showDialog(w);
        } else {
            fileChooser.setTitle(title);
            // Set on every call, null included, so a start folder from an earlier choice does not
            // linger when the current entry gives none.
            fileChooser.setInitialDirectory(dir != null && dir.isDirectory() ? dir : null);
            chosen = type == Type.open ? fileChooser.showOpenDialog(w) : fileChooser.showSaveDialog(w);
        }
        if (chosen != null) {
            setPath(chosen.toPath());
        }
    }
}
