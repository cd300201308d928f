/*
 * Handles the search button. It copies the search text, site and category from the search panel
 * into the workflow's params, then reads them back. It picks the server from the site and maps the
 * category to a search index. It then tries an ISBN lookup, an EAN lookup and a keyword search in
 * turn, and adds each item found to the item list.
 */
package collector.amazon;

import app.collector.gui.ItemListPanel;
import app.collector.gui.SearchPanel;
import app.model2.CollectionItem;

import Tools.gui.wizard.core.Workflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

/* Listener for the search button */
final class SearchListener implements ActionListener {

    private SearchPanel searchPanel;
    /**
     * The workflow whose params map carries the search values between the panel and the request.
     */
    private Workflow connection;
    private int searchIndex;
    private ItemListPanel store;


    /* searchIndex: Index of the category to search in. */
    SearchListener(SearchPanel searchPanel, Workflow connection, int searchIndex,
            ItemListPanel store) {
        super();
        this.searchPanel = searchPanel;
        this.connection = connection;
        this.searchIndex = searchIndex;
        this.store = store;
    }


    public final void actionPerformed(ActionEvent event) {

        String searchString = this.searchPanel.getSearchText().replace(" ", "+");
        this.connection.params.put("suchbegriff", searchString);
        this.connection.params.put("seite", this.searchPanel.getSite());
        this.connection.params.put("searchindex", Integer.valueOf(this.searchPanel.selectCategory()));

        String site = this.connection.params.get("seite");
        String keywords = this.connection.params.get("suchbegriff");
        // Hyphens are stripped so a code such as "978-3-16" becomes "978316" and passes the
        // digits-only check of the ISBN and EAN lookups.
        keywords = keywords.replace("-", "");
        keywords = keywords.replace(" ", "");
        String server;

        // Any site other than "amazon.com", in any letter case, is sent to the .de server.
        if (site.equalsIgnoreCase("amazon.com"))
            server = "ecs.amazonaws.com";
        else
            server = "ecs.amazonaws.de";

        AmazonClient client = new AmazonClient(this.searchIndex);

        int selectedCategory = ((Integer) this.connection.params.getValue("searchindex")).intValue();
        String index = "";
        if (selectedCategory == 0) {
            index = "Books";
        } else if (selectedCategory == 1) {
            index = "Music";
        } else if (selectedCategory == 2) {
            index = "DVD";
        } else if (selectedCategory == 3) {
            index = "SoftwareVideoGames";
        }

        // Input containing a letter makes both lookups return null, so "Harry Potter" (passed on
        // as "Harry+Potter") goes straight to the keyword search.
        ArrayList results = client.lookupByIsbn(keywords, server);
        if (results == null || results.isEmpty()) {
            results = client.lookupByEan(keywords, index, server);

            if (results == null || results.isEmpty()) {
                results = client.searchItems(keywords, index, server);
            }
        }
        if (results != null) {
            Iterator it = results.iterator();
            while (it.hasNext()) {
                CollectionItem item = (CollectionItem)it.next();
                this.store.addItem(item);
            }
        }
    }
}
