/*
 * Maps a contact's company data between KONTAKT_FIRMA rows and Company objects. findByContact
 * reads the lowest-id row for a contact id, and save writes the fields back and keeps the id that
 * the writer returns.
 */
package app.contacts;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

/** Firmendaten eines Kontakts vom Typ Firma (KONTAKT_FIRMA). */
public final class Company
{
    public int id;
    public int contactId;

    public String name;
    public String industry;
    public String registerNumber;

    public static Company findByContact( int contactId )
    {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT * FROM KONTAKT_FIRMA WHERE id_kontakt=" + contactId + " ORDER BY id" );

        // Returns null when the contact has no row. When there are several rows, only the first
        // one by id is read.
        if( db.next2() == false )
            return null;

        Company company = new Company();
        company.id = db.getIntValue( "id" );
        company.contactId = db.getIntValue( "id_kontakt" );
        company.name = db.getText( "name" );
        company.industry = db.getText( "branche" );
        company.registerNumber = db.getText( "hrn" );

        return company;
    }

    public int save()
    {
        RecordWriter saver = new RecordWriter( this.id, "KONTAKT_FIRMA" );
        saver.set( "id_kontakt", this.contactId, true );
        saver.set( "name", this.name );
        saver.set( "branche", this.industry );
        saver.set( "hrn", this.registerNumber );
        // The returned id is stored, so later calls to save pass this id to the writer again.
        this.id = saver.save();

        return this.id;
    }
}
