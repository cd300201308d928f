/*
 * Passes each action event, together with the editor given at construction, to
 * ArticleEditor.handleMoveCategory. The listener itself holds no logic.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Leitet die ActionEvents an den ArticleEditor weiter.
 */
final class MoveCategoryListener implements ActionListener
{
    private ArticleEditor owner;
    
     MoveCategoryListener(ArticleEditor owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        ArticleEditor.handleMoveCategory(owner, evt);
    }
}
