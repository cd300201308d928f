/*
 * Forwards every action event it receives, unchanged, to the editor's editActionPerformed, on the
 * editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditActionRelay
implements ActionListener
{
	private ArticleEditor editor;
	
	EditActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		this.editor.editActionPerformed(e);
	}
}
