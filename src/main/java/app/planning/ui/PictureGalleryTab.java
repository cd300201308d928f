package app.planning.ui;

import Tools.gui.components.ImageGallery;
import Tools.gui.tabs.RecordTab;

import app.objects.ObjectRecord;

import java.awt.BorderLayout;

public final class PictureGalleryTab extends RecordTab {
	private ImageGallery gallery;
	
	public PictureGalleryTab() {
		setLayout(new BorderLayout());
	}
	
	protected final void initView() {
		gallery = new ImageGallery("Objektverwaltung", false, getContext());
		add(gallery);
	}
	
	protected final void refresh() {
		ObjectRecord plrecord = (ObjectRecord) getCurrentRecord();
		gallery.setReferenceId(plrecord.id);
		gallery.reload();
	}
	
	protected final void onHide() {}
	
	public final String getTitle() {
		return "Bilder-\nGalerie";
	}
}
