package system.ui;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;

import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TStyle;

/** Schaltfläche mit Symbol und Text. */
public class XButton extends Button {

    public XButton(String text) {
        super(text);
    }

    public XButton(TIcons icon, String text) {
        this(icon, null, text);
    }

    public XButton(TIcons icon, TColor color, String text) {
        super(text);
        setIcon(icon, color);
    }

    /** Symbol im Stil <code>iconStyle</code> (Größe, Farbe) über dem Text, optional mit Tooltip */
    public XButton(TIcons icon, String text, TStyle iconStyle, String tooltip) {
        super(text);
        setGraphic(icon.createNode(iconStyle));
        setContentDisplay(ContentDisplay.TOP);
        if (tooltip != null) {
            setTooltip(new Tooltip(tooltip));
        }
    }

    /** Setzt das Symbol in der Farbe <code>color</code> (<code>null</code>: neutral) */
    public void setIcon(TIcons icon, TColor color) {
        setGraphic(icon == null ? null : icon.createNode(color));
    }
}
