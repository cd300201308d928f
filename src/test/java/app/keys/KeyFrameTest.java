/*
 * Drives the key-management window through its tabs the way a user would. It saves a building, a
 * lock system and a cylinder, checks that a door without a name is refused, saves two doors, and
 * then reads the door list and the lock-plan table. The helpers locate fields by the label placed
 * just before them in the same parent, and every Swing access runs on the event thread through
 * onEdt. The steps depend on their order, because a combo box can only select an entry that an
 * earlier step saved.
 */
package app.keys;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import app.door.Door;
import app.ui.Launcher;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Schlüsselverwaltung, opened directly (the module is gated): buildings, lock systems, doors, cylinders, lock plan. */
class KeyFrameTest
{
    @Test
    void buildingWithTwoDoorsAndCylinderIsSavedAndListed() throws Exception
    {
        prepare();
        startDemo();
        KeyFrame frame = onEdt(() -> (KeyFrame) Launcher.open(KeyFrame.class, true));

        save(frame, "Gebäude", "Bezeichnung", "Hauptgebäude");
        save(frame, "Schließanlagen", "Bezeichnung", "Anlage A");
        tab(frame, "Zylinder");
        set(frame, "Schließplan-Position", "P1");
        // choose asserts the selection afterwards, so this fails unless the lock system saved two
        // lines earlier is already offered in the combo box.
        choose(frame, "Schließanlage", "Anlage A");
        save(frame, "Zylinder", "Bezeichnung", "Z-100");

        // a door without name is refused, nothing is saved
        tab(frame, "Türen");
        // The click is queued with invokeLater because the refusal opens a modal message. That
        // message would block an onEdt call until it closed, so the test thread waits for the pane
        // instead and closes it by setting its value.
        SwingUtilities.invokeLater(() -> button(current(frame), "Speichern").doClick());
        JOptionPane pane = optionPane("Bitte geben Sie eine Bezeichnung der Tür ein.");
        onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
        assertTrue(Door.findAll().isEmpty());

        for (String door : new String[] { "Eingang", "Büro" })
        {
            tab(frame, "Türen");
            choose(frame, "Gebäude", "Hauptgebäude");
            choose(frame, "Zylinder", "Z-100 (Anlage A)");
            set(frame, "Raum-Nr.", door.equals("Büro") ? "1.02" : "");
            save(frame, "Türen", "Bezeichnung", door);
        }
        JList<?> doors = onEdt(() -> find(current(frame), JList.class, l -> true));
        // Element 0 is Büro although it was saved second, so the list is not in insertion order.
        assertEquals("Büro (1.02, Hauptgebäude)", onEdt(() -> doors.getModel().getElementAt(0).toString()));
        assertEquals("Eingang, Hauptgebäude", onEdt(() -> doors.getModel().getElementAt(1).toString()));

        tab(frame, "Schließplan");
        choose(frame, "Schließanlage", "Anlage A");
        // The table is looked up from the content pane after the plan tab is selected and the lock
        // system is chosen.
        JTable plan = onEdt(() -> find(frame.getContentPane(), JTable.class, t -> true));
        // One row per door, both with cylinder Z-100. Column 0 holds the cylinder, column 1 the
        // plan position and column 4 the building.
        assertEquals(2, onEdt(plan::getRowCount));
        assertEquals("Z-100", onEdt(() -> plan.getValueAt(0, 0)));
        assertEquals("P1", onEdt(() -> plan.getValueAt(0, 1)));
        assertEquals("Hauptgebäude", onEdt(() -> plan.getValueAt(1, 4)));
    }

    private static void tab(KeyFrame frame, String title)
    {
        onEdt(() -> {
            JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class, t -> true);
            // Selects the tab by its visible title, so renaming a tab breaks every step that uses
            // it.
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return null;
        });
    }

    private static Container current(KeyFrame frame)
    {
        // Does not switch to the event thread itself, so callers must already run inside onEdt.
        return (Container) find(frame.getContentPane(), JTabbedPane.class, t -> true).getSelectedComponent();
    }

    private static void save(KeyFrame frame, String tab, String label, String text)
    {
        tab(frame, tab);
        set(frame, label, text);
        // The text is set in one event-thread call and the button is clicked in a second call.
        onEdt(() -> { button(current(frame), "Speichern").doClick(); return null; });
    }

    /** The field beside the showing label <code>text</code> */
    private static Component field(KeyFrame frame, String text)
    {
        // Works only within the currently selected tab, so the tab must be chosen first; labels
        // with the same text on other tabs are never matched.
        Container tab = current(frame);
        JLabel label = find(tab, JLabel.class, l -> text.equals(l.getText()));
        Container row = label.getParent();
        // Relies on form rows adding each label directly before its field in the same parent.
        for (int i = 0; i < row.getComponentCount(); i++)
            if (row.getComponent(i) == label) return row.getComponent(i + 1);
        return null;
    }

    private static void set(KeyFrame frame, String label, String text)
    {
        // The cast fails if the component after the label is not a JTextField, for example a combo
        // box.
        onEdt(() -> { ((JTextField) field(frame, label)).setText(text); return null; });
    }

    private static void choose(KeyFrame frame, String label, String item)
    {
        onEdt(() -> {
            JComboBox<?> combo = (JComboBox<?>) field(frame, label);
            // Every item whose string form equals the wanted text gets selected, so the last match
            // wins. If nothing matches, the selection stays as it was and the assertion below
            // fails.
            for (int i = 0; i < combo.getItemCount(); i++)
                if (item.equals(String.valueOf(combo.getItemAt(i)))) combo.setSelectedIndex(i);
            assertEquals(item, String.valueOf(combo.getSelectedItem()));
            return null;
        });
    }
}
