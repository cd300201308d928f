/*
 * Implements every InternalFrameListener callback but acts only on the opened event, handing it to
 * MainWindow.internalFrame_internalFrameOpened; the six other callbacks do nothing.
 */
package app.dates.ui;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

final class MainWindowOpenedListener 
								implements InternalFrameListener {

	private MainWindow owner;
	
	MainWindowOpenedListener(MainWindow owner) {
		this.owner = owner;
	}
	
	/**
	 * The interface requires all of these methods, so the unused ones are left with empty bodies.
	 */
	public final void internalFrameClosing(InternalFrameEvent e) {}
	public final void internalFrameClosed(InternalFrameEvent e) {}
	public final void internalFrameOpened(InternalFrameEvent e) {
		owner.internalFrame_internalFrameOpened(e);
	}
	public final void internalFrameIconified(InternalFrameEvent e) {}
	public final void internalFrameDeiconified(InternalFrameEvent e) {}
	public final void internalFrameActivated(InternalFrameEvent e) {}
	public final void internalFrameDeactivated(InternalFrameEvent e) {}
}
