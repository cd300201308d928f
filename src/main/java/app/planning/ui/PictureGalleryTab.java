/*
 * Tab showing an image gallery for the current object. initView creates the gallery with the tab's
 * context, so it must run before reload. reload points the gallery at the ObjectRecord model's id
 * and refreshes it.
 */
package app.planning.ui;

import Tools.gui.components.ImageGallery;
import Tools.gui.forms.FormTab;

import app.objects.ObjectRecord;

import java.awt.BorderLayout;

public final class PictureGalleryTab extends FormTab {
	private ImageGallery gallery;
	
	public PictureGalleryTab() {
		setLayout(new BorderLayout());
	}
	
	protected final void initView() {
		gallery = new ImageGallery("Objektverwaltung", false, getContext());
		add(gallery);
	}
	
	protected final void reload() {
		ObjectRecord plrecord = (ObjectRecord) getModel();
		gallery.setReferenceId(plrecord.id);
		gallery.reload();
	}
	
	protected final void onHide() {}
	
	public final String getTitle() {
		return "Bilder-\nGalerie";
	}
}
