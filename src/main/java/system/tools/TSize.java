package system.tools;

import javafx.scene.text.Font;

/** Maße der JavaFX-Oberfläche; alle Pixelwerte werden mit der Schriftgröße des Systems skaliert. */
public enum TSize {

    spacing(6), iconNormal(16), iconExtraLarge(48);

    private static double scale;
    private final double px;

    TSize(double px) {
        this.px = px;
    }

    /** skalierter Wert */
    public double get() {
        return scalePx(px);
    }

    /** Rechnet einen für die Standard-Schrift (13 px) gedachten Pixelwert auf die eingestellte Schriftgröße um. */
    public static double scalePx(double px) {
        if (scale == 0) {
            scale = Math.max(1.0, Font.getDefault().getSize() / 13.0);
        }
        return Math.round(px * scale);
    }
}
