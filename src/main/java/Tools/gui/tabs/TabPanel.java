package Tools.gui.tabs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Reiter-Leiste mit {@link BasePanel}-Seiten; die jeweils gewählte Seite wird aktiviert, die verlassene gestoppt.
 */
public class TabPanel extends JTabbedPane {

    private final List<BasePanel> panels = new ArrayList<>();
    private BasePanel current;

    public TabPanel() {
        addChangeListener(e -> select(getSelectedComponent()));
    }

    /** Merkt eine Seite vor; angezeigt wird sie mit {@link #layoutTabs()}. */
    public void addPanel(BasePanel panel) {
        panels.add(panel);
    }

    /** Legt für alle vorgemerkten Seiten Reiter an und aktiviert die erste. */
    public void layoutTabs() {
        for (BasePanel panel : panels) {
            if (indexOfComponent(panel) < 0) {
                addTab(panel.getTitle(), panel);
            }
        }
        select(getSelectedComponent());
    }

    private void select(Object selected) {
        if (selected == current || !(selected instanceof BasePanel)) {
            return;
        }
        if (current != null) {
            current.stop();
        }
        current = (BasePanel) selected;
        current.activate();
    }
}
