package collector.amazon;

import app.collector.gui.ItemListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* Listener for the save button */
final class SaveListener implements ActionListener {

    private ItemListPanel store;


    /* store: the panel to reset after saving. */
    SaveListener(ItemListPanel store) {
        super();
        this.store = store;
    }


    /**
     * Only clears the list panel. Saving to the database is done by CollectListener.
     */
    public final void actionPerformed(ActionEvent event) {
        this.store.clear();
    }
}
