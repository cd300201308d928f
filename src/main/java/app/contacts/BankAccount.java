/*
 * Holds one KONTAKT_BANK row. listByContact reads the rows of a contact, or the own accounts for
 * contactId 0, into objects, and save writes an object back through RecordWriter and keeps the id
 * it returns. toString and formatForPrint turn the fields into short labels and print text; they
 * read only the fields and do not touch the database.
 */
package app.contacts;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.ArrayList;

import system.tools.TString;

/** Bankverbindung eines Kontakts (KONTAKT_BANK); ohne Kontakt ist es die eigene Bankverbindung. */
public final class BankAccount
{
    public int bankId;
    public int contactId;

    public String title;
    public String holder;
    public String accountNumber;
    public String bankCode;
    public String bankName;
    public String iban;
    public String bic;

    /** Bankverbindungen eines Kontakts; contactId 0 liefert die eigenen. */
    public static ArrayList<BankAccount> listByContact( int contactId )
    {
        // The own accounts are rows whose id_kontakt is NULL or 0.
        String where = (contactId > 0) ? "id_kontakt=" + contactId : "(id_kontakt IS NULL OR id_kontakt=0)";

        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT * FROM KONTAKT_BANK WHERE " + where + " ORDER BY id" );

        ArrayList<BankAccount> accounts = new ArrayList<>();

        while( db.next2() )
        {
            BankAccount account = new BankAccount();
            account.bankId = db.getIntValue( "id" );
            account.contactId = db.getIntValue( "id_kontakt" );
            account.title = db.getText( "bezeichnung" );
            account.holder = db.getText( "inhaber" );
            account.accountNumber = db.getText( "kontonr" );
            account.bankCode = db.getText( "blz" );
            account.bankName = db.getText( "bank" );
            account.iban = db.getText( "iban" );
            account.bic = db.getText( "bic" );
            accounts.add( account );
        }

        return accounts;
    }

    /** Speichert die Bankverbindung; ohne Kontakt (0) als eigene Bankverbindung. */
    public int save()
    {
        RecordWriter saver = new RecordWriter( this.bankId, "KONTAKT_BANK" );
        saver.set( "id_kontakt", this.contactId, true );
        saver.set( "bezeichnung", this.title );
        saver.set( "inhaber", this.holder );
        saver.set( "kontonr", this.accountNumber );
        saver.set( "blz", this.bankCode );
        saver.set( "bank", this.bankName );
        saver.set( "iban", this.iban );
        saver.set( "bic", this.bic );
        // The id returned by RecordWriter is stored in bankId and also returned to the caller.
        this.bankId = saver.save();

        return this.bankId;
    }

    /** Bezeichnung, ersatzweise Bank bzw. IBAN (für Listen) */
    @Override
    public String toString()
    {
        // Uses the first non-empty value among title, bank name, IBAN and account number.
        for( String s : new String[] { this.title, this.bankName, this.iban, this.accountNumber } )
        {
            if( TString.isEmpty( s ) == false )
                return s;
        }

        return "(ohne Bezeichnung)";
    }

    /** Bankverbindung für den Ausdruck: Inhaber, Bank, IBAN und BIC (ohne IBAN: Konto und BLZ), getrennt durch separator. */
    public String formatForPrint( String separator )
    {
        StringBuilder s = new StringBuilder();

        append( s, separator, "Kontoinhaber: ", this.holder );
        append( s, separator, null, this.bankName );

        // With an IBAN, the text gives IBAN and BIC; without one, it gives account number and bank
        // code.
        if( TString.isEmpty( this.iban ) )
        {
            append( s, separator, "Konto: ", this.accountNumber );
            append( s, separator, "BLZ: ", this.bankCode );
        }
        else
        {
            append( s, separator, "IBAN: ", this.iban );
            append( s, separator, "BIC: ", this.bic );
        }

        return s.toString();
    }

    private static void append( StringBuilder s, String separator, String label, String value )
    {
        if( TString.isEmpty( value ) )
            return;

        // Empty values are skipped and the separator goes only between parts, so holder "A" and
        // IBAN "X" with ", " give "Kontoinhaber: A, IBAN: X".
        s.append( (s.length() > 0) ? separator : "" ).append( (label == null) ? "" : label ).append( value.trim() );
    }
}
