/*
 * Maps KONTAKT_ADRESSE rows to ContactAddress objects. loadById and listByContact share the
 * private query method, and save writes all fields back and keeps the returned id. The helper
 * methods work only on the loaded fields. splitStreet separates the house number from the street,
 * countryCode turns the country name into a code, and format joins the parts that are not empty.
 */
package app.contacts;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import system.status.Status;
import system.tools.TCountries;
import system.tools.TString;

/** Anschrift eines Kontakts (KONTAKT_ADRESSE); die erste Adresse eines Kontakts ist seine Standardadresse. */
public final class ContactAddress
{
    /** Straße, dann Hausnummer wie "12", "12a", "12-14" oder "3 / 5b" am Ende */
    private static final Pattern STREET_NUMBER = Pattern.compile( "^(.*?)\\s*(\\d+\\s*[a-zA-Z]?(\\s*[-/]\\s*\\d+\\s*[a-zA-Z]?)?)$" );

    /**
     * Set from the "id" column and replaced by the value that save returns.
     */
    public int addressId;
    public int contactId;

    public String suffix;
    public String street;
    public String zip;
    public String city;
    public String region;
    public String country;
    /** Bezeichnung der Adresse (z.B. "Rechnungsanschrift") */
    public String label;
    /** Koordinaten (Grad), z.B. aus der PLZ-Suche; null = unbekannt */
    public BigDecimal longitude;
    public BigDecimal latitude;

    public static ContactAddress loadById( int id )
    {
        // Ids of zero or below return null without running a query. Contact.formatAddress relies
        // on this to fall back to the first address.
        if( id <= 0 )
            return null;

        ArrayList addresses = query( "SELECT * FROM KONTAKT_ADRESSE WHERE id=" + id );
        return addresses.isEmpty() ? null : (ContactAddress)addresses.get( 0 );
    }

    public static ArrayList<ContactAddress> listByContact( int contactId )
    {
        // Sorted by id, so the first element is the standard address.
        return query( "SELECT * FROM KONTAKT_ADRESSE WHERE id_kontakt=" + contactId + " ORDER BY id" );
    }

    private static ArrayList query( String sql )
    {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( sql );

        ArrayList addresses = new ArrayList();

        while( db.next2() )
        {
            ContactAddress address = new ContactAddress();
            address.addressId = db.getIntValue( "id" );
            address.contactId = db.getIntValue( "id_kontakt" );
            address.suffix = db.getText( "zusatz" );
            address.street = db.getText( "strasse" );
            address.zip = db.getText( "plz" );
            address.city = db.getText( "ort" );
            address.region = db.getText( "region" );
            address.country = db.getText( "land" );
            address.label = db.getText( "bezeichnung" );
            address.longitude = db.getBigDecimal( "laengengrad" );
            address.latitude = db.getBigDecimal( "breitengrad" );

            addresses.add( address );
        }

        return addresses;
    }

    public int save()
    {
        RecordWriter saver = new RecordWriter( this.addressId, "KONTAKT_ADRESSE" );
        saver.set( "id_kontakt", this.contactId, true );
        saver.set( "zusatz", this.suffix );
        saver.set( "strasse", this.street );
        saver.set( "plz", this.zip );
        saver.set( "ort", this.city );
        saver.set( "region", this.region );
        saver.set( "land", this.country );
        saver.set( "bezeichnung", this.label );
        // Coordinates are written as BigDecimal values and may be null.
        saver.set( "laengengrad", this.longitude );
        saver.set( "breitengrad", this.latitude );
        this.addressId = saver.save();

        return this.addressId;
    }

    /** Teilt die Straße in { Straße, Hausnummer }; ohne erkennbare Hausnummer ist der zweite Teil leer. */
    public String[] splitStreet()
    {
        // A null street is treated as empty so that the matcher always gets a string.
        String s = (this.street == null) ? "" : this.street.trim();
        Matcher m = STREET_NUMBER.matcher( s );

        // Group 1 must not be empty, so a bare "12" stays whole in the first part. Spaces are
        // removed from the number: "Hauptstraße 12 a" becomes { "Hauptstraße", "12a" }, and "Am
        // Ring 3 / 5b" gives "3/5b".
        if( m.matches() && (m.group( 1 ).isEmpty() == false) )
            return new String[] { m.group( 1 ).trim(), m.group( 2 ).replaceAll( "\\s+", "" ) };

        return new String[] { s, "" };
    }

    public boolean isBlank()
    {
        // Only street, zip and city count. Suffix, region and country are ignored.
        return TString.isEmpty( this.street ) && TString.isEmpty( this.zip ) && TString.isEmpty( this.city );
    }

    /** ISO-Ländercode (2 Zeichen); ohne Angabe eines Landes ist es eine Inlandsadresse ("DE"). */
    public String countryCode()
    {
        if( TString.isEmpty( this.country ) )
            return "DE";

        // Any other name is trimmed and looked up through TCountries with a new Status.
        return TCountries.getCodeByCountryName( this.country.trim(), new Status() );
    }

    /** Zusatz, Straße, PLZ Ort, Region und Land, getrennt durch separator, ohne separator zeilenweise (leere Teile entfallen). */
    public String format( String separator )
    {
        // A null separator falls back to a newline.
        if( separator == null )
            separator = "\n";
        StringBuilder s = new StringBuilder();
        // Zip and city are combined by TString.concat with a space and form one part.
        String zipCity = TString.concat( this.zip, " ", this.city, null );

        for( String part : new String[] { this.suffix, this.street, zipCity, this.region, this.country } )
        {
            // Empty parts are skipped. The separator goes before every part except the first, and
            // each part is trimmed.
            if( TString.isEmpty( part ) == false )
                s.append( (s.length() > 0) ? separator : "" ).append( part.trim() );
        }

        return s.toString();
    }

    /** Die Anschrift in einer Zeile (z.B. für Adresslisten in Druckvorlagen) */
    @Override
    public String toString()
    {
        return format( ", " );
    }
}
