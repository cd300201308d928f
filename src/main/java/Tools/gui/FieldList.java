package Tools.gui;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Liste der übergebenen Felder in ihrer Reihenfolge (die Einträge bleiben die übergebenen Objekte).
 */
public final class FieldList extends JList {

    public FieldList(Vector fields) {
        DefaultListModel model = new DefaultListModel();
        for (Object field : fields) {
            model.addElement(field);
        }
        setModel(model);
    }
}
