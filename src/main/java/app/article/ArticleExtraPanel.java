package app.article;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Zusatz-Anzeige neben den Reitern des Artikel-Dialogs (DialogLauncher-Accessory): die Vorschau des ersten
 * Artikelbilds ({@link ImagePreviewPanel}); der Reiter "Artikel-Daten" meldet den angezeigten Artikel.
 */
public final class ArticleExtraPanel extends JPanel
{
    private ImagePreviewPanel preview;
    private int articleId;

    public ArticleExtraPanel()
    {
        super(new BorderLayout());
    }

    /** Die Vorschau entsteht, sobald das Dialog-Fenster bekannt ist */
    @Override
    public void addNotify()
    {
        super.addNotify();
        Window window = SwingUtilities.getWindowAncestor(this);
        if (preview == null)
        {
            preview = new ImagePreviewPanel(window instanceof JDialog ? (JDialog) window : null);
            add(preview, BorderLayout.CENTER);
            preview.setArticle(articleId);
        }
    }

    /** Zeigt das Bild des Artikels (oder blendet die Vorschau aus, wenn er keines hat) */
    public void setArticle(int articleId)
    {
        this.articleId = articleId;
        if (preview != null)
        {
            preview.setArticle(articleId);
        }
    }
}
