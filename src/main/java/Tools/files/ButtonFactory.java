/*
 * Static Swing helpers that act on whole component trees or on single widgets: they enable nested
 * children recursively, save and restore named check boxes through user settings, expand or
 * collapse every tree path, build Flamingo command buttons whose popup menus a handler fills on
 * demand, and wire key, focus and document listeners. Many methods return at once on a null
 * argument instead of failing. The only shared state is the background map used by flash, which
 * holds a component's colour while a 200 ms restore timer is pending. Check box persistence keys
 * each value by the component name, so save and load must see the same names.
 */
package Tools.files;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

import system.tools.TString;
import Control.database.Settings;
import Tools.actions.ButtonActionHandler;

public class ButtonFactory {

    /**
     * Maps each component with a pending flash to the background it had before that flash. The map
     * is created on first use, and each entry is removed when its restore timer fires.
     */
    static HashMap originalBackgrounds;

    /**
     * Only the descendants of cont are changed, at every depth; cont itself keeps its enabled
     * state.
     */
    public static void setEnabledAll(Container cont, boolean flag) {
        applyToComponents(cont.getComponents(), false, true, flag);
    }

    /**
     * Null entries are skipped, so optional widgets can be passed without checks.
     */
    public static void setEnabled(boolean enabled, JComponent... component) {
        for (JComponent c : component) {
            if (c != null) {
                c.setEnabled(enabled);
            }
        }
    }

    /**
     * Walks comp depth-first and, according to the two flags, sets visibility and/or enabled state
     * to ret on each component, then recurses into any component that is a Container.
     * setEnabledAll passes visible=false, so visibility is never touched there. A null array ends
     * the branch.
     */
    private static void applyToComponents(Component[] comp, boolean visible, boolean enabled, boolean ret) {

        if (comp == null) {
            return;
        }

        for (Component c : comp) {

            if (visible) {
                c.setVisible(ret);
            }
            if (enabled) {
                c.setEnabled(ret);
            }

            if (c instanceof Container) {
                Container tmp = (Container) c;
                applyToComponents(tmp.getComponents(), visible, enabled, ret);
            }
        }

    }

    public static void setVisibility(boolean visible, JComponent... component) {
        for (JComponent c : component) {
            if (c != null) {
                c.setVisible(visible);
            }
        }
    }

    /** Blendet zusammengehörige Komponenten (z.B. Beschriftung und Feld) ein oder aus und ordnet den Container neu. */
    public static void setVisibilityGroup(boolean visible, JComponent... component) {
        // Re-laying out each parent after the change lets the remaining components close or open
        // the gap. A parent shared by several components is revalidated once per component.
        setVisibility(visible, component);
        for (JComponent c : component) {
            if (c != null && c.getParent() != null) {
                c.getParent().revalidate();
                c.getParent().repaint();
            }
        }
    }

    /**
     * Stores the selection of every check box found below cont under its component name. Boxes
     * without a name are skipped because the name is the settings key.
     */
    public static void saveCheckBoxes(Container cont) {

        ArrayList<JCheckBox> checkBoxes = new ArrayList<>();
        ButtonFactory.collectCheckBoxes(cont, checkBoxes);

        for (JCheckBox cb : checkBoxes) {
            if (TString.isEmpty(cb.getName())) {
                continue;
            }
            Settings.saveUserValue(cb.getName(), cb.isSelected());
        }
    }

    /**
     * Reverse of saveCheckBoxes: each named box asks Settings for the stored value, passing its
     * current selection alongside the name, and is changed only when the result differs.
     */
    public static void loadCheckBoxes(Container cont) {

        ArrayList<JCheckBox> checkBoxes = new ArrayList<>();
        ButtonFactory.collectCheckBoxes(cont, checkBoxes);

        for (JCheckBox cb : checkBoxes) {

            if (cb.getName() == null || cb.getName().isEmpty()) {
                continue;
            }

            JCheckBox jcb = (JCheckBox) cb;

            boolean b = Settings.getUserBoolean(cb.getName(), jcb.isSelected());
            if (jcb.isSelected() != b) {
                jcb.setSelected(b);
            }
        }
    }

    /**
     * Adds check boxes found at any depth below c. Other containers are recursed into, but a check
     * box is not searched for children.
     */
    private static void collectCheckBoxes(Container c, ArrayList array) {

        for (Component comp : c.getComponents()) {
            if (comp instanceof JCheckBox) {
                array.add((JCheckBox) comp);
            } else if (comp instanceof Container) {
                collectCheckBoxes((Container) comp, array);
            }
        }
    }

    /**
     * The component is clicked only if it is an AbstractButton; for any other component the
     * listener does nothing.
     */
    public static void bindConsole(JTextArea field, JComponent component) {
        // Enter sendet die Eingabe ab (löst den Knopf aus), Umschalt+Enter bricht die Zeile um
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown() && component instanceof AbstractButton) {
                    // Consuming the event keeps the text area's own Enter key binding from also
                    // inserting a newline.
                    e.consume();
                    ((AbstractButton) component).doClick();
                }
            }
        });
    }

    /**
     * The model root must be a TreeNode, otherwise the cast fails.
     */
    public static void expandAll(JTree tree, boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        setTreeExpanded(tree, new TreePath(root), expand);
    }

    /**
     * Recurses through every child path before expanding or collapsing parent, so a call on the
     * root reaches each node in the model.
     */
    private static void setTreeExpanded(JTree tree, TreePath parent, boolean expand) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                setTreeExpanded(tree, path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }

    /**
     * Returns null instead of throwing when nothing is selected (a null path) or when the selected
     * node is not a DefaultMutableTreeNode, since both failures are caught.
     */
    public static Object selectedUserObject(JTree comp) {

        try {
            TreePath tp = comp.getSelectionPath();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
            return node.getUserObject();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Sets the vertical scroll step per unit, an arrow click or wheel notch, to 10;
     * setNormalScroll sets 18.
     */
    public static void setFastScroll(JScrollPane scrollPane) {

        if (scrollPane == null) {
            return;
        }

        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
    }

    /**
     * Builds a tile-style button. The icon is loaded at 24x24 from the class path relative to this
     * class, and only when iconPath is set. The tip becomes the extra text, and a non-null size
     * pins the minimum, maximum and preferred sizes so layouts cannot stretch the button.
     * mainAction picks whether the main area runs the action or opens the popup.
     */
    public static JCommandButton createButton(String text, String tip, String iconPath, Dimension size, ButtonActionHandler handler, boolean mainAction) {

        ImageWrapperResizableIcon icon = null;

        if (TString.isSet(iconPath)) {

            icon = ImageWrapperResizableIcon.getIcon(ButtonFactory.class.getResource(iconPath), new Dimension(24, 24));

        }

        JCommandButton ret = new JCommandButton(text, icon);
        ret.setExtraText(tip);

        if (size != null) {
            ret.setMinimumSize(size);
            ret.setMaximumSize(size);
            ret.setPreferredSize(size);
        }

        ret.setDisplayState(CommandButtonDisplayState.TILE);

        if (mainAction) {
            ret.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
        } else {
            ret.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);
        }

        // A new popup menu is created each time the popup is requested and handed to handler to
        // fill, so its entries can reflect the current state. The handler is used only at that
        // moment.
        ret.setPopupCallback(button -> {
            JCommandPopupMenu menu = new JCommandPopupMenu();
            handler.fillMenu(menu);
            return menu;
        });
        ret.setGapScaleFactor(2.0);

        return ret;
    }

    public static void setNormalScroll(JScrollPane scrollPane) {

        if (scrollPane == null) {
            return;
        }

        scrollPane.getVerticalScrollBar().setUnitIncrement(18);
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes Escape dispose the dialog whichever child has focus.
     */
    public static void bindEscapeToClose(JDialog dialog) {

        ActionListener closeAct = e -> dialog.dispose();
        dialog.getRootPane().registerKeyboardAction(closeAct, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Returns the scale that fits a witha x heighta size inside b by taking the smaller axis
     * ratio. For example, 200x100 into 100x100 gives rx 0.5 and ry 1.0, so the result is 0.5 and
     * the fitted size is 100x50. Any zero dimension returns 0 before dividing.
     */
    public static double fitRatio(int witha, int heighta, int widthb, int heightb) {

        if (witha == 0 || heighta == 0 || widthb == 0 || heightb == 0) {
            return 0;
        }

        double rx = (double) widthb / witha;
        double ry = (double) heightb / heighta;

        return (rx < ry) ? rx : ry;
    }

    /**
     * Only a TitledBorder is retitled; panels with another border or no border are left unchanged.
     */
    public static void setPanelTitle(JPanel panel, String title) {

        if (panel == null) {
            return;
        }

        Border border = panel.getBorder();

        if (border instanceof TitledBorder) {
            TitledBorder tb = (TitledBorder) border;
            tb.setTitle(title);
        }

    }

    /**
     * Recurses only into nested JPanels, so text components held in other containers, such as
     * scroll panes, are not reached. Each call adds one more listener to every text component it
     * reaches.
     */
    public static void applyFocusListeners(JPanel panel) {

        if (panel == null) {
            return;
        }

        for (Component comp : panel.getComponents()) {

            if (comp instanceof JPanel) {
                JPanel p = (JPanel) comp;
                applyFocusListeners(p);
            } else if (comp instanceof JTextComponent) {

                JTextComponent jtc = (JTextComponent) comp;
                comp.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        // Selecting everything on focus lets typing replace the whole content.
                        jtc.selectAll();
                    }
                });
            }
        }

    }

    /**
     * Sets background c, and after 200 ms a one-shot Swing timer restores the colour stored in
     * originalBackgrounds and removes the entry.
     */
    public static void flash(JComponent component, Color c) {

        if (component == null) {
            return;
        }

        if (originalBackgrounds == null) {
            originalBackgrounds = new HashMap();
        }

        // Recording only when no entry exists keeps the pre-flash colour while an earlier flash is
        // still pending, so a second flash does not store c as the original.
        if (!originalBackgrounds.containsKey(component)) {
            originalBackgrounds.put(component, component.getBackground());
        }

        component.setBackground(c);

        Timer timer = new Timer(200, e -> component.setBackground((Color) originalBackgrounds.remove(component)));
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Loads the icon from the class path relative to this class. A missing resource is reported on
     * standard error and nothing changes. Only JButton instances receive the icon.
     */
    public static void setButtonIcon(JComponent button, String icon, String title) {

        if (button == null || TString.isEmpty(icon)) {
            return;
        }

        URL iconUrl = ButtonFactory.class.getResource(icon);

        if (iconUrl == null) {
            System.err.println("Icon not found: " + icon);
            return;
        }

        ImageIcon imageIcon = new ImageIcon(iconUrl);

        if (button instanceof JButton) {
            ((JButton) button).setIcon(imageIcon);
        }

    }

    public static void addChangeListener(JTextField field, ActionListener listener) {

        if (field == null) {
            return;
        }

        // Forwards every insert, remove and attribute change of the field's document to listener
        // as an ACTION_PERFORMED event with the field as source and the command "changed".
        // Replacing text with setText can produce a remove and an insert, and so two calls.
        field.getDocument().addDocumentListener(new DocumentListener() {
            private void changed() {
                listener.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "changed"));
            }

            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
        });
    }

    /**
     * Replaces cb's model with a new one that holds firstItem followed by the list items in order;
     * a null list yields only firstItem. Previous items and the previous selection are discarded.
     */
    public static void fillComboBox(ArrayList list, JComboBox cb, Object firstItem) {

        if (cb == null) {
            return;
        }

        if (list == null) {
            list = new ArrayList();
        }

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(firstItem);

        for (Object obj : list) {
            model.addElement(obj);
        }

        cb.setModel(model);
    }

    public static void bindUpperCase(JTextField... fields) {

        // One stateless listener instance is shared by all the fields.
        UpperCaseKeyListener uckl = new UpperCaseKeyListener();

        for (JTextField field : fields) {
            field.addKeyListener(uckl);
        }
    }

    /**
     * A null component counts as blank, as does any text that TString.isEmpty accepts.
     */
    public static boolean isBlank(JTextComponent textComponent) {

        if (textComponent == null) {
            return true;
        }

        return TString.isEmpty(textComponent.getText());
    }
}
