package app.invoice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Leitet den Knopf "Abbrechen" des {@link ArticleDialog} an {@link ArticleDialog#handleCancel} weiter. */
final class CancelActionListener implements ActionListener {

    private final ArticleDialog dialog;

    CancelActionListener(ArticleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ArticleDialog.handleCancel(dialog, e);
    }
}
