package collector.amazon;

import Control.Main;

import Tools.dates.DateShifter;

import app.model2.CollectionItem;
import app.actions.AppActions;

import java.util.ArrayList;
import java.util.Iterator;

import system.tools.TString;

/**
 * Parser for XML items.
 * 
 * This parser collects the items of an amazon search result.
 */
public final class XmlItemHandler {

    /**
     * Completed items. currentItem is null until the first <Item> start and after each flush.
     */
    private ArrayList items;
    private CollectionItem currentItem;
    private String tag;
    private int searchIndex;


    /**
     * Public constructor.
     * 
     * @param categoryId
     *            The Id of the category to import items from.
     */
    public XmlItemHandler(int categoryId) {
        super();

        this.items = new ArrayList();
        this.searchIndex = categoryId;
    }


    /**
     * Sets the current tag to use in the next {@link #applyField(String,String)} call.
     * 
     * This method is to be called after receiving the <code>start_item</code> event.
     * The tag specifies which field of the current item should be written.
     *  
     * @param tag
     *            The tag to use in the next {@link #applyField(String,String)} call.
     *            Be aware, <code>null</code> is allowed.
     */
    public final void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Applies the given String Value to the current Item.
     * 
     * This method is to be called after receiving the <code>characters</code> event.
     * 
     * @param previousElement The name of the element before the current one.
     * @param value The text content of the current element.
     */
    protected final void applyField(String previousElement, String value) {
        // Check if the current tag is set and the given string isn't null or empty.
        if (this.tag == null || value == null) return;
        value = value.trim();
        // Single-character tags and whitespace-only text are ignored.
        if (this.tag.length() < 2 || value.isEmpty()) return;

        if (!Main.isEmbedded()) System.out.println(this.tag+" = "+value);
        
        if (this.tag.equals("Title")) {
            this.currentItem.name = value;
        }
        // Artist replaces the manufacturer, while Creator and Author are appended comma-separated.
        if (this.tag.equals("Artist")) {
            this.currentItem.manufacturer = value;
        }
        if (this.tag.equals("Creator")) {
            this.currentItem.manufacturer = AppActions.joinNonEmpty(this.currentItem.manufacturer, ", ", value);
        }
        if (this.tag.equals("Author")) {
            this.currentItem.manufacturer = AppActions.joinNonEmpty(this.currentItem.manufacturer, ", ", value);
        }
        if (this.tag.equals("ISBN")) {
            this.currentItem.articleNumber = value;
        }
        // Manufacturer fills the manufacturer only when no Artist, Creator or Author came earlier
        // in this item. If it comes first, a later Author is appended, giving "Maker, Author".
        boolean manusetted = false;
        if (this.currentItem != null && this.currentItem.manufacturer != null && !this.currentItem.manufacturer.isEmpty()) {
            manusetted = true;
        }
        if (!manusetted && this.tag.equals("Manufacturer")) {
            this.currentItem.manufacturer = value;
        }
        // The ISBN assignment above is unconditional, so the ISBN ends as article number whichever
        // of ISBN or EAN comes first.
        if (this.tag.equals("EAN")) {
            this.currentItem.setFieldValue("EAN", value);
            // The EAN is only used as article number if no ISBN was set.
            if (this.currentItem.articleNumber == null || this.currentItem.articleNumber.trim().isEmpty()) {
                this.currentItem.articleNumber = value;
            }
        }
        if (this.tag.equals("PublicationDate")) {
            this.currentItem.setFieldValue("Herstellungsdatum", value);
        }
        // Manufacturer is always stored in both Verlag and Label, whether or not it became the
        // manufacturer.
        if (this.tag.equals("Manufacturer")) {
            this.currentItem.setFieldValue("Verlag", value);
        }
        if (this.tag.equals("Manufacturer")) {
            this.currentItem.setFieldValue("Label", value);
        }
        if (this.tag.equals("NumberOfDiscs")) {
            this.currentItem.setFieldValue("Anzahl CDs", value);
        }
        if (this.tag.equals("Format")) {
            this.currentItem.setFieldValue("Edition / Set", value);
        }
        if (this.tag.equals("FormattedPrice")) {
            this.currentItem.setFieldValue("Listenpreis", value);
        }
        if (this.tag.equals("NumberOfPages")) {
            this.currentItem.setFieldValue("Umfang", value);
        }
        if (this.tag.equals("Auflage")) {
            this.currentItem.setFieldValue("Edition", value);
        }
        if (this.tag.equals("Binding")) {
            this.currentItem.setFieldValue("Buchart", value);
        }
        if (this.tag.equals("Content")) {
            // Content of 10 characters or fewer is dropped; longer text is appended with a space.
            if (value.length() > 10) {
                this.currentItem.description = AppActions.joinNonEmpty(this.currentItem.description, " ", value);
            }
        }
        if (this.tag.equals("Director")) {
            this.currentItem.setFieldValue("Regisseur", value);
        }
        if (this.tag.equals("RunningTime")) {
            this.currentItem.setFieldValue("Laufzeit", value);
        }
        if (this.tag.equals("ReleaseDate")) {
            this.currentItem.setFieldValue("Erschienen", value);
            // ReleaseDate is kept both as text and as the parsed manufacture date. PublicationDate
            // is kept only as text.
            this.currentItem.manufactureDate = DateShifter.parseDate(value);
        }

        if (this.tag.equals("Platform")) {
            // Appended, so several Platform elements accumulate on one item.
            this.currentItem.appendFieldValue("Plattform", value);
        }
        if (this.tag.equals("Actor")) {
            String oldActors = this.currentItem.getFieldValue("Darsteller");
            String newActors = AppActions.joinNonEmpty(oldActors, ", ", value);
            this.currentItem.setFieldValue("Darsteller", newActors);
        }
        
        
        if(this.tag.equals("DetailPageURL")){
            // Only the first DetailPageURL of an item is kept in category.
            if(TString.isEmpty(this.currentItem.category))
                this.currentItem.category=value;
        }
        
        if (this.tag.equals("URL")) {
            System.out.println("LOCALE "+previousElement);
            // Small images are replaced by bigger ones if available
            if("MediumImage".equals(previousElement) && this.currentItem.location==null)
                this.currentItem.location = value;
            if("LargeImage".equals(previousElement))
                this.currentItem.location = value;

        }
    }


    /**
     * Creates a new Item.
     * 
     * This method is to be called after receiving the <code>start_item</code> event.
     */
    public final void startItem() {
        // Save old item before creating the new one
        this.flushItem();
        this.currentItem = new CollectionItem(this.searchIndex);
    }


    /**
     * Writes the current item to the items array.
     * 
     * Only a non-null current item is added.
     */
    private void flushItem() {
        if (this.currentItem != null) {
            this.items.add(this.currentItem);
        }
        this.currentItem = null;
    }


    /**
     * Gets a list of the parsed items.
     * 
     * @return ArrayList of CollectionItems that were parsed.
     */
    public final ArrayList getItems() {
        // Repeated calls add nothing more, because the flush leaves currentItem null.
        this.flushItem();
        return this.items;
    }


    /**
     * Gets a string representation of the parsed items.
     * 
     * @return A String containing the list of the parsed items.
     */
    public final String toString() {
        // Like getItems, this closes the current item, so calling it mid-parse ends that item.
        this.flushItem();
        Iterator it = this.items.iterator();
        String out = new String();
        while (it.hasNext()) {
            CollectionItem item = (CollectionItem)it.next();
            out += item.toString();
        }
        return out;
    }
}
