/*
 * Forwards every action event it receives, unchanged, to the editor's refreshActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	RefreshActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.refreshActionPerformed(e);
	}
}
