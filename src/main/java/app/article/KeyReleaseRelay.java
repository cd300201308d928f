/*
 * Reacts only to key releases, passing each to the editor's searchKeyReleased; KeyAdapter leaves
 * other key events empty.
 */
package app.article;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseRelay
extends KeyAdapter
{
	private ArticleEditor editor;

	KeyReleaseRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void keyReleased( KeyEvent e )
	{
		this.editor.searchKeyReleased(e);
	}
}
