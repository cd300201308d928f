/*
 * Forwards every action event it receives, unchanged, to the editor's searchActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionRelay
implements ActionListener
{
	private ArticleEditor editor;
	
	SearchActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		this.editor.searchActionPerformed(e);
	}
}
