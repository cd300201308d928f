/*
 * Passes every tree selection change event, unchanged, to the editor's categorySelected method, on
 * the editor given at construction.
 */
package app.article;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class TreeSelectionRelay
implements TreeSelectionListener
{
	private ArticleEditor editor;
	
	TreeSelectionRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}
	
	public final void valueChanged( TreeSelectionEvent e )
	{
		this.editor.categorySelected(e);
	}
}
