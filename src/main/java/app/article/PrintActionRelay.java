/*
 * Forwards every action event it receives, unchanged, to the editor's printActionPerformed, on the
 * editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	PrintActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.printActionPerformed(e);
	}
}
