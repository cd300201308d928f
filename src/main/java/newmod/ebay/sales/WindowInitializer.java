/*
 * This runnable is queued by EbayModuleWindow.loadData. It adds the window's JFXPanel to the Swing
 * content pane, then sets a Scene with a new EbayModulePane as its root.
 */
package newmod.ebay.sales;

import javafx.scene.Scene;

/**
 * Runnable-Klasse zur Initialisierung des Fensters
 */
final class WindowInitializer implements Runnable {
	
	/**
	 * Window
	 */
	private EbayModuleWindow window;
	
	/**
	 * @param wnd Fenster
	 */
	WindowInitializer(final EbayModuleWindow wnd) {
		super();
		window = wnd;
	}

	@Override
	public final void run() {
        window.getContentPane().add(window.jfxPanel);
		final EbayModulePane ev = new EbayModulePane();
        final Scene scene = new Scene(ev);
        window.jfxPanel.setScene(scene);
	}

}
