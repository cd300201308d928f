/*
 * Forwards every action event it receives, unchanged, to the editor's priceChangeActionPerformed,
 * on the editor given at construction.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogActionRelay
implements ActionListener
{
	private ArticleEditor editor;

	DialogActionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void actionPerformed( ActionEvent e )
	{
		this.editor.priceChangeActionPerformed(e);
	}
}
