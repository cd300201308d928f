package Tools.widgets;

import javax.swing.JToolBar;

/**
 * Fest verankerte Werkzeugleiste über einer Tabelle oder einem Formular.
 */
public class ToolBarPanel extends JToolBar {

    public ToolBarPanel() {
        setFloatable(false);
    }
}
