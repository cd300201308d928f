package collector.amazon;

import app.collector.gui.ItemListPanel;
import app.collector.gui.SearchPanel;
import app.model2.CollectionItem;

import app.ui.WaitCursor;

import Tools.image.db.ImageStore;
import Tools.gui.wizard.core.Workflow;
import Tools.gui.wizard.core.WorkflowStep;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import system.tools.TString;

/**
 * A basic Amazon.com client Class.
 * 
 */
public class AmazonClient {

    /*
     * The Id of the category given to the found items.
     */
    private int searchIndex;

    /**
     * Replaced by each parsed response, so the search and lookup methods all return this one
     * field. If the connection fails, it keeps the list from the previous request on this client,
     * which is an empty list for a new client.
     */
    private ArrayList results;
    
    /**
     * Both names carry over between requests on the same client. They shift only on start tags, so
     * inside <MediumImage><URL> the text sees currentElement "URL" and previousElement
     * "MediumImage".
     */
    private String currentElement=null;
    private String previousElement=null;
    

    /**
     * Public constructor with only essential arguments.
     * 
     * @param categoryId
     *            A category to search in.
     */
    public AmazonClient(int categoryId) {
        super();
        this.results = new ArrayList();
        this.searchIndex = categoryId;
    }


    /**
     * Searches a the Amazon DB.
     * 
     * @param keywords
     *            String to search for in the given category.
     * @param category
     *            The category to search in.
     * @param server The Amazon server to send the request to.
     * @return An array of items containing all found Items.
     */
    public final ArrayList searchItems(String keywords, String category, String server) {
        // Null keywords are passed on unchanged; only surrounding whitespace is removed.
        if (keywords != null) keywords = keywords.trim();

        AmazonRequest request = new AmazonRequest(server);
        request.put("SearchIndex", category);
        request.put("Keywords", keywords);
        request.put("Operation", "ItemSearch");
        request.put("ResponseGroup", "Medium");
        this.sendRequest(request);
        return this.results;
    }


    /**
     * Looks Item up by its EAN.
     * 
     * @param ean
     *            The desired items EAN.
     * @param category
     *            The desired items category in the Amazon database.
     * @param server The Amazon server to send the request to.
     * @return An array containing eventually found Items,
     *         or null if the EAN is empty or contains letters.
     */
    public final ArrayList lookupByEan(String ean, String category, String server) {
        if (ean != null) ean = ean.trim();
        // Null, empty or letter-containing input returns null without any request. Digits, hyphens
        // and other punctuation pass.
        if (AmazonClient.containsLettersOrEmpty(ean)) return null;

        AmazonRequest request = new AmazonRequest(server);
        request.put("SearchIndex", category);
        request.put("ItemId", ean);
        request.put("Operation", "ItemLookup");
        request.put("IdType", "EAN");
        request.put("ResponseGroup", "Medium");
        this.sendRequest(request);
        return this.results;
    }


    /* Returns true if the value is null, empty or contains a letter. */
    private static boolean containsLettersOrEmpty(String value) {
        if (value == null || value.isEmpty()) return true;
        for (int index = 0;index < value.length();index++) {
            char ch = value.charAt(index);
            if (Character.isLetter(ch)) return true;
        }
        return false;
    }


    /**
     * Looks up an Item in the Amazon database by using the items ISBN code.
     * 
     * @param isbn
     *            The desired item's isbn.
     * @param server The Amazon server to send the request to.
     * @return An array containing eventually found Items,
     *         or null if the ISBN is empty or contains letters.
     */
    public final ArrayList lookupByIsbn(String isbn, String server) {
        if (isbn != null) isbn = isbn.trim();
        if (AmazonClient.containsLettersOrEmpty(isbn)) return null;

        AmazonRequest request = new AmazonRequest(server);
        request.put("Operation", "ItemLookup");
        // ISBN lookups always search the Books index, whatever category the caller selected.
        request.put("SearchIndex", "Books");
        request.put("ItemId", isbn);
        request.put("IdType", "ISBN");
        request.put("ResponseGroup", "Medium");
        this.sendRequest(request);
        return this.results;
    }


    /* Opens the given URL and returns its input stream, or null on error. */
    private static InputStream openStream(String address) {
        // Every failure, such as a bad URL or an unreachable host, is printed and turned into
        // null.
        InputStream responseStream = null;
        try {
            URL request = new URL(address);
            // open page and get an InputStream
            URLConnection psc = request.openConnection();
            responseStream = psc.getInputStream();

        } catch (Exception e) {
            System.err.println("URL connection error: "+e);
            return null;
        }
        return responseStream;
    }


    /* Send a request to Amazon.com. */
    private void sendRequest(AmazonRequest request) {
        String url = request.toUrl();
        System.out.println("Amazon Request URL:\n"+url);
        // Open a connection to that URL
        InputStream responseStream = openStream(url);

        // With no stream nothing is parsed, and results stays as it was.
        if (responseStream == null) return;
        // create a new factory using newInstance
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // the response must not load DTDs or external entities
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        XMLStreamReader reader;
        try {
            reader = factory.createXMLStreamReader(responseStream, "UTF-8");

            // The XMLStreamReader is now used to read the response.
            this.parseResponse(reader);
        } catch (XMLStreamException e) {
            System.err.println("Excepion bei Amazon-Auswertung: "+e.getMessage());
        }
    }


    /* Parse the XML-Response of amazon.com */
    private void parseResponse(XMLStreamReader reader) {
        // A new handler per response, so items never accumulate across requests.
        XmlItemHandler filter = new XmlItemHandler(this.searchIndex);

        try {
            // Loop through the XML response until end of document is
            // reached.
            while (reader.hasNext()) {
                int type = reader.next();
                switch (type) {
                case (XMLStreamReader.START_ELEMENT): {
                        String localName = reader.getLocalName();
                        if (localName != null) {
                            // The shift happens before setTag, so the handler and previousElement
                            // both see this element as the latest start tag.
                            previousElement = currentElement;
                            currentElement = localName;
                        }
                        if (localName.equals("Item")) {
                            filter.startItem();
                        }
                        // Called after startItem, so the tag applies to the item that was just
                        // opened.
                        filter.setTag(localName);
                    }
                    break;
                case (XMLStreamReader.CHARACTERS):
                    {
                        // Whitespace between elements also arrives here with the last start tag
                        // still set. The handler drops it after trimming.
                        filter.applyField(previousElement,reader.getText());
                    }
                    break;
                // Closing at END_DOCUMENT makes hasNext() false and ends the loop.
                case (XMLStreamReader.END_DOCUMENT):
                    {
                        try {
                            reader.close();
                        } catch (XMLStreamException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing early, but the items gathered so far are still returned
            // below.
            e.printStackTrace();
        }
        // getItems also adds the last open item, which no following <Item> start has flushed.
        this.results = filter.getItems();
    }


    /**
     * Searches for a item.
     *
     * @param categoryId
     *            Category to search in.
     * @return The Id of last imported Item to the database.
     */
    public static int importItems(int categoryId) {
        Workflow wiz = new Workflow(WaitCursor.getMainFrame(), null);

        SearchPanel search = new SearchPanel();
        ItemListPanel list = new ItemListPanel();

        WorkflowStep step1 = new WorkflowStep(search);
        step1.setOnSave(new SaveListener(list));
        step1.setOnSearch(new SearchListener(search, wiz, categoryId, list));

        WorkflowStep step2 = new WorkflowStep(list);
        // Out-parameter: CollectListener appends the last saved Id here. If nothing was added by
        // the time start() returns, 0 is returned.
        ArrayList result = new ArrayList();
        step2.setOnCollect(new CollectListener(list, result));

        wiz.addStep(step1);
        wiz.addStep(step2);

        wiz.start();

        int importedItems = 0;
        if (!result.isEmpty()) {
            // Only the first entry is read; Ids from later collect actions are ignored.
            importedItems = ((Integer)result.get(0)).intValue();
        }
        return importedItems;
    }


    /* Saves all selected items to the Database */
    public static int saveItems(ItemListPanel store) {
        // Stays 0 when nothing is selected. Otherwise it holds the Id of the last item in
        // selection order.
        int lastId = 0;
        Vector items = store.getSelectedItems();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            CollectionItem item = (CollectionItem)it.next();
            String description = item.description;
            description = TString.removeMultipleSpaces(description);
            item.description = description;
            item.saveToDatabase();
            // The Id is read after saveToDatabase, and the image below is stored under that same
            // Id.
            lastId = item.id;
            // put all images in the collector-folder: 
            try {
                // A null or malformed location throws MalformedURLException, and the item then
                // keeps its saved data without an image.
                URL imgUrl = new URL(item.location);
                ImageStore.saveImage(imgUrl, "C_BILDER", item.id, item.manufacturer+" - "+item.name);
            } catch (MalformedURLException e) {
                // items without a valid image URL are saved without image
            }
        }
        return lastId;
    }
}
