/*
 * Downloads the messages of one POP3 account on a background SwingWorker thread and stores each
 * message not seen before as a MailMessage, reporting progress to a ProgressDialog. Each message's
 * UID is looked up in the ML_UID table, and only messages without a row are parsed into date,
 * subject, sender, recipient list, body and attachments through the static helpers of MailFetcher.
 * After a message is saved, its UID is recorded in ML_UID when the account leaves mail on the
 * server; otherwise the message is flagged for deletion, which takes effect when the folder is
 * closed with expunge. Connection and protocol errors go into MailFetcher's shared message log
 * instead of being shown directly.
 */
package almerel;

import Control.Main;

import Control.database.QueryResult;

import Tools.dialogs.ProgressDialog;

import com.sun.mail.pop3.POP3Folder;

import mail.MailAccount;
import mail.MailMessage;
import mail.MailingList;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

import javax.swing.SwingWorker;

import system.tools.TDatabase;

/**
 * Holds the dialog, account and session fixed at construction; one instance performs one fetch,
 * since a SwingWorker runs doInBackground only once.
 */
final class AlmeRelTask extends SwingWorker<Void, String>
{
    private ProgressDialog dialog;
    private MailAccount account;
    private Session session;
    
    AlmeRelTask( ProgressDialog dialog, MailAccount account, Session session )
    {
        this.dialog = dialog;
        this.account = account;
        this.session = session;
    }
    
    @Override
    protected Void doInBackground()
    {
        try
        {
            this.dialog.reset();
            this.dialog.setStatus( "Verbindung aufbauen zu " + this.account.popServer + " ..." );
            
            String prot = "pop3";
            
            // The protocol is chosen from the port number alone: any port above 110 uses the SSL
            // store "pop3s", so 995 gives pop3s while 110 or lower gives plain "pop3".
            if( account.popPort > 110 )
                prot = "pop3s";
            
            Store store = session.getStore( prot );
            
            store.connect( this.account.popServer, this.account.popPort, this.account.popUser, this.account.popPassword );
            
            this.dialog.setStatus( "Prüfen auf neue Nachrichten" );

            POP3Folder folder;
            
            // The cast relies on the store being a POP3 store, whose folder offers getUID; the
            // JavaMail POP3 provider exposes only INBOX.
            folder = (POP3Folder)store.getFolder( "INBOX" );
            folder.open( Folder.READ_WRITE );
            
            int msgCount = folder.getMessageCount();
            
            this.dialog.reset();
            // The maximum is the total message count, but step is called only for messages not yet
            // recorded, so when earlier messages are skipped the bar stops short of full.
            this.dialog.setMaximum( msgCount );
            this.dialog.setStatus( "Nachrichten abrufen" );
            
            // Loads the UIDs of all messages in one batch request, so the getUID calls in the loop
            // have them ready.
            FetchProfile fp = new FetchProfile();
            fp.add( UIDFolder.FetchProfileItem.UID );
            Message[] messages = folder.getMessages();
            folder.fetch( messages, fp );

            int nr = 0;
            for( int i=0; i<msgCount; i++ )
            {
                // messages[i] and folder.getMessage(i+1) are the same message: the array is
                // zero-based while JavaMail message numbers start at 1.
                String msgUid = folder.getUID( messages[i] );

                QueryResult db = Main.getDatabase();
                db.runStatement( "SELECT * FROM ML_UID WHERE UID='" + TDatabase.escape( msgUid ) + "'" );

                // A missing ML_UID row means the message was not downloaded before; messages
                // already recorded are skipped without touching the dialog.
                if( db.next2() == false )
                {
                    this.dialog.step();
                    
                    Message msg = folder.getMessage( i+1 );
                    
                    try
                    {
                        MailMessage mail = new MailMessage( 1 );
                        mail.accountId = account.accountId;
                        
                        // A missing Date header leaves mail.date null; otherwise the instant is
                        // copied into a Calendar in the default time zone.
                        Date d = msg.getSentDate();
                        
                        if( d == null )
                            mail.date = null;
                        else
                        {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis( d.getTime() );
                            mail.date = c;
                        }
                        
                        mail.subject = msg.getSubject();
                        
                        // Only the first From address is kept, and an absent or empty From leaves
                        // sender unset; the cast assumes Internet addresses.
                        Address[] senders = msg.getFrom();
                        
                        if( senders == null )
                        {
                        }
                        else if( senders.length <= 0 )
                        {
                        }
                        else
                        {
                            InternetAddress mainSender = (InternetAddress)senders[0];
                            mail.sender = mainSender.toUnicodeString();
                        }
                        
                        // getAllRecipients returns To, Cc and Bcc together; they are stored as one
                        // new MailingList, whose listId is read only after save has run.
                        Address[] tos = msg.getAllRecipients();
                        
                        if( tos == null )
                        {
                        }
                        else
                        {
                            MailingList tolist = new MailingList();
                            
                            for( Address to : tos )
                            {
                                InternetAddress itoa = (InternetAddress)to;
                                tolist.addRecipientByAddress( itoa.toUnicodeString() );
                            }
                            
                            tolist.save();
                            mail.toListId = tolist.listId;
                        }
                        
                        try
                        {
                            // Dispatches on the Java type JavaMail returns: a String is body text,
                            // a Multipart is walked recursively, and a raw InputStream becomes an
                            // attachment with no name and size 0. Any other content is ignored.
                            Object content = msg.getContent();

                            if( content instanceof String )
                                MailFetcher.appendText( mail, content );

                            else if( content instanceof javax.mail.Multipart )
                                MailFetcher.appendMultipart( mail, content );

                            else if( content instanceof java.io.InputStream )
                                MailFetcher.saveAttachment( mail, content, null, 0 );
                        }
                        catch( IOException e )
                        {
                            // A content read failure is logged, but the mail is still saved below
                            // with whatever was gathered.
                            MailFetcher.addMessage( "Fehler beim Mail auswerten\n" + e.getMessage() );
                        }
                        
                        mail.save();
                    }
                    catch( Exception e )
                    {
                        // Any other failure skips the rest of this iteration, so the UID is
                        // neither recorded nor the message flagged, and the message is tried again
                        // on the next fetch.
                        System.err.println( "Exception beim Message verarbeiten:\n" + e );
                        continue;
                    }

                    nr++;
                    
                    this.dialog.setStatus( "Nachrichten abrufen (" + nr + " empfangen)" );
                
                    // With leaveOnServer, the UID row prevents a second download; without it, the
                    // DELETED flag removes the message when close(true) expunges the folder.
                    if( account.leaveOnServer )
                    {
                        db = Main.getDatabase();
                        db.runStatement( "INSERT INTO ML_UID (UID) VALUES('" + TDatabase.escape( msgUid ) + "')" );
                    }
                    else
                    {
                        msg.setFlag( Flags.Flag.DELETED, true );
                    }
                }
            }
            
            // close(true) expunges, so the deletion flags set in the loop take effect only if this
            // line is reached.
            folder.close( true );
            store.close();
        }
        catch( MessagingException e )
        {
            // Builds the error text for any JavaMail failure, adding likely causes when the
            // exception text mentions a timeout, then puts it in MailFetcher's log and cancels
            // this worker.
            StringBuilder errMsg = new StringBuilder( "Fehler beim Mail Abrufen von\n" + account.toString() + "\n\nProblem:" );
            
            String s = e.toString();
            System.err.println( s );
            
            if( s.contains( "Connection timed out" ) )
            {
                errMsg.append( "\n\nServer antwortet nicht\n\n" );
                errMsg.append( "Mögliche Ursachen:\n" );
                errMsg.append( "- keine Internetverbindung\n" );
                errMsg.append( "- POP3-Server oder Port falsch" );
            }
            
            errMsg.append( "\n\ngenaue Fehlermeldung:\n" );
            errMsg.append( e.toString() );
            

            MailFetcher.addMessage( errMsg.toString() );

            this.cancel( true );
        }
        
        return null;
    }
}
