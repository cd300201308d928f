/*
 * Forwards every action event it receives, unchanged, to the editor's resetSearchActionPerformed,
 * on the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionRelay
implements ActionListener
{
	private ArticleEditor editor;
	
	CancelActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		this.editor.resetSearchActionPerformed(e);
	}
}
