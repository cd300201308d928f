/*
 * Fills a JFXPanel with a JavaFX scene holding one horizontal separator, then lets AppActions show
 * its render-scale hint if needed.
 */
package app.ui;

import javafx.embed.swing.JFXPanel;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.Separator;

import system.global.Global;

import app.actions.AppActions;

final class FxSeparatorTask implements Runnable {
   private JFXPanel panel;

   /**
    * The owner argument is not stored; only the panel is kept.
    */
   FxSeparatorTask(ParentWindows owner, JFXPanel panel) {
      this.panel = panel;
   }

   public final void run() {
      Global.get();
      Separator separator = new Separator(Orientation.HORIZONTAL);
      Scene scene = new Scene(separator);
      this.panel.setScene(scene);
      AppActions.showRenderScaleHintIfNeeded();
   }
}
