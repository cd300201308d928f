package system.ui.dialogs;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import system.tools.TFx;
import system.tools.TSize;

/** Basis der JavaFX-Fenster: Titel und Größe geben die Unterklassen vor. */
public abstract class BaseStage extends Stage {

    /** Fenstergröße (Breite x Höhe in Standard-Pixeln) oder bildschirmfüllend */
    public enum StageSize {
        maximized(0, 0), w800_h600(800, 600), w800_h720(800, 720), w1360_h720(1360, 720);

        private final int width;
        private final int height;

        StageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    protected BaseStage() {
        TFx.ensureStarted();
    }

    protected abstract StageSize getStageSize();

    protected abstract String getWindowTitle();

    /** Setzt das übergeordnete Fenster (nur vor dem ersten Anzeigen möglich) */
    public void setOwner(Window owner) {
        if (owner != null && getOwner() == null && !isShowing()) {
            initOwner(owner);
        }
    }

    /** Übernimmt Titel und Größe; zu große Fenster werden auf den Bildschirm begrenzt */
    protected void applyTitleAndSize() {
        setTitle(getWindowTitle());
        StageSize size = getStageSize();
        Rectangle2D screen = Screen.getPrimary().getVisualBounds();
        if (size == null || size == StageSize.maximized) {
            setX(screen.getMinX());
            setY(screen.getMinY());
            setWidth(screen.getWidth());
            setHeight(screen.getHeight());
            setMaximized(true);
            return;
        }
        setWidth(Math.min(TSize.scalePx(size.width), screen.getWidth()));
        setHeight(Math.min(TSize.scalePx(size.height), screen.getHeight()));
    }
}
