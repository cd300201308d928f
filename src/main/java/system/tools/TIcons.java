/*
 * Each constant holds one icon, drawn either as SVG path data on a 16x16 grid or as a single text
 * character. createNode turns it into a new JavaFX node in the size and foreground colour of a
 * TStyle, falling back to the default icon style. Path icons are filled with the even-odd rule
 * inside a transparent 16x16 frame that is scaled as one group, so every path icon has the same
 * square footprint. Text icons are rendered in a bold font at the icon size.
 */
package system.tools;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.FillRule;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Symbole der JavaFX-Oberfläche, als einfache Vektor-Umrisse auf einem 16x16-Raster
 * (ausgeschnittene Innenflächen über die Even-Odd-Regel) oder als Schriftzeichen.
 */
public enum TIcons {

    plus("M7 2h2v5h5v2H9v5H7V9H2V7h5z"),
    minus("M2 7h12v2H2z"),
    ok("M1 8.5l1.5-1.5L6 10.5 13.5 3 15 4.5l-9 9z"),
    okCircle("M0 8a8 8 0 1 0 16 0a8 8 0 1 0-16 0z M3.5 8.5l1.2-1.2L7 9.6l4.3-4.3 1.2 1.2L7 12z"),
    eject("M8 2l6 7H2z M2 11h12v3H2z"),
    /**
     * Shapes that do not start with "M", like this euro sign, are drawn as bold text instead of a
     * path.
     */
    euro("\u20ac"),
    cart("M0 1h3.2l.6 2H16l-2 7H5.6L3 3H0z M4.5 13a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0-3 0z M10.5 13a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0-3 0z"),
    plusCart("M0 1h3.2l.6 2H16l-2 7H5.6L3 3H0z M9 4h1.2v2h2v1.2h-2v2H9v-2H7V6h2z"
            + " M4.5 13a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0-3 0z M10.5 13a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0-3 0z"),
    trash("M5 1h6v2h4v2H1V3h4z M2.5 6h11l-1 10h-9z M5 8h1.2v6H5z M9.8 8H11v6H9.8z"),
    trashSolid("M5 1h6v2h4v2H1V3h4z M2.5 6h11l-1 10h-9z"),
    ausrufezeichen("M8 0.5L16 15H0z M7 5h2v5H7z M7 11.5h2v2H7z"),
    suche("M0 6.5a6.5 6.5 0 1 0 13 0a6.5 6.5 0 1 0-13 0z M2 6.5a4.5 4.5 0 1 0 9 0a4.5 4.5 0 1 0-9 0z M11 12.4l1.4-1.4 3.6 3.6-1.4 1.4z"),
    sync("M8 1a7 7 0 0 1 6.1 3.6L16 3v5h-5l1.8-1.8A5 5 0 0 0 3 8H1a7 7 0 0 1 7-7z"
            + " M8 15a7 7 0 0 1-6.1-3.6L0 13V8h5l-1.8 1.8A5 5 0 0 0 13 8h2a7 7 0 0 1-7 7z"),
    print("M4 0h8v4H4z M1 5h14v7h-2v-2H3v2H1z M4 11h8v5H4z"),
    barchart("M1 15h14v1H1z M2 9h3v5H2z M6.5 4h3v10h-3z M11 7h3v7h-3z"),
    pdf("M2 0h8l4 4v12H2z M4 7h8v1.2H4z M4 9.5h8v1.2H4z M4 12h8v1.2H4z"),
    save("M1 1h11l3 3v11H1z M4 1h7v4H4z M4 9h8v6H4z"),
    listBorder("M1 2h14v2H1z M1 7h14v2H1z M1 12h14v2H1z"),
    zahnraeder("M7 0h2l.4 2.2 1.6.7 1.8-1.3 1.4 1.4-1.3 1.8.7 1.6L16 7v2l-2.2.4-.7 1.6 1.3 1.8-1.4 1.4-1.8-1.3-1.6.7L9 16H7"
            + "l-.4-2.2-1.6-.7-1.8 1.3-1.4-1.4 1.3-1.8-.7-1.6L0 9V7l2.2-.4.7-1.6-1.3-1.8 1.4-1.4 1.8 1.3 1.6-.7z"
            + " M5.5 8a2.5 2.5 0 1 0 5 0a2.5 2.5 0 1 0-5 0z"),
    money("M0 3h16v10H0z M5.5 8a2.5 2.5 0 1 0 5 0a2.5 2.5 0 1 0-5 0z"),
    blitz("M9 0L2 9h5l-1 7 8-10H9z"),
    editSolid("M11 1l4 4-9 9H2v-4z M1 15h14v1H1z"),
    laptop("M2 2h12v9H2z M3.5 3.5h9v6h-9z M0 12h16v2H0z"),
    fragezeichen("?"),
    zahnrad("M6.5 0h3l.4 2.3 1.7 1 2.2-.8 1.5 2.6-1.8 1.5v2l1.8 1.5-1.5 2.6-2.2-.8-1.7 1L9.5 16h-3l-.4-2.3-1.7-1-2.2.8"
            + "-1.5-2.6L2.5 9V7L.7 5.5l1.5-2.6 2.2.8 1.7-1z M5.5 8a2.5 2.5 0 1 0 5 0a2.5 2.5 0 1 0-5 0z"),
    boxOpen("M0 4l3-3h10l3 3z M1 5h14v10H1z M6 7h4v1.5H6z"),
    download("M7 0h2v8l3-3 1.4 1.4L8 11.8 2.6 6.4 4 5l3 3z M1 13h14v3H1z"),
    textFile("M2 0h8l4 4v12H2z M4 6h8v1.2H4z M4 8.5h8v1.2H4z M4 11h6v1.2H4z"),
    okSquareFilled("M1 1h14v14H1z M3.5 8.5l1.2-1.2L7 9.6l4.3-4.3 1.2 1.2L7 12z");

    /**
     * Holds path data or literal text; createNode tells them apart only by a leading "M".
     */
    private final String shape;

    TIcons(String shape) {
        this.shape = shape;
    }

    /** Neues Symbol in Größe und Vordergrundfarbe des Stils (<code>null</code>: Standard-Symbolstil) */
    public Node createNode(TStyle style) {
        if (style == null) {
            style = TStyle.getDefaultIconStyle();
        }
        // Icon size in pixels, used as the font size for text icons and as the target edge length
        // for path icons.
        double size = style.getIconSize().get();
        // A style without a foreground colour draws in black.
        Color color = style.getForegroundColor() == null ? Color.BLACK : style.getForegroundColor().getColor();
        if (!shape.startsWith("M")) {
            Text text = new Text(shape);
            text.setFont(Font.font(null, FontWeight.BOLD, size));
            text.setFill(color);
            return text;
        }
        SVGPath path = new SVGPath();
        path.setContent(shape);
        // With even-odd filling, a subpath lying inside another, such as the tick in okCircle,
        // becomes a hole rather than adding to the fill.
        path.setFillRule(FillRule.EVEN_ODD);
        path.setFill(color);
        // The transparent rectangle fixes the bounds to the full 16x16 grid, so icons whose path
        // covers less area still take the same space and line up.
        Group inner = new Group(new Rectangle(16, 16, Color.TRANSPARENT), path);
        // For example, an icon size of 24 gives a scale of 24 / 16 = 1.5, which turns the 16x16
        // grid into 24x24.
        inner.setScaleX(size / 16);
        inner.setScaleY(size / 16);
        return new Group(inner); // äußere Gruppe: Layout-Größe inklusive Skalierung
    }

    /** Symbol in der angegebenen Farbe und normaler Größe */
    public Node createNode(TColor color) {
        // A null colour falls back to neutral, not to the style's own colour.
        return createNode(TStyle.getDefaultIconStyle().setForegroundColor(color == null ? TColor.neutral : color));
    }
}
