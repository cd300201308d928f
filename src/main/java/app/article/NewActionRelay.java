/*
 * Forwards every action event it receives, unchanged, to the editor's newActionPerformed, on the
 * editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewActionRelay
implements ActionListener
{
	private ArticleEditor editor;
	
	NewActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		this.editor.newActionPerformed(e);
	}
}
