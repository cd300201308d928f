package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Leitet den Knopf "Hersteller suchen" des {@link ArticleDialog} an {@link ArticleDialog#handleSearch} weiter. */
final class SearchActionListener implements ActionListener {

    private final ArticleDialog dialog;

    SearchActionListener(ArticleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ArticleDialog.handleSearch(dialog, e);
    }
}
