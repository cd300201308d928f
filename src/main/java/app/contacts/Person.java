/*
 * Represents a person belonging to a contact, stored as a row of KONTAKT_PERSON with a salutation
 * code, title, names, department, position and birth date. save writes every field through a
 * DbRecord. The finders and search build SQL and map each result row to a new Person through
 * query. The naming methods combine salutation, title and names into display strings.
 */
package app.contacts;

import Control.Main;

import Control.database.DbRecord;
import Control.database.QueryResult;

import Tools.QueryBuilder;

import Tools.files.TextBuilder;

import java.util.ArrayList;
import java.util.Calendar;

import system.tools.TString;

public final class Person 
{
    public int id;
    public int contactId;
    /**
     * Code read by salutationName; values other than 1 to 3 give no salutation text.
     */
    public int salutation;
    
    public String title = new String();
    public String lastName = new String();
    public String firstName = new String();
    public String department = new String();
    public String position = new String();
    
    public Calendar birthDate;
    /**
     * Neither save nor query reads or fills this list.
     */
    public ArrayList links;
    
    /**
     * Codes 1, 2 and 3 map to Herr, Frau and Familie; any other value, including 0, returns an
     * empty string, so callers can concatenate without a null check.
     */
    public static String salutationName( int salutation )
    {
        switch( salutation )
        {
            case 1:
                return "Herr";
                
            case 2:
                return "Frau";
                
            case 3:
                return "Familie";
        }
        
        return new String();
    }
    
    public int save()
    {
        QueryResult db = Main.getCachedDatabase();
        
        DbRecord saver = new DbRecord();
        saver.setTable( "KONTAKT_PERSON", this.id );
        saver.setInt( "id_kontakt", this.contactId );
        saver.setInt( "anrede", this.salutation );
        saver.setString( "titel", this.title );
        saver.setString( "name", this.lastName );
        saver.setString( "vorname", this.firstName );
        saver.setString( "abteilung", this.department );
        saver.setString( "posi", this.position );
        saver.setDate( "geburtsdatum", this.birthDate );
        // prepare returns the record id, which is stored before the command runs, so the value
        // returned by save is the id the row is written under.
        this.id = saver.prepare();
        db.executeCommand( saver );
        
        return this.id;
    }
    
    private static ArrayList query( String sql )
    {
        QueryResult db = Main.getCachedDatabase();
        db.setSql( sql );
        db.executeSql();
        ArrayList persons = new ArrayList();
        
        while( db.next2() )
        {
            Person person = new Person();
            
            person.id = db.getIntValue( "id" );
            person.contactId = db.getIntValue( "id_kontakt" );
            person.salutation = db.getIntValue( "anrede" );
            person.title = db.getText( "titel" );
            person.lastName = db.getText( "name" );
            person.firstName = db.getText( "vorname" );
            person.department = db.getText( "abteilung" );
            person.position = db.getText( "posi" );
            person.birthDate = db.getCalendarDate( "geburtsdatum" );
            
            persons.add( person );
        }
        
        return persons;
    }
    
    /**
     * Returns null rather than an empty list when both names are null or empty; a single null name
     * is treated as empty. Rows of contact ignoreContactId are excluded.
     */
    public static ArrayList search( String lastName, String firstName, int ignoreContactId )
    {
        if( (lastName == null) && (firstName == null) )
            return null;

        if( lastName == null )
            lastName = "";

        if( firstName == null )
            firstName = "";

        if( lastName.isEmpty() && firstName.isEmpty() )
            return null;

        QueryBuilder sql = new QueryBuilder( "KONTAKT_PERSON" );
        sql.addCondition( "NAME", "LIKE", lastName );
        sql.addCondition( "VORNAME", "LIKE", firstName );
        sql.addCondition( "ID_KONTAKT", "<>", ignoreContactId );

        return query( sql.build() );
    }

    public static ArrayList findByContact( int contactId )
    {
        return query( "SELECT * FROM KONTAKT_PERSON WHERE id_kontakt=" + contactId );
    }

    public static Person findFirstByContact( int contactId )
    {
        // Takes the first row in the order the database returns; no row gives null.
        ArrayList persons = query( "SELECT * FROM KONTAKT_PERSON WHERE id_kontakt=" + contactId );

        if( persons.size() > 0 )
            return (Person)persons.get( 0 );

        return null;
    }
    
    public static Person findById( int id )
    {
        // Ids of 0 or below return null without querying.
        if( id <= 0 )
            return null;

        ArrayList persons = query( "SELECT * FROM KONTAKT_PERSON WHERE id=" + id );

        if( persons.size() > 0 )
            return (Person)persons.get( 0 );

        return null;
    }

    @Override
    public String toString()
    {
        return this.getDisplayName();
    }

    public String getFullName()
    {
        // Salutation 0 gives an empty string plus a space before the display name, and trim drops
        // that leading space; salutation 1 gives "Herr " followed by the display name.
        String s = salutationName( this.salutation ) + " " + this.getDisplayName();
        
        return s.trim();
    }
    
    public String getDisplayName()
    {
        // Combines title, first name and last name in that order, passing a space as the suffix
        // after title and first name and none after the last name.
        TextBuilder b = new TextBuilder();
        b.appendWrapped( null, this.title, " " );
        b.appendWrapped( null, this.firstName, " " );
        b.appendWrapped( null, this.lastName, null );
        
        return b.toString();
    }
    
    public String format( boolean lastNameFirst, boolean includeSalutation )
    {
        // With lastNameFirst, the last name comes first, followed by ", " and the salutation,
        // title and first name; otherwise those come first and the last name follows after a
        // space. The salutation is included only when includeSalutation is true.
        TextBuilder b = new TextBuilder();
        
        if( includeSalutation )
            b.appendWrapped( null, salutationName( this.salutation ), " " );
        
        b.appendWrapped( null, this.title, " " );
        b.append( this.firstName );
        
        if( lastNameFirst )
        {
            return TString.concat( this.lastName, ", ", b.toString(), "" );
        }
        
        return TString.concat( b.toString(), " ", this.lastName, "" );
    }
}
