/*
 * Shows items in a ListView whose cells draw a checkbox bound to a per-item BooleanProperty kept
 * in a map; the list gives the order, the map the state.
 */
package system.ui.controls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.layout.BorderPane;

/** Liste von Einträgen mit Ankreuzfeldern (z.B. Auswahl von Kassen oder Vorgangs-Typen). */
public class XCheckList<T> extends BorderPane {

    private final ListView<T> listView = new ListView<>();
    private final Map<T, BooleanProperty> checked = new LinkedHashMap<>();

    /** @param toggleAll darunter ein Feld, das alle Einträge an- bzw. abwählt */
    public XCheckList(boolean toggleAll) {
        // The cell factory looks up each row's property in the map, so ticking a box writes
        // straight into it.
        listView.setCellFactory(CheckBoxListCell.forListView(checked::get));
        setCenter(listView);
        if (toggleAll) {
            CheckBox all = new CheckBox("alle");
            // Sets every item to the state of the "alle" box; that box does not follow later
            // single changes.
            all.setOnAction(e -> checked.values().forEach(p -> p.set(all.isSelected())));
            setBottom(all);
        }
    }

    public void add(T item, boolean isChecked) {
        // Adding an equal item again replaces its property, so both rows then share the new one.
        checked.put(item, new SimpleBooleanProperty(isChecked));
        listView.getItems().add(item);
    }

    /** Die angekreuzten (<code>withChecked</code>) und/oder nicht angekreuzten Einträge in Listen-Reihenfolge */
    public ArrayList<T> getItems(boolean withChecked, boolean withUnchecked) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : listView.getItems()) {
            boolean on = checked.get(item).get();
            if (on ? withChecked : withUnchecked) {
                list.add(item);
            }
        }
        return list;
    }
}
