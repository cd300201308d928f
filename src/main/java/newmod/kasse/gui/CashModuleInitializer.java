/*
 * Runs on the JavaFX thread: adds the module's JFXPanel to the Swing content pane via the Swing
 * event thread, then builds the cash scene and sets it on that panel.
 */
package newmod.kasse.gui;

import javafx.scene.Scene;

import javax.swing.SwingUtilities;

import system.global.Global;

final class CashModuleInitializer implements Runnable {

	private CashModuleFrame module;
	
	CashModuleInitializer(CashModuleFrame module) {
		this.module=module;
	}
	
	@Override
	public final void run() {
		Global.get();
		SwingUtilities.invokeLater(() -> {
			module.getContentPane().add(module.fxPanel);
			module.getContentPane().revalidate();
			module.getContentPane().repaint();
		});
		var kassenPane = new KassenPane();
		var scene = new Scene(kassenPane);
		module.fxPanel.setScene(scene);
	}

}
