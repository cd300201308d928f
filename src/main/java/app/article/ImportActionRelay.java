/*
 * Forwards every action event it receives, unchanged, to the editor's importActionPerformed, on
 * the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImportActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	ImportActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.importActionPerformed(e);
	}
}
