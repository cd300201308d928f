package Tools.panels;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Bild-Vorschau zu einem Datensatz (z.B. einem Artikel) in einem Dialog; blendet sich aus, wenn es kein Bild gibt.
 */
public abstract class ImagePanelBase extends JPanel {

    /** Dialog, in dem die Vorschau steht (wird nach dem Ein-/Ausblenden neu angeordnet). */
    protected final JDialog parent;
    /** ID des Datensatzes, dessen Bild gezeigt wird. */
    protected int article;

    protected ImagePanelBase(JDialog parent) {
        this.parent = parent;
    }

    /** Größe der Vorschau. */
    protected abstract Dimension getPreviewSize();

    /** Lädt das Bild zu {@link #article} und blendet die Vorschau ein oder aus. */
    public abstract void refreshImage();

    /** Zeigt das Bild des Datensatzes. */
    public void setArticle(int id) {
        article = id;
        refreshImage();
        if (parent != null) {
            parent.validate();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return getPreviewSize();
    }
}
