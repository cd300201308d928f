/*
 * Runs the calendar module's mail fetch against a GreenMail server with SMTP and POP3S on dynamic
 * ports. The test sends two messages, stores an account row pointing at the POP3S port, clicks
 * "Mails abrufen" and checks the stored mails, UIDs and attachment. A second fetch must add
 * nothing. After the keep-on-server flag is cleared, one new message is fetched and removed from
 * the server.
 */
package almerel;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import Control.Main;
import Control.database.QueryResult;
import app.dates.ui.DateDialog;
import app.ui.Launcher;

/** "Mails abrufen" of the calendar module against a local POP3S server (GreenMail): each message is fetched once. */
class MailFetcherTest
{
    /**
     * One server is shared by the class and is stopped only after all tests.
     */
    static GreenMail server = new GreenMail(new com.icegreen.greenmail.util.ServerSetup[] {
        ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3S.dynamicPort() });

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    /**
     * Runs the SQL on the cached database and returns the first column of the first row as text,
     * or null if there is no row; counts therefore compare as strings such as "2".
     */
    static String value(String sql)
    {
        QueryResult rs = Main.getCachedDatabase();
        rs.runStatement(sql);
        return rs.next2() ? rs.getValueAsText(1) : null;
    }

    @Test
    void twoMessagesAreFetchedOnceNotTwice() throws Exception
    {
        // der selbst signierte Schlüssel des Test-Servers gilt als vertrauenswürdig
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // Every check method is empty, so any certificate chain is accepted.
        trustAll.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        // Replaces the JVM-wide default context; it must come before any fetch so the fetcher's
        // POP3S connection uses it.
        SSLContext.setDefault(trustAll);
        server.start();
        // The login "info"/"geheim" matches POP3_NAME and POP3_PASSWORT of the account row
        // inserted below.
        server.setUser("info@example.org", "info", "geheim");
        GreenMailUtil.sendTextEmail("info@example.org", "anna@example.org", "Anfrage", "Guten Tag", server.getSmtp().getServerSetup());
        GreenMailUtil.sendAttachmentEmail("info@example.org", "bert@example.org", "Bestellung", "siehe Anhang", "Menge 3".getBytes(),
            "text/csv", "bestellung.csv", "Bestellung", server.getSmtp().getServerSetup());
        // AUF_SERVER_BELASSEN=1 keeps fetched messages on the server, and POP3_PORT is the dynamic
        // POP3S port.
        prepare("INSERT INTO ML_EINSTELLUNGEN (ID, ID_USER, BEZEICHNUNG, MAILADRESSE, POP3_SERVER, POP3_PORT, POP3_NAME, POP3_PASSWORT, AUF_SERVER_BELASSEN)"
            + " VALUES (900001, 0, 'Info', 'info@example.org', 'localhost', " + server.getPop3s().getPort() + ", 'info', 'geheim', 1)");
        startDemo();
        DateDialog calendar = onEdt(() -> (DateDialog) Launcher.open(DateDialog.class, true));

        // Clicked through invokeLater so the test thread is free to poll while the fetch runs.
        SwingUtilities.invokeLater(() -> button(calendar.getContentPane(), "Mails abrufen").doClick());
        // Polls until both fetched messages have a UID row, which marks the fetch as done.
        waitFor(() -> "2".equals(value("SELECT COUNT(*) FROM ML_UID")));
        // Both messages are stored as TYP 1 for the inserted account 900001.
        assertEquals("2", value("SELECT COUNT(*) FROM ML_MAILS WHERE TYP=1 AND ID_KONTO=900001"));
        assertEquals("anna@example.org", value("SELECT ABSENDER FROM ML_MAILS WHERE BETREFF='Anfrage'"));
        assertEquals("Guten Tag", value("SELECT NACHRICHT FROM ML_MAILS WHERE BETREFF='Anfrage'").trim());
        assertEquals("bestellung.csv", value("SELECT a.DATEINAME FROM FILE_ARCHIVE a JOIN ML_MAILS m ON m.ID=a.ID_ITEM"
            + " WHERE a.KATEGORIE='eMailAnhang' AND m.BETREFF='Bestellung'"));
        mail.Attachment attachment = new mail.Attachment();
        // The archive row of the attachment is written back to a temporary folder under its
        // original file name.
        attachment.recordId = Integer.parseInt(value("SELECT ID FROM FILE_ARCHIVE WHERE KATEGORIE='eMailAnhang'"));
        java.io.File folder = java.nio.file.Files.createTempDirectory("anhang").toFile();
        attachment.storeAt(folder.getPath());
        assertEquals("Menge 3", java.nio.file.Files.readString(new java.io.File(folder, "bestellung.csv").toPath()).trim());

        // zweiter Abruf: die bekannten UIDs werden übersprungen
        MailFetcher.fetchAllAccounts();
        // If messages are pending, they are drained and used as the failure text.
        assertFalse(MailFetcher.hasMessages(), () -> MailFetcher.drainMessages(true));
        assertEquals("2", value("SELECT COUNT(*) FROM ML_MAILS"));

        // ohne "auf dem Server belassen" wird eine neue Nachricht abgerufen und auf dem Server gelöscht
        Main.getCachedDatabase().runStatement("UPDATE ML_EINSTELLUNGEN SET AUF_SERVER_BELASSEN=0");
        GreenMailUtil.sendTextEmail("info@example.org", "carl@example.org", "Termin", "Morgen?", server.getSmtp().getServerSetup());
        MailFetcher.fetchAllAccounts();
        // Only carl's message is new, because the two known UIDs are skipped again: 2 + 1 = 3.
        assertEquals("3", value("SELECT COUNT(*) FROM ML_MAILS WHERE TYP=1"));
        // Three messages were sent, and the third was deleted after fetching, so 2 remain on the
        // server.
        assertEquals(2, server.getReceivedMessages().length);
    }
}
