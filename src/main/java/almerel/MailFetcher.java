/*
 * Starts mail retrieval for every account of the current user and supplies the parsing helpers
 * AlmeRelTask uses to turn JavaMail content into a MailMessage. fetchAllAccounts checks each
 * account's POP3 settings and, for a complete account, creates a Session, a ProgressDialog and an
 * AlmeRelTask bound to that dialog. Messages from these checks and from the background tasks go
 * into one static log, which callers read with hasMessages and drainMessages.
 */
package almerel;

import Control.Main;

import Tools.dialogs.ProgressDialog;

import Tools.data.archive.FileStore;

import lombok.SneakyThrows;

import mail.Attachment;
import mail.MailAccount;
import mail.MailMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;

public final class MailFetcher 
{
    /**
     * Written by the account checks and by background tasks; entries stay until drainMessages
     * empties the list.
     */
    private static ArrayList messageLog = new ArrayList();
    
    public static void addMessage( String msg )
    {
        messageLog.add( msg );
    }
    
    public static boolean hasMessages()
    {
        if( messageLog.size() > 0 )
            return true;
        
        return false;
    }
    
    /**
     * Joins all entries, each followed by a newline, and then empties the log; with no entries it
     * returns an empty string.
     */
    public static String drainMessages( boolean clear )
    {
        String all = new String();
        
        Iterator iter = messageLog.iterator();
        
        while( iter.hasNext() )
        {
            String msg = (String)iter.next();
            all += msg + "\n";
        }
        
        messageLog.clear();
        
        return all;
    }
    
    public static void fetchAllAccounts()
    {
        ArrayList accounts = MailAccount.loadForCurrentUser();
        
        if( (accounts == null) || accounts.isEmpty() )
        {
            addMessage( "Keine Mail-Konten gefunden." );
            return;
        }
        
        Iterator iter = accounts.iterator();
        
        while( iter.hasNext() )
        {
            MailAccount account = (MailAccount)iter.next();
            
            if( account == null )
                continue;
            
            // All three checks run even after one fails, so an account missing several settings
            // produces one log entry per missing field.
            boolean failed = false;
            
            if( (account.popServer == null) || account.popServer.isEmpty() )
            {
                addMessage( "Kein POP3-Server angegeben f" + (char)252 + "r Mailkonto " + account.toString() );
                failed = true;
            }

            if( (account.popUser == null) || account.popUser.isEmpty() )
            {
                addMessage( "Kein Pop3-Benutzername angegeben f" + (char)252 + "r Mailkonto " + account.toString() );
                failed = true;
            }

            if( (account.popPassword == null) || account.popPassword.isEmpty() )
            {
                addMessage( "Kein Pop3-Passwort angegeben f" + (char)252 + "r Mailkonto " + account.toString() );
                failed = true;
            }
            
            if( failed == false )
            {
                // The properties are empty, so the session uses JavaMail defaults; debug output is
                // on only when Main.isEmbedded returns false.
                Properties props = new Properties();
                
                Session session = Session.getInstance( props );
                session.setDebug( !Main.isEmbedded() );
                
                // Each valid account gets its own dialog and task; the task is handed to the
                // dialog before the dialog is made visible.
                ProgressDialog progress = new ProgressDialog();
                AlmeRelTask task = new AlmeRelTask( progress, account, session );
                progress.setWorker( task );
                progress.setVisible( true );
            }
        }
    }
    
    static void appendText( MailMessage mail, Object content )
    {
        String textPart = (String)content;
        
        // A null body becomes an empty string first, so text parts are appended in arrival order;
        // for example, the plain and HTML alternatives of one message both end up concatenated.
        if( mail.body == null )
            mail.body = new String();
        
        mail.body += textPart;
    }
    
    static void appendMultipart( MailMessage mail, Object content ) throws MessagingException, IOException
    {
        javax.mail.Multipart mp = (javax.mail.Multipart)content;
        int pieces = mp.getCount();

        // Parts are handled in order and nested multiparts recursively, so text from every level
        // is appended in the sequence it appears.
        for( int i=0; i<pieces; i++ )
        {
            javax.mail.BodyPart piece = mp.getBodyPart( i );

            Object partContent = piece.getContent();

            if( partContent instanceof String )
                appendText( mail, partContent );
            
            else if( partContent instanceof javax.mail.Multipart )
                appendMultipart( mail, partContent );

            else if( partContent instanceof java.io.InputStream )
                saveAttachment( mail, partContent, piece.getFileName(), piece.getSize() );
        }
    }
    
    @SneakyThrows
    static void saveAttachment( MailMessage mail, Object content, String filename, int size )
    {
        java.io.InputStream is = (java.io.InputStream)content;

        // The attachment is stored under the mail's id, so a mail not yet saved (id 0 or below) is
        // saved first to obtain one.
        if( mail.mailId <= 0 )
            mail.save();

        Attachment amail = new Attachment();
        amail.messageId = mail.mailId;
        amail.fileName = filename;

        FileStore.store( is, size, filename, "eMailAnhang", amail.messageId, null );
         
        is.close();
    }
}
