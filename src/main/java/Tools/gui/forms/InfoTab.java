package Tools.gui.forms;

import app.model.Article;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Info-Seite eines Bearbeitungsdialogs: Übersicht des gespeicherten Artikels ({@link #getArticleId()}).
 */
public abstract class InfoTab extends FormTab {

    private final JTextPane infoPane = new JTextPane();

    /** ID des Artikels, dessen gespeicherte Daten gezeigt werden. */
    protected abstract int getArticleId();

    @Override
    protected final void initView() {
        setLayout(new BorderLayout());
        infoPane.setEditable(false);
        add(new JScrollPane(infoPane), BorderLayout.CENTER);
    }

    @Override
    protected final void reload() {
        Article article = Article.findById(getArticleId());
        if (article == null) {
            infoPane.setText("");
        } else {
            article.buildInfoText(infoPane);
        }
    }
}
