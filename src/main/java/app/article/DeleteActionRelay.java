/*
 * Forwards every action event it receives, unchanged, to the editor's deleteActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionRelay
implements ActionListener
{
	private ArticleEditor editor;
	
	DeleteActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		this.editor.deleteActionPerformed(e);
	}
}
