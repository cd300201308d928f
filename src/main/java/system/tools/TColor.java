package system.tools;

import javafx.scene.paint.Color;

/** Farben der JavaFX-Oberfläche für Symbole, Texte und Hervorhebungen. */
public enum TColor {

    neutral("#37474f"), positive("#2e7d32"), warning("#ef6c00"), error("#c62828"), grey("#9e9e9e"), black("#000000");

    private final String web;

    TColor(String web) {
        this.web = web;
    }

    /** Farbe als CSS-Wert, z.B. "#2e7d32" */
    public String getWeb() {
        return web;
    }

    public Color getColor() {
        return Color.web(web);
    }
}
