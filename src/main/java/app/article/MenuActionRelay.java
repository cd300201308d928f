/*
 * Forwards every action event it receives, unchanged, to the editor's
 * assignCategoryActionPerformed, on the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	MenuActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.assignCategoryActionPerformed(e);
	}
}
