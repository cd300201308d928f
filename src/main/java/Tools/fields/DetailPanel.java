package Tools.fields;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Eingabefelder der eigenen Felder ("weitere Daten") eines Typs zu einem Datensatz (über {@link ExtraFieldStore}).
 */
public class DetailPanel extends JPanel {

    private final String type;
    private final JPanel form = new JPanel(new FormularLayout());
    private final List<JTextField> inputs = new ArrayList<>();
    private ArrayList fields = new ArrayList();
    private int itemId;

    /** @param type Typ der eigenen Felder, z.B. "Artikel" oder "Kontakte" */
    public DetailPanel(String type) {
        super(new BorderLayout());
        this.type = type;
        add(new JScrollPane(form), BorderLayout.CENTER);
    }

    /** Zeigt die Felder mit den Werten des Datensatzes. */
    public void load(int itemId) {
        clear();
        this.itemId = itemId;
        fields = ExtraFieldStore.loadFields(type, itemId);
        for (Object o : fields) {
            FieldEntry field = (FieldEntry) o;
            JTextField input = new JTextField(field.value);
            form.add(new JLabel(field.name));
            form.add(input);
            inputs.add(input);
        }
        if (fields.isEmpty()) {
            form.add(new JLabel("Keine eigenen Felder für " + type + " angelegt."));
        }
        form.revalidate();
        form.repaint();
    }

    /** Leert die Anzeige. */
    public void clear() {
        itemId = 0;
        fields = new ArrayList();
        inputs.clear();
        form.removeAll();
        form.revalidate();
        form.repaint();
    }

    /** Übernimmt die Eingaben und speichert sie zum geladenen Datensatz. */
    public void refresh() {
        if (itemId <= 0) {
            return;
        }
        for (int i = 0; i < inputs.size(); i++) {
            ((FieldEntry) fields.get(i)).value = inputs.get(i).getText();
        }
        ExtraFieldStore.saveFields(fields, itemId);
    }
}
