package system.ui;

import javafx.scene.control.Label;

import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TStyle;

/** Beschriftung mit optionalem Symbol und {@link TStyle}-Stil. */
public class XLabel extends Label {

    public XLabel() {
    }

    public XLabel(String text) {
        super(text);
    }

    /** Nur ein Symbol (neutral bzw. in der Farbe <code>color</code>) */
    public XLabel(TIcons icon) {
        this(icon, null);
    }

    public XLabel(TIcons icon, TColor color) {
        setGraphic(icon.createNode(color));
    }

    public XLabel(String text, TStyle style) {
        super(text);
        setStyle(style);
    }

    public void setStyle(TStyle style) {
        setStyle(style == null ? "" : style.toCss(false));
    }

    /** Setzt das Symbol im Stil <code>iconStyle</code> (<code>null</code>: Standard-Symbolstil) */
    public void setIcon(TIcons icon, TStyle iconStyle) {
        setGraphic(icon == null ? null : icon.createNode(iconStyle));
    }
}
