/*
 * Forwards every action event it receives, unchanged, to the editor's filterActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolbarActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	ToolbarActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.filterActionPerformed(e);
	}
}
