package system.tools;

import javafx.scene.Node;
import javafx.scene.control.TextInputControl;

/** Darstellungs-Vorgaben (Schrift, Farben, Symbolgröße) für JavaFX-Elemente; setzt sie als CSS-Stil. */
public final class TStyle {

    private boolean bold;
    private double fontScale = 1.0;
    private TColor foreground;
    private TColor background;
    private TSize iconSize = TSize.iconNormal;

    /** Überschriften und hervorgehobene Werte: fett, etwas größer */
    public static TStyle getDefaultTitleStyle() {
        TStyle s = new TStyle().setFontBold(true);
        s.fontScale = 1.15;
        return s;
    }

    /** Symbole: neutrale Farbe, normale Größe */
    public static TStyle getDefaultIconStyle() {
        return new TStyle().setForegroundColor(TColor.neutral);
    }

    /** Schalt- und Auswahlflächen: fette Schrift */
    public static TStyle getDefaultButtonStyle() {
        return new TStyle().setFontBold(true);
    }

    public TStyle setFontBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TStyle setForegroundColor(TColor color) {
        this.foreground = color;
        return this;
    }

    public TStyle setBackgroundColor(TColor color) {
        this.background = color;
        return this;
    }

    public TStyle setIconSize(TSize size) {
        this.iconSize = size;
        return this;
    }

    public TSize getIconSize() {
        return iconSize;
    }

    public TColor getForegroundColor() {
        return foreground;
    }

    /** Setzt den Stil auf die Elemente (ersetzt deren bisherigen CSS-Stil) */
    public void apply(Node... nodes) {
        for (Node n : nodes) {
            n.setStyle(toCss(n instanceof TextInputControl));
        }
    }

    /** CSS-Text des Stils; bei Eingabefeldern wird nur die Innenfläche eingefärbt */
    public String toCss(boolean inputControl) {
        StringBuilder sb = new StringBuilder();
        if (bold) {
            sb.append("-fx-font-weight: bold;");
        }
        if (fontScale != 1.0) {
            sb.append("-fx-font-size: ").append(fontScale).append("em;");
        }
        if (foreground != null) {
            sb.append("-fx-text-fill: ").append(foreground.getWeb()).append(';');
        }
        if (background != null) {
            sb.append(inputControl ? "-fx-control-inner-background: " : "-fx-background-color: ")
                    .append(background.getWeb()).append(';');
        }
        return sb.toString();
    }
}
