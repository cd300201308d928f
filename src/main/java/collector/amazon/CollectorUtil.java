package collector.amazon;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import Control.database.Settings;

import Tools.QueryBuilder;
import Tools.Strings;
import Tools.gui.table.DataTable;
import Tools.dates.DateShifter;
import Tools.gui.FieldList;
import Tools.dialogs.MessageBox;
import Tools.files.NumberFormatter;

import app.model2.CollectionItem;
import app.model2.CustomField;
import app.actions.AppActions;

import combo.CollectionSelector;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListModel;

/**
 * Static helpers for the collection views; the column count is cached in a static field.
 */
public final class CollectorUtil {

    private static int columnCache = 0;

    /**
     * 0 means not yet loaded. It is read from the user settings once; a stored value that converts
     * to 0 falls back to 2.
     */
    private static int columnCount;

    private static String columnSettingKey = "collVarFelderCols";

    private static String fixedTypeSettingKey = "collFesteSammlung";


    /**
     * @return ID of the collection type the program is fixed to (setting "collFesteSammlung"), 0 if none.
     */
    public static int getFixedTypeId() {
        // Returns whatever Strings.toInt makes of the stored setting.
        return Strings.toInt(Settings.getUserStringOrDefault(fixedTypeSettingKey, true));
    }


    public static int getColumnCount() {
        if (columnCount == 0) {
            String val = Settings.getUserStringOrDefault(columnSettingKey, true);
            int intVal = Strings.toInt(val);
            if (intVal == 0) {
                columnCount = 2;
            } else {
                columnCount = intVal;
            }
        }
        return columnCount;
    }
    
    public static boolean askColumnCount() {
        // Frage user nach Spaltenanzahl:
        String newColCount = AppActions.askInput(
            null, "Wieviele Spalten sollen maximal nebeneinander angezeigt werden?", String.valueOf(CollectorUtil.getColumnCount()));
        int intColCount = NumberFormatter.toInt(newColCount);
        // -1 is taken as the cancel result of the input dialog, so no warning is shown.
        if(intColCount==-1){
            // Cancel button pressed
            return false;
        }
        // Only 1 to 100 is cached and saved. 0, other negative values and values above 100 only
        // show a warning.
        if (intColCount>0 && intColCount<=100) {
            CollectorUtil.columnCount = intColCount;
            Settings.saveUserValue(columnSettingKey, Integer.valueOf(intColCount));
            return true;
                
            
        }
        MessageBox.warn("Ungültiger Wert.");
        return false;

    }

    
    
    /**
     * Fills the given Panel with FieldLists containing all collectionFields for the given itemType.
     * @param typeID ID of the type of the collectionItems
     */
    public static void showCollection( JPanel parent, int typeID) {
        // Clearing first leaves the FieldList as component 0, where saveOrder expects it.
        parent.removeAll();
        // Create a new fieldList and fill it with all fields of the type.
        FieldList list = new FieldList(CustomField.loadFields(typeID, 0));
        
        // And add the resulting Panel to the Scrollpane

        parent.add(list);
    }

    
    /**
     * Saves the field order of the field list inside the given panel.
     * @param pan
     */
    public static void saveOrder(JPanel pan){
    	// Writes each field's 0-based list position as ordernr, one update command per field.
    	FieldList list = (FieldList)pan.getComponent(0);
        ListModel model = list.getModel();
        for (int index = 0;index < model.getSize();index++) {
            CustomField field = (CustomField)model.getElementAt(index);
            
            
            QueryResult db = Main.getCachedDatabase();
            DbRecord r = new DbRecord();
            r.setTable("C_FELDER", field.id);
            r.setInt("ordernr", index);
            r.prepare();
            db.executeCommand(r);
        }
    }

    /**
     * Searches the first item containing that value.
     * 
     * @param value
     * @return The ID of the found item.
     */
    public static String lookupItemId(String value) {
        // Null or empty input returns null without querying.
        if (value == null) return null;
        if (value.isEmpty()) return null;

        // getting database:
        QueryResult db = Main.getCachedDatabase();

        QueryBuilder s = new QueryBuilder("C_DATEN_VIEW");
        s.addCondition("daten", "=", value);
        db.runStatement(s.buildSelect("distinct(id_item)"));
        // Only the first matching row is used. Its id_item is returned as text, or null when
        // nothing matches.
        String foundId = db.next2() ? String.valueOf(db.getIntValue(1)) : null;

        return foundId;
    }

    /**
     * Gets the name of something you gave by the index.
     * 
     * @param valueTable
     *            The table to search the value in.
     * @param index
     *            The index of the value to search for.
     * @return The name of the value bound to the index.
     */
    public static String getTypeString(ResourceBundle bundle, String valueTable, int index) {
        Object foundResult = null;

        QueryResult values = Main.getCachedDatabase();
        // valueTable is put into the SQL as a column name. The int found there selects the bundle
        // key "valueTable_value".
        values.runStatement("SELECT "+valueTable+" FROM C_TYPEN"+" WHERE ID="+index);
        if (values.next2()) {
            int value = values.getIntValue(valueTable);
            foundResult = CollectorUtil.getLocalizedString(bundle, valueTable, value);
        } else {
            // No type row gives null. A missing bundle key also gives null through
            // getLocalizedString.
            return null;
        }
        return (String)foundResult;
    }

    /**
     * Tests if the type of the given ID has only one unit.
     * 
     * @param typeID
     */
    public static boolean hasSingleUnit(int typeID) {
        QueryResult typeResult = Main.getCachedDatabase();
        typeResult.runStatement("SELECT ANZAHL FROM C_TYPEN WHERE ID="+typeID);
        if (typeResult.next2()) {
            int unitCount = typeResult.getIntValue("ANZAHL");
            // True only when the type row exists and ANZAHL is exactly 1.
            if (unitCount == 1) { return true; }
        }
        return false;
    }

    /**
     * Gives the next free number for a piece of the collection.
     * @param typeID
     */
    public static int nextPieceNumber(int typeID) {
        // Soureaufbau-Nummer vergeben:
        QueryResult query = Main.getDatabase();
        // Takes the highest STUECKZAHL of the type plus one; for example, a highest of 41 gives
        // 42. A type with no items gives 0.
        query.runStatement("SELECT FIRST 1 STUECKZAHL FROM C_ITEMS WHERE ID_TYP="+typeID
            +" ORDER BY STUECKZAHL DESC");
        if (query.next2()) {
            return query.getIntValue("STUECKZAHL")+1;
        }
        return 0;
    }

    
    /**
     * Marks items in the menu depending on the value stored for the active type.
     * @param activeType ID of the active type.
     * @param field The field to get the selected ID from 
     * @param dicto the dictionary where to get the Strings to show.
     * @param caption the {@link javax.swing.JLabel} to set the text of.
     * @param menu The menu to select the item in.
     */
    public static void selectMenuItem(int activeType, ResourceBundle dicto, String field, JLabel caption, JPopupMenu menu){
        // Non-positive type Ids change nothing in the menu.
        if(activeType<=0) return;
        // Stays 1 when the type row is not found.
        int selectedID = 1;
        // getting the selected ID from the DB:
        QueryResult t = Main.getCachedDatabase();
        t.runStatement("SELECT "+field+" FROM C_TYPEN"
            +" WHERE ID="+activeType );
        if (t.next2()) {
            selectedID = t.getIntValue(field);
        } else {
            t.runStatement("ALTER TABLE C_TYPEN ADD "+field+" SMALLINT DEFAULT 1 NOT NULL");
        }
        // Make the selected format visible in the format selector:
        for (int i = 0;i < menu.getComponentCount();i++) {
            Component cI = menu.getComponent(i);
            if (cI instanceof JRadioButtonMenuItem) {
                JRadioButtonMenuItem mi = (JRadioButtonMenuItem)cI;
                // buildMenu names each item with its 1-based position, which is compared with the
                // stored value.
                int menuitemID = Strings.toInt(mi.getName());
                if (menuitemID == selectedID) {
                    mi.setSelected(true);
                    caption.setText(CollectorUtil.getLocalizedString(dicto, field, selectedID));
                }
            }
        }
    }
    /* Fills the given menu with radio items for all entries of the menu tag in the dictionary */
    public static void buildMenu(String menuTag, JLabel caption, JPopupMenu menu, ResourceBundle dicto, CollectionSelector btnColType, DataTable display ){
        int i=0;
        String menuText=null;
        ButtonGroup bg = new ButtonGroup();
        // Reads keys menuTag_1, menuTag_2 and so on until the first missing key. With keys "x_1",
        // "x_2" and "x_4", only two items are built.
        while((menuText= CollectorUtil.getLocalizedString(dicto, menuTag, ++i))!=null){
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(menuText);
            mi.setName(String.valueOf(i));
            
            MenuSelectListener msl = new MenuSelectListener(caption, menuText, menuTag, btnColType, display);
            
            // The group keeps at most one of the radio items selected.
            bg.add(mi);
            mi.addActionListener(msl);
            menu.add(mi);
        }
    }
    /**
     * A missing key returns null instead of throwing; buildMenu uses null to stop, and other
     * callers use it to mean no text.
     */
    private static String getLocalizedString(ResourceBundle dicto, String menuTag, int i){
        try{
            return dicto.getString(menuTag+"_"+i);
        }catch(MissingResourceException e){
            return null;
        }
    }
    
    
    public static void applyDate(String hdatum, CollectionItem result) {
        // A single '.' or '-' is made a '/', so "03.1998" and "03-1998" both become "03/1998". Two
        // or more separators are left alone.
        if(hdatum.indexOf(".")>=0 
            && hdatum.indexOf(".")==hdatum.lastIndexOf(".")){
            hdatum = hdatum.replace(".", "/");
        }
        if(hdatum.indexOf("-")>=0 
            && hdatum.indexOf("-")==hdatum.lastIndexOf("-")){
            hdatum = hdatum.replace("-", "/");
        }
        if(hdatum.indexOf("/")>=0
            && hdatum.indexOf("/")==hdatum.lastIndexOf("/")){
            // With "yy", SimpleDateFormat takes a four-digit year literally, so "03/1998" already
            // parses with the first format.
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM/yy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/yyyy");
            SimpleDateFormat[] allFormats={sdf1,sdf2};
            for(int i=0; i<allFormats.length;i++){
                try {
                    // A failed parse leaves a current-time Calendar here, and the reset at the end
                    // clears it.
                    result.manufactureDate = Calendar.getInstance();
                    result.manufactureDate.setTime(allFormats[i].parse(hdatum));
                    result.dateFormat = 1;
                    return;
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }else if(hdatum.indexOf(".")>=0
            && hdatum.lastIndexOf(".")>=0
            && hdatum.indexOf(".")!=hdatum.lastIndexOf(".")){
            
            // Only input with two or more dots reaches here, for example "24.12.1999".
            result.manufactureDate = Calendar.getInstance();
            result.manufactureDate = DateShifter.parseDate(hdatum);
            result.dateFormat = 0;
            return;
        }else{
            // A plain number is a year: 1 to 9 become 2000s ("7" is 2007), 10 to 99 become 1900s
            // ("85" is 1985), and 100 and above are used as given.
            int jahr = Strings.toInt(hdatum);
            if(jahr>0){
                if(jahr<10)jahr+=2000;
                else if(jahr<100)jahr+=1900;
                result.manufactureDate = Calendar.getInstance();
                // 1 January of that year; the time of day stays the current one.
                result.manufactureDate.set(Calendar.DAY_OF_MONTH, 1);
                result.manufactureDate.set(Calendar.MONTH, 0);
                result.manufactureDate.set(Calendar.YEAR, jahr);
                result.dateFormat = 2;
                return;
            }
        }
        // no known date format
        result.manufactureDate = null;
        // -1 marks an unknown format, and formatDate then returns an empty string.
        result.dateFormat = -1;
    }
    /**
     * @return the manufacture date of the item in its date format, or an empty String.
     */
    public static String formatDate(CollectionItem item) {
        String hdatum ="";
        if(item.manufactureDate ==null) return hdatum;
        // Codes match applyDate: 0 full date, 1 month/year, 2 year only. Any other code gives "".
        if(item.dateFormat==0){ // full date
            hdatum = DateShifter.format(item.manufactureDate);
        }else if(item.dateFormat == 1){ // MM/yyyy
            int month = item.manufactureDate.get(Calendar.MONTH);
            // Calendar months are 0-based. Month and year are not zero-padded, so March 1998
            // prints "3/1998".
            month++;
            int year = item.manufactureDate.get(Calendar.YEAR);
            
            hdatum = String.valueOf(month)+"/"+String.valueOf(year);
        }else if(item.dateFormat == 2){ // yyyy
            int year = item.manufactureDate.get(Calendar.YEAR);
            hdatum = String.valueOf(year);
        }
        return hdatum;
    }

    /**
     * Gets the cached column where to store the items.
     * see {@link CollectorUtil#columnCache}
     */
    public static int getColumnCache() {
        return CollectorUtil.columnCache;
    }

    /**
     * Sets the column where to store items.
     * see {@link CollectorUtil#columnCache}
     * @param columnCache
     */
    public static void setColumnCache(int columnCache) {
        CollectorUtil.columnCache = columnCache;
    }

    /**
     * @param typeId
     */
    public static String getCollectorString(int typeId) {
        
        return CollectionSelector.lookup("C_TYPEN", typeId, false, "val");
    }
    
}
