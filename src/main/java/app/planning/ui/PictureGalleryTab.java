package app.planning.ui;

import Tools.gui.components.ImageGallery;
import Tools.gui.tabs.RecordTab;

import app.planning.model.ObjectRecord;

import java.awt.BorderLayout;

public final class PictureGalleryTab extends RecordTab {
	private ImageGallery gallery;
	
	public PictureGalleryTab() {
		setLayout(new BorderLayout());
	}
	
	protected final void setUp() {
		gallery = new ImageGallery("Objektverwaltung", false, getContext());
		add(gallery);
	}
	
	protected final void showRecord() {
		ObjectRecord plrecord = (ObjectRecord) getRecord();
		gallery.setReferenceId(plrecord.id);
		gallery.reload();
	}
	
	protected final void storeRecord() {}
	
	public final String getTabTitle() {
		return "Bilder-\nGalerie";
	}
}
