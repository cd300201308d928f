package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Leitet den Knopf "OK" des {@link ArticleDialog} an {@link ArticleDialog#handleOk} weiter. */
final class SaveActionListener implements ActionListener {

    private final ArticleDialog dialog;

    SaveActionListener(ArticleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ArticleDialog.handleOk(dialog, e);
    }
}
