package collector.amazon;

import app.collector.gui.ItemListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/* Listener that saves the selected items. */
final class CollectListener implements ActionListener {

    private ItemListPanel store;
    /**
     * Shared with importItems, which reads the first entry after the workflow ends.
     */
    private ArrayList items;


    /* store: the panel whose selected items are saved; items: receives the last saved Id. */
    CollectListener(ItemListPanel store, ArrayList items) {
        super();
        this.store = store;
        this.items = items;
    }


    /**
     * Each call appends one Id, which is 0 when no item was selected.
     */
    public final void actionPerformed(ActionEvent event) {
        int id = AmazonClient.saveItems(this.store);
        this.items.add(Integer.valueOf(id));
    }
}
