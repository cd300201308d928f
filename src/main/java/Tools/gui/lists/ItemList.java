package Tools.gui.lists;

import Tools.gui.panels.RecordPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Liste von Datensätzen, jeder in einer eigenen Anzeige ({@link RecordPanel}); ein Klick wählt einen Eintrag
 * (bei Mehrfachauswahl: schaltet ihn um), der Knopf eines Eintrags wählt nur ihn und löst {@link #actionListener} aus.
 */
public class ItemList extends JPanel {

    /** Aktion des Eintrags-Knopfs und des Doppelklicks */
    public ActionListener actionListener;
    private final JPanel content = new JPanel(new VerticalLayout(2));
    private final List<RecordPanel> panels = new ArrayList<>();
    private final List<RecordPanel> selected = new ArrayList<>();
    private boolean multi;

    public ItemList() {
        super(new BorderLayout());
        add(new JScrollPane(content), BorderLayout.CENTER);
    }

    /**
     * Zeigt die Datensätze an.
     *
     * @param panelClass Anzeige-Klasse je Eintrag (mit parameterlosem Konstruktor)
     * @param multi      Mehrfachauswahl
     * @param selectAll  alle Einträge gleich auswählen
     * @param buttonText Beschriftung eines Knopfs je Eintrag, oder null
     * @param refresh    an die Anzeigen weitergegebene Aktion nach Änderungen, oder null
     */
    public void setItems(List items, Class<? extends RecordPanel> panelClass, boolean multi, boolean selectAll, String buttonText,
            ActionListener refresh) {
        this.multi = multi;
        content.removeAll();
        panels.clear();
        selected.clear();
        for (Object item : items) {
            RecordPanel panel;
            try {
                panel = panelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            panel.setRecord(item, refresh);
            if (!panel.updateDisplay()) continue;
            JPanel entry = new JPanel(new BorderLayout());
            entry.add(panel, BorderLayout.CENTER);
            if (buttonText != null) {
                JButton button = new JButton(buttonText);
                button.addActionListener(e -> open(panel));
                entry.add(button, BorderLayout.EAST);
            }
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) open(panel);
                    else toggle(panel);
                }
            });
            panels.add(panel);
            content.add(entry);
            if (selectAll) toggle(panel);
        }
        content.revalidate();
        content.repaint();
    }

    private void toggle(RecordPanel panel) {
        if (!multi && !selected.contains(panel)) {
            for (RecordPanel p : new ArrayList<>(selected)) toggle(p);
        }
        if (!selected.remove(panel)) selected.add(panel);
        ((JPanel) panel.getParent()).setBorder(selected.contains(panel) ? BorderFactory.createLineBorder(Color.BLUE, 2) : null);
    }

    private void open(RecordPanel panel) {
        for (RecordPanel p : new ArrayList<>(selected)) toggle(p);
        toggle(panel);
        if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "open"));
    }

    /** Die gewählten Datensätze in Listen-Reihenfolge. */
    public ArrayList getSelected() {
        ArrayList list = new ArrayList();
        for (RecordPanel p : panels)
            if (selected.contains(p)) list.add(p.getRecord());
        return list;
    }

    /** Der erste gewählte Datensatz, oder null. */
    public Object getSelectedItem() {
        ArrayList list = getSelected();
        return list.isEmpty() ? null : list.get(0);
    }
}
