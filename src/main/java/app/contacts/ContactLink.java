/*
 * Represents one contact entry of type telephone, fax, mobile, e-mail or web address, stored as a
 * row of KONTAKT_KONTAKT and tied either to a contact alone or to one of its persons. The numeric
 * type selects the icon and label, and save writes the row and keeps the returned id. The static
 * finders build SQL and pass it to query, which runs it on the shared cached database and maps
 * each row to a new instance.
 */
package app.contacts;

import Control.Main;

import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;

import java.util.ArrayList;
import java.util.ResourceBundle;

public final class ContactLink 
{
    public int id;
    public int contactId;
    public int personId;
    /**
     * Type code from 1 to 5, matching the branches of iconPath and label.
     */
    public int type;
    
    public String value = new String();
    public String remarks = new String();
    
    public ContactLink()
    {
    }
    
    public ContactLink( int type, String value )
    {
        this.type = type;
        this.value = value;
    }
    
    /**
     * Returns the resource path of the icon for a type code; any code outside 1 to 5 gives null.
     */
    public static String iconPath( int type )
    {
        String icon_path = null;

        if( type == 1 )
            icon_path = "/globalicons/telefon.png";
        
        else if( type == 2 )
            icon_path = "/smpk/drucken.png";

        else if( type == 3 )
            icon_path = "/globalicons/mobil.png";

        else if( type == 4 )
            icon_path = "/globalicons/email.png";

        else if( type == 5 )
            icon_path = "/globalicons/www.png";
        
        return icon_path;
    }
    
    public static String label( int type )
    {
        // The string bundle is looked up on every call; codes outside 1 to 5 fall through to null.
        ResourceBundle res = ResourceBundle.getBundle( "Modules/Kontakte/GUI/KontakteStrings" );
        
        if( type == 1 )
            return res.getString( "tel" );

        else if( type == 2 )
            return res.getString( "fax" );

        else if( type == 3 )
            return res.getString( "mobil" );

        else if( type == 4 )
            return res.getString( "mail" );

        else if( type == 5 )
            return res.getString( "www" );

        return null;
    }
    
    public void save()
    {
        Main.getCachedDatabase();
        
        RecordWriter saver = new RecordWriter( this.id, "KONTAKT_KONTAKT" );
        saver.set( "id_person", this.personId, true );
        saver.set( "id_kontakt", this.contactId );
        saver.set( "wert", this.value );
        saver.set( "typ", this.type );
        saver.set( "bemerkungen", this.remarks );
        
        // After saving a new link, id holds the value the writer returned.
        this.id = saver.save();
    }
    
    /**
     * Each row of the result becomes a new ContactLink; a query with no rows gives an empty list.
     */
    private static ArrayList query( String sql )
    {
        QueryResult db = Main.getCachedDatabase();
        db.setSql( sql );
        db.executeSql();

        ArrayList links = new ArrayList();

        while( db.next2() )
        {
            ContactLink link = new ContactLink();

            link.id = db.getIntValue( "id" );
            link.personId = db.getIntValue( "id_person" );
            link.contactId = db.getIntValue( "id_kontakt" );
            link.type = db.getIntValue( "typ" );
            link.value = db.getText( "wert" );
            link.remarks = db.getText( "bemerkungen" );

            links.add( link );
        }
        
        return links;
    }
    
    public static ArrayList findByPerson( int personId )
    {
        return query( "SELECT * FROM  KONTAKT_KONTAKT WHERE id_person=" + personId + " ORDER BY typ, id ASC" );
    }

    public static ArrayList findByPersonAndType( int personId, int type )
    {
        return query( "SELECT * FROM  KONTAKT_KONTAKT WHERE id_person=" + personId + " AND typ=" + type + " ORDER BY typ, id ASC" );
    }

    public static ArrayList findByContact( int contactId )
    {
        // id_person IS NULL restricts the result to links of the contact itself and leaves out
        // those of its persons.
        return query( "SELECT * FROM  KONTAKT_KONTAKT WHERE id_kontakt=" + contactId + " AND id_person IS NULL ORDER BY typ, id ASC" );
    }
    
    public static ArrayList findPhones( int contactId )
    {
        // A contact id of 0 or below returns an empty list without querying.
        if( contactId <= 0 )
            return new ArrayList();

        // Types 1 and 3 are telephone and mobile, ordered by the number text rather than by type.
        return query( "SELECT * FROM  KONTAKT_KONTAKT WHERE typ IN (1, 3) AND id_kontakt=" + contactId + " AND id_person IS NULL ORDER BY wert ASC" );        
    }
    
    public static ArrayList findByIds( ArrayList contactIds )
    {
        QueryBuilder sql = new QueryBuilder( "KONTAKT_KONTAKT" );
        // Selects only type 4 (e-mail) rows whose ID_KONTAKT is in the given list.
        sql.addCondition( "TYP", "=", 4 );
        sql.whereIn( "ID_KONTAKT", contactIds, false );
        return query( sql.build() );
    }
    
    public static ArrayList findByContactAndType( int contactId, int type )
    {
        if( contactId <= 0 )
            return new ArrayList();

        return query( "SELECT * FROM  KONTAKT_KONTAKT WHERE typ=" + type + " AND id_kontakt=" + contactId + " AND id_person IS NULL ORDER BY wert ASC" );        
    }

    @Override
    public String toString()
    {
        // An unknown type gives a null label, so the text begins with "null"; remarks appear in
        // parentheses only when non-empty.
        String s = label( this.type ) + ": " + this.value;
        
        if( this.remarks.isEmpty() == false )
            s += " (" + this.remarks + ")";
        
        return s;
    }
}
