/*
 * Shows the first stored image of an article in a JXImageView and hides itself when the article
 * has none. refreshImage reads the article held by the base class, looks up its images in the
 * article image table and loads the first record by its id. The constructor only builds and frames
 * the view.
 */
package app.article;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;

import org.jdesktop.swingx.JXImageView;

import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;
import Tools.panels.ImagePanelBase;
import app.model.Article;

/**
 * Panel zur Vorschau des ersten Bildes eines Artikels.
 */
public final class ImagePreviewPanel extends ImagePanelBase
{
    /** Widget zur Darstellung des Bildes */
    private JXImageView imageView;
    
    public ImagePreviewPanel(JDialog parent)
    {
        super(parent);
        imageView = new JXImageView();
        setLayout(new BorderLayout());
        imageView.setBorder(BorderFactory.createEtchedBorder());
        // The otherwise empty GroupLayout only gives the view a preferred size of 301 by 203
        // pixels, with no upper limit when growing.
        GroupLayout layout = new GroupLayout(imageView);
        imageView.setLayout(layout);
        layout.setHorizontalGroup
        (
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 301, Short.MAX_VALUE)
        );
        layout.setVerticalGroup
        (
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 203, Short.MAX_VALUE)
        );
        add(imageView, BorderLayout.CENTER);
    }
    
    @Override
    protected final Dimension getPreviewSize()
    {
        // Fixed preview size of 150 by 150 pixels.
        return new Dimension(150, 150);
    }

    @Override
    public final void refreshImage()
    {
        Vector images = null;
        images = ImageStore.findImages(Article.imageTableName,
                                           this.article);
        // A null result and an empty list are treated alike: the panel is hidden instead of
        // showing an empty view.
        if (images == null || images.isEmpty())
        {   // Kein Bild vorhanden
            setVisible(false);
            return;
        }
        ImageRecord image = (ImageRecord) images.get(0);
        imageView.setImage(ImageStore.load(image.id));
        setVisible(true);
    }
}
