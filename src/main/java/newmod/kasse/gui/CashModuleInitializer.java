package newmod.kasse.gui;

import javafx.scene.Scene;

import system.global.Global;

final class CashModuleInitializer implements Runnable {

	private CashModuleFrame module;
	
	CashModuleInitializer(CashModuleFrame module) {
		this.module=module;
	}
	
	@Override
	public final void run() {
		Global.get();
		module.getContentPane().add(module.fxPanel);
		var kassenPane = new KassenPane();
		var scene = new Scene(kassenPane);
		module.fxPanel.setScene(scene);
	}

}
