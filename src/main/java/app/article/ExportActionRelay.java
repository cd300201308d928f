/*
 * Forwards every action event it receives, unchanged, to the editor's exportActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	ExportActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.exportActionPerformed(e);
	}
}
