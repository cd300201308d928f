/*
 * Tests backup and restore across two JVMs. The test method inserts article 1001 and runs main in
 * a new JVM, which starts the demo, backs up to the user's home folder, renames the article and
 * reads the backup in again. The test requires exit code 0, which main itself never returns: the
 * program has to end the JVM while main sleeps. Back in the test JVM a new start must show the old
 * name, then a write error, the missing auto-backup folder and a due daily auto-backup are
 * checked.
 */
package app.ui.backup;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

import app.ui.WaitCursor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Backup erstellen, Daten ändern, Backup einlesen und neu starten: die alten Daten sind wieder da. */
class BackupJobTest
{
    /**
     * Reads the name of the article inserted by prepare in the test method.
     */
    static final String ARTICLE = "SELECT BEZEICHNUNG FROM R_ARTIKEL WHERE ID=1001";

    /** Erster Programmlauf (eigene JVM): sichern, ändern, das Backup einlesen (das Programm beendet sich zum Neustart) */
    public static void main(String[] args)
    {
        try
        {
            startDemo();
            BackupSettingsPanel panel = openBackup();
            File backup = new File(System.getProperty("user.home"), "Backup.ssb");
            choose(panel, "Backup erstellen", backup);
            answer("Die Datenbank wurde gesichert");
            // The backup file must exist and have content before the data are changed.
            assertTrue(backup.length() > 0);

            // auf dem EDT: die Fenster nutzen dieselbe (zustandsbehaftete) Datenbank-Abfrage
            onEdt(() -> { Main.getCachedDatabase().runStatement("UPDATE R_ARTIKEL SET BEZEICHNUNG='Neuer Artikel' WHERE ID=1001"); return null; });
            assertEquals("Neuer Artikel", onEdt(() -> read(ARTICLE)));

            choose(panel, "Backup einlesen", backup);
            JOptionPane confirm = optionPane("Backup-Datei einlesen.");
            onEdt(() -> { confirm.setValue(JOptionPane.YES_OPTION); return null; });
            // Gives the program time to end the JVM for its restart; if it has not done so when
            // the wait ends, exit code 1 fails the test.
            Thread.sleep(60000);
        }
        catch (Throwable t)
        {
            // Any failure is printed and ends with exit code 1, which the parent test rejects.
            t.printStackTrace();
        }
        System.exit(1);
    }

    static BackupSettingsPanel openBackup()
    {
        onEdt(() -> { button(WaitCursor.getMainFrame().getJMenuBar(), "Datensicherung (Backup)").doClick(); return null; });
        JDesktopPane desktop = onEdt(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        // Polled until the menu click has put a visible panel on the desktop pane.
        return waitFor(() -> find(desktop, BackupSettingsPanel.class, p -> p.isVisible()));
    }

    /** Klickt den Knopf und wählt im Dateidialog die Datei */
    static void choose(BackupSettingsPanel panel, String buttonText, File file)
    {
        // The button opens a modal file chooser, so it is clicked through invokeLater and the
        // chooser is driven from the test thread.
        SwingUtilities.invokeLater(() -> button(panel.getContentPane(), buttonText).doClick());
        // Returns null until a showing dialog contains a JFileChooser.
        JFileChooser chooser = waitFor(() -> {
            JDialog d = showing(JDialog.class);
            return d == null ? null : find(d, JFileChooser.class, c -> true);
        });
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
    }

    static void answer(String message)
    {
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
    }

    /**
     * Uses the shared cached query object, so each call replaces its current statement; returns
     * null when the query finds no row.
     */
    static String read(String sql)
    {
        QueryResult q = Main.getCachedDatabase();
        q.setSqlAndExecute(sql);
        return q.next2() ? q.getText("BEZEICHNUNG") : null;
    }

    @Test
    void backupRestoreRestartShowsOldData() throws Exception
    {
        prepare("INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, ARTIKELNR) VALUES (1001, 'Alter Artikel', 'A-1')");
        assertEquals(0, runInNewJvm(BackupJobTest.class));

        // der Neustart tauscht das eingelesene Backup ein, die bisherige Datenbank bleibt als .old liegen
        startDemo();
        assertEquals("Alter Artikel", onEdt(() -> read(ARTICLE)));
        // The previous database file is kept with the suffix .old, and no .bck file may be left
        // behind.
        assertTrue(new File(AppConfig.getDbFilePath() + ".old").isFile());
        assertFalse(new File(AppConfig.getDbFilePath() + ".bck").exists());

        // ein Ordner ohne Schreibrecht: die Fehlermeldung des Programms
        BackupSettingsPanel panel = openBackup();
        // /proc cannot take a new file, so creating the backup there must fail with the program's
        // message.
        choose(panel, "Backup erstellen", new File("/proc/Backup.ssb"));
        answer("Fehler beim Erstellen des Backups");

        // automatisches Backup: ohne Ziel-Ordner eine Fehlermeldung; mit Ordner und "täglich" gespeichert und beim Aufruf angelegt
        BackupSettingsPanel.targetFolder = null;
        SwingUtilities.invokeLater(() -> panel.applyButton.doClick());
        answer("Kein Ziel-Ordner für das automatische Backup gewählt.");
        Path folder = Files.createTempDirectory("autobackup");
        onEdt(() -> {
            BackupSettingsPanel.targetFolder = folder.toString();
            // Index 1 is the daily setting, stored as AutoBackupAlleXTage = 1.
            panel.frequencyComboBox.setSelectedIndex(1);
            panel.applyButton.doClick();
            return null;
        });
        assertEquals("1", Settings.getStringOrDefault("AutoBackupAlleXTage", true));
        assertEquals(folder.toString(), Settings.getStringOrDefault("AutoBackupOrdner", true));
        // A last run far in the past makes the backup due at once.
        Settings.saveValue("AutoBackupLetzterTermin", "2020-01-01");
        SwingUtilities.invokeLater(BackupSettingsPanel::runAutoBackupIfDue);
        // Done once exactly one file exists in the folder and no backup is due any longer.
        waitFor(() -> folder.toFile().list().length == 1 && !BackupSettingsPanel.isBackupDue());
        assertTrue(folder.toFile().list()[0].startsWith("AutoBackup "));
    }
}
