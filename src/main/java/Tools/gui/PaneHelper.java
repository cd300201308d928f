package Tools.gui;

import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Einheitliche Einstellungen für Textfelder, die längere Texte (Protokolle, Meldungen) nur anzeigen, und
 * Pfadfelder, auf die Dateien gezogen werden können.
 */
public final class PaneHelper {

    private PaneHelper() {
    }

    /** Eine auf das Feld gezogene Datei trägt ihren Pfad ein und löst die Aktion des Feldes aus (wie Enter). */
    public static void acceptFileDrop(JTextField field) {
        field.setDropTarget(new DropTarget(field, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent event) {
                try {
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    if (!files.isEmpty()) {
                        field.setText(((File) files.get(0)).getAbsolutePath());
                        field.postActionEvent();
                    }
                    event.dropComplete(true);
                } catch (UnsupportedFlavorException | IOException e) {
                    event.dropComplete(false);
                }
            }
        }));
    }

    /** Schreibgeschützt, Festbreitenschrift, Innenabstand. */
    public static void applyDefaults(JTextComponent pane) {
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        pane.setMargin(new Insets(8, 8, 8, 8));
    }
}
