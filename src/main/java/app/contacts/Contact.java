/*
 * Represents a contact from KONTAKT_STAMM. Every finder goes through the private query method,
 * which turns each row into one Contact. Company and person details are loaded lazily by
 * getCompany and getPerson and then cached in fields. save writes the master row first and then
 * gives its id to any attached details. The display texts are built in layers: describe picks a
 * name, and getAddressText adds an optional contact person and the address from formatAddress.
 */
package app.contacts;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import system.tools.TString;

/** Ein Kontakt (Typ 1 = Firma, 2 = Person) aus KONTAKT_STAMM mit seinen Firmen-, Personen-, Adress- und Kommunikationsdaten. */
public final class Contact
{
    public int id;
    public int type;

    public String number;
    public String nickname;
    public String taxNumber;
    public String vatId;
    public boolean noVat;
    public String notes;
    /** Anzeigetext statt des Namens (z.B. für Auswahl-Einträge wie "neuen Kontakt anlegen") */
    public String cachedText;

    /**
     * These cached detail objects are filled by the getters or set directly. Only save(true)
     * writes them.
     */
    private Company company;
    private Person person;

    public Contact( int type )
    {
        this.type = type;
    }

    public static Contact findById( int id )
    {
        // Ids of zero or below return null without running a query.
        if( id <= 0 )
            return null;

        ArrayList contacts = query( "SELECT * FROM KONTAKT_STAMM WHERE id=" + id );
        // Only the first matching row is returned.
        return contacts.isEmpty() ? null : (Contact)contacts.get( 0 );
    }

    /** Kontakte zu einer Liste von IDs; null liefert eine leere Liste. */
    public static ArrayList findByIds( ArrayList ids )
    {
        if( (ids == null) || ids.isEmpty() )
            return new ArrayList();

        QueryBuilder sql = new QueryBuilder( "KONTAKT_STAMM" );
        sql.whereIn( "ID", ids, false );
        return query( sql.build() );
    }

    public static ArrayList findByNumber( String number )
    {
        // An empty number returns an empty list without running a query.
        if( TString.isEmpty( number ) )
            return new ArrayList();

        // The number is trimmed, escaped and put in quotes. Several contacts can share a number,
        // so the result is a list ordered by id.
        return query( "SELECT * FROM KONTAKT_STAMM WHERE nr='" + QueryResult.escape( number.trim() ) + "' ORDER BY id" );
    }

    /** Kontakte mit diesem Nickname (z.B. ebay-Mitgliedsname), ohne Beachtung der Groß-/Kleinschreibung. */
    public static ArrayList findByNickname( String nickname )
    {
        if( TString.isEmpty( nickname ) )
            return new ArrayList();

        // Both sides are upper-cased, so "Meier" also matches a stored "MEIER".
        return query( "SELECT * FROM KONTAKT_STAMM WHERE UPPER(nickname)=UPPER('" + QueryResult.escape( nickname.trim() ) + "') ORDER BY id" );
    }

    public static ArrayList listAll()
    {
        return query( "SELECT * FROM KONTAKT_STAMM ORDER BY nr, id" );
    }

    /**
     * All finders share this method. The type is read from "typ" and passed to the constructor.
     * Each row becomes one Contact, and an empty result gives an empty list.
     */
    private static ArrayList query( String sql )
    {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( sql );

        ArrayList contacts = new ArrayList();

        while( db.next2() )
        {
            Contact contact = new Contact( db.getIntValue( "typ" ) );

            contact.id = db.getIntValue( "id" );
            contact.number = db.getText( "nr" );
            contact.nickname = db.getText( "nickname" );
            contact.taxNumber = db.getText( "steuernr" );
            contact.vatId = db.getText( "ustid" );
            contact.noVat = db.getBooleanValue( "ohne_mwst" );
            contact.notes = db.getText( "bemerkungen" );

            contacts.add( contact );
        }

        return contacts;
    }

    /** Speichert den Kontakt; mit withDetails auch die gesetzte Firma bzw. Person (mit der neuen Kontakt-ID). */
    public int save( boolean withDetails )
    {
        RecordWriter saver = new RecordWriter( this.id, "KONTAKT_STAMM" );
        saver.set( "typ", this.type );
        saver.set( "nr", this.number );
        saver.set( "nickname", this.nickname );
        saver.set( "steuernr", this.taxNumber );
        saver.set( "ustid", this.vatId );
        saver.set( "ohne_mwst", this.noVat );
        saver.set( "bemerkungen", this.notes );
        // The id is stored before the details are saved, so a newly created master row passes its
        // new id to the company and the person.
        this.id = saver.save();

        // Details are saved only when withDetails is true and a detail object is attached. Details
        // that were never loaded are left alone.
        if( withDetails && (this.company != null) )
        {
            this.company.contactId = this.id;
            this.company.save();
        }

        if( withDetails && (this.person != null) )
        {
            this.person.contactId = this.id;
            this.person.save();
        }

        return this.id;
    }

    public boolean isFirm()
    {
        // Type 1 is a firm and type 2 is a person. Any other value is neither.
        return this.type == 1;
    }

    public boolean isPerson()
    {
        return this.type == 2;
    }

    public Company getCompany()
    {
        // The lookup runs only when nothing is cached and the id is positive. An unsaved contact
        // returns only what setCompany gave it. A lookup that finds nothing is tried again on the
        // next call.
        if( (this.company == null) && (this.id > 0) )
            this.company = Company.findByContact( this.id );

        return this.company;
    }

    public void setCompany( Company company )
    {
        this.company = company;
    }

    /** Die (erste) Person des Kontakts oder null. */
    public Person getPerson()
    {
        if( (this.person == null) && (this.id > 0) )
            this.person = Person.findFirstByContact( this.id );

        return this.person;
    }

    public void setPerson( Person person )
    {
        this.person = person;
    }

    /** Alle Personen (bei Firmen die Ansprechpartner) des Kontakts. */
    public ArrayList getPersons()
    {
        // Nothing is cached here, so each call runs a new query. An unsaved contact gets an empty
        // list.
        return (this.id > 0) ? Person.findByContact( this.id ) : new ArrayList();
    }

    /** Namen der Gruppen, denen der Kontakt angehört, einer je Zeile. */
    public String getGroupNames()
    {
        StringBuilder s = new StringBuilder();

        // A newline goes before every group name except the first. ContactGroup.toString returns
        // the name.
        for( Iterator i = ContactGroup.listByContact( this.id ).iterator(); i.hasNext(); )
            s.append( s.length() > 0 ? "\n" : "" ).append( i.next() );

        return s.toString();
    }

    /** Name des Kontakts: Firmenname bzw. Name der Person, ersatzweise Nickname oder Nummer. */
    public String describe( boolean lastNameFirst, boolean includeSalutation )
    {
        String name = null;

        // A firm without a company row falls through to the person branch.
        if( isFirm() && (getCompany() != null) )
            name = getCompany().name;

        else if( getPerson() != null )
            name = getPerson().format( lastNameFirst, includeSalutation );

        // Example: if the name is empty and the nickname is "shop42", the result is "shop42". If
        // the nickname is also empty, the contact number is used.
        if( TString.isEmpty( name ) )
            name = TString.isEmpty( this.nickname ) ? this.number : this.nickname;

        return name;
    }

    /** Erste E-Mail-Adresse (Kommunikationstyp 4) des Kontakts oder null. */
    public String getFirstCommValue()
    {
        ArrayList mails = ContactLink.findByContactAndType( this.id, 4 );

        // Only the first entry of type 4 is returned.
        return mails.isEmpty() ? null : ((ContactLink)mails.get( 0 )).value;
    }

    /** Alle Kommunikationseinträge des Kontakts, einer je Zeile. */
    public String getContactInfo()
    {
        StringBuilder s = new StringBuilder();

        // Each entry's string form goes on its own line, with no trailing newline.
        for( Iterator i = ContactLink.findByContact( this.id ).iterator(); i.hasNext(); )
            s.append( s.length() > 0 ? "\n" : "" ).append( i.next() );

        return s.toString();
    }

    /** Anschrift (ohne Namen) zur Adresse addressId, ersatzweise zur ersten Adresse; leer, wenn es keine gibt. */
    private String formatAddress( int addressId )
    {
        // loadById returns null for ids of zero or below. So getAddress, which passes 0, always
        // falls back to the first address by id.
        ContactAddress address = ContactAddress.loadById( addressId );

        if( address == null )
        {
            ArrayList addresses = ContactAddress.listByContact( this.id );

            // Returns an empty string, not null, so callers can test isEmpty.
            if( addresses.isEmpty() )
                return new String();

            address = (ContactAddress)addresses.get( 0 );
        }

        return address.format( "\n" );
    }

    /** Standardanschrift (erste Adresse) ohne Namen. */
    public String getAddress()
    {
        return formatAddress( 0 );
    }

    /** Empfängertext: Name, bei Firmen ggf. der Ansprechpartner personId (> 0), dann die Anschrift. */
    public String getAddressText( int personId, int addressId )
    {
        // The name is built first-name-first and with salutation, and null becomes "".
        String name = describe( false, true );
        StringBuilder s = new StringBuilder( (name == null) ? "" : name );

        // A contact person is looked up only for firms and only when personId is positive. For
        // person contacts the argument is ignored.
        Person contactPerson = (isFirm() && (personId > 0)) ? Person.findById( personId ) : null;

        if( contactPerson != null )
            s.append( "\n" ).append( contactPerson.getFullName() );

        String address = formatAddress( addressId );

        if( address.isEmpty() == false )
            s.append( "\n" ).append( address );

        // trim removes the leading newline when the name is empty. For example, "" followed by
        // "\nStreet 1" becomes "Street 1".
        return s.toString().trim();
    }

    @Override
    public String toString()
    {
        // Preset text such as a selection entry takes precedence. Otherwise the name is given
        // last-name-first without salutation.
        if( cachedText != null )
            return cachedText;

        return describe( true, false );
    }
}
