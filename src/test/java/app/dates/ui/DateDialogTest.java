/*
 * Opens the calendar module once for all tests, which run in a fixed @Order and share the static
 * calendar dialog and the database. Three appointments are seeded with dates relative to the
 * current time, so the reminder rule sees the same offsets on every run. The first test checks the
 * lists, the single due reminder and editing by key and mouse. The second drives the newsletter
 * editor through its menu items, from placeholders to saving and reopening a draft. The third
 * builds a mailing list from free text. The last checks the address rules without any UI.
 */
package app.dates.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Control.Main;
import Tools.dates.DateShifter;
import app.ui.Launcher;
import app.ui.WaitCursor;
import mail.MailAddress;
import mail.MailingList;

/** The calendar module opened directly: its lists, reminders, the newsletter editor and the mailing lists. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DateDialogTest
{
    /**
     * Set once in open and reused by every ordered test; later tests expect the windows the
     * earlier ones left behind to be closed.
     */
    static DateDialog calendar;

    @BeforeAll
    static void open() throws Exception
    {
        // The fair starts tomorrow with a 2-day reminder, so it is due. The anniversary is 100
        // days ahead (five years back plus 100 days) with 3 reminder days, and the single date is
        // 10 days ahead with 1 day, so neither is due. The high IDs avoid collisions with demo
        // data.
        prepare("INSERT INTO DATE_DATEINTERVAL (ID, APPELLATION, STARTDATE, ENDDATE, MEETINGPOINT, REMINDDAYS) VALUES "
                + "(900001, 'Messe', DATEADD(1 DAY TO CURRENT_TIMESTAMP), DATEADD(3 DAY TO CURRENT_TIMESTAMP), 'Halle 2', 2)",
            "INSERT INTO DATE_ANNIVERSARY (ID, APPELLATION, ANNIVERSARYDATE, FIRSTNAME, LASTNAME, REMINDDAYS) VALUES "
                + "(900002, 'Firmenjubiläum', DATEADD(-5 YEAR TO DATEADD(100 DAY TO CURRENT_DATE)), 'Anna', 'Berg', 3)",
            "INSERT INTO DATE_SINGLEDATE (ID, APPELLATION, DATEVALUE, REMINDDAYS) VALUES (900003, 'Steuertermin', DATEADD(10 DAY TO CURRENT_TIMESTAMP), 1)");
        startDemo();
        calendar = onEdt(() -> (DateDialog) Launcher.open(DateDialog.class, true));
    }

    static JTable list(String title)
    {
        // Each list table is identified by a component name equal to its title.
        return find(calendar.getContentPane(), JTable.class, t -> title.equals(t.getName()));
    }

    /**
     * Calls the component's own key listeners directly rather than posting to the event queue, so
     * only listeners registered on that component react. invokeLater keeps the test thread free
     * while a modal form opens.
     */
    static void key(java.awt.Component c, int code)
    {
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        SwingUtilities.invokeLater(() -> { for (java.awt.event.KeyListener l : c.getKeyListeners()) l.keyPressed(e); });
    }

    /** the option pane of a form, whose first text field is named "Bezeichnung" */
    static JOptionPane form()
    {
        // Scans all windows for a showing dialog with a field named "Bezeichnung" and returns its
        // option pane. null keeps the caller's wait going.
        return waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JTextField.class, f -> "Bezeichnung".equals(f.getName())) != null)
                    return find((JDialog) w, JOptionPane.class, p -> true);
            return null;
        });
    }

    @Test
    @Order(1)
    void listsShowTheAppointmentsAndTheDueOneRaisesItsReminder()
    {
        // Column 0 holds the title and column 3 the meeting point.
        assertEquals("Messe", onEdt(() -> list("Zeiträume").getValueAt(0, 0)));
        assertEquals("Halle 2", onEdt(() -> list("Zeiträume").getValueAt(0, 3)));
        assertEquals("Berg", onEdt(() -> list("Jahrestage").getValueAt(0, 3)));
        assertEquals("Steuertermin", onEdt(() -> list("Einzeltermine").getValueAt(0, 0)));
        // All three seeded entries are upcoming, even though only one is due for a reminder.
        assertEquals(3, (int) onEdt(() -> list("Anstehende Termine").getRowCount()));

        // nur die Messe (ab morgen, Erinnerung 2 Tage vorher) ist fällig
        JOptionPane reminder = optionPane("Messe");
        // The reminder message includes the meeting point, not only the title.
        assertTrue(String.valueOf(reminder.getMessage()).contains("Halle 2"));
        onEdt(() -> { SwingUtilities.getWindowAncestor(reminder).dispose(); return null; });
        // The single date is 10 days away with a 1-day reminder, so no window may mention it.
        assertNull(onEdt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && find(w, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("Steuertermin")) != null) return w;
            return null;
        }));

        // Eingabetaste öffnet den Jahrestag; umbenannt steht er so in der Liste
        JTable anniversaries = list("Jahrestage");
        onEdt(() -> { anniversaries.setRowSelectionInterval(0, 0); return null; });
        // Enter on the selected row opens its edit form.
        key(anniversaries, KeyEvent.VK_ENTER);
        JOptionPane form = form();
        onEdt(() -> {
            find(form, JTextField.class, f -> "Bezeichnung".equals(f.getName())).setText("Gründung");
            form.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // The list reloads after OK, so the new title appears in row 0.
        waitFor(() -> "Gründung".equals(anniversaries.getValueAt(0, 0)));

        // Doppelklick auf einen anstehenden Termin öffnet dessen Eintrag
        JTable upcoming = list("Anstehende Termine");
        // The y coordinate is row 0's top plus 2, so the double-click lands inside the first row
        // whatever the row height is.
        SwingUtilities.invokeLater(() -> upcoming.dispatchEvent(new MouseEvent(upcoming, MouseEvent.MOUSE_CLICKED, 0, 0,
            5, upcoming.getCellRect(0, 0, true).y + 2, 2, false)));
        JOptionPane entry = form();
        // The first upcoming row is expected to open the fair's entry. CANCEL then closes the form
        // without saving.
        assertEquals("Messe", onEdt(() -> find(entry, JTextField.class, f -> "Bezeichnung".equals(f.getName())).getText()));
        onEdt(() -> { entry.setValue(JOptionPane.CANCEL_OPTION); return null; });
    }

    static JMenuItem menu(MainWindow editor, String text)
    {
        // Searches the top-level menus in order and returns the first item with exactly this text,
        // or null.
        return onEdt(() -> {
            for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++)
            {
                JMenuItem item = find(editor.getJMenuBar().getMenu(i), JMenuItem.class, m -> text.equals(m.getText()));
                if (item != null) return item;
            }
            return null;
        });
    }

    static void click(MainWindow editor, String text)
    {
        JMenuItem item = menu(editor, text);
        // Clicked later on the event thread because several items open modal dialogs.
        SwingUtilities.invokeLater(item::doClick);
    }

    @Test
    @Order(2)
    void newsletterEditorMenuActions() throws Exception
    {
        onEdt(() -> { button(calendar.getContentPane(), "Newsletter-Editor").doClick(); return null; });
        // The editor opens as an internal frame on the main window's desktop pane, not as a window
        // of its own.
        JDesktopPane desktop = onEdt(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        MainWindow editor = waitFor(() -> find(desktop, MainWindow.class, MainWindow::isVisible));

        onEdt(() -> {
            editor.subjectField.setText("Herbst");
            // The key handlers are called directly with synthetic events: the subject updates the
            // title, and the recipient field is parsed on Enter. Of its three entries one is not
            // an address, which leaves 2 recipients.
            editor.field1400_keyReleased(new KeyEvent(editor.subjectField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'n'));
            editor.editor.setText("Hallo ");
            // Caret 6 sits right after "Hallo ", and tree node 0/1 is the placeholder inserted
            // there.
            editor.editor.setCaretPosition(6);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) editor.fields.getModel().getRoot();
            editor.fields.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0).getChildAt(1)).getPath()));
            editor.recipientsField.setText("erika@example.org, keine-adresse, max@example.org");
            editor.field1600_keyReleased(new KeyEvent(editor.recipientsField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals("Newsletter: Herbst", editor.getTitle());
        assertEquals(2, editor.recipients.getRecipientCount());

        // The placeholder goes in at the caret, then "Datum" adds today's date in display format
        // after it. The expected text uses DateShifter.format for the same day.
        click(editor, "Platzhalter einfügen");
        click(editor, "Datum");
        String today = DateShifter.format(java.util.Calendar.getInstance());
        waitFor(() -> ("Hallo {E-Mail}" + today).equals(editor.editor.getText()));
        // Characters 6 to 14 are exactly "{E-Mail}" (8 characters), which the condition item wraps
        // in WENN/ENDE tags.
        onEdt(() -> { editor.editor.select(6, 14); return null; });
        click(editor, "Bedingung einfügen");
        waitFor(() -> ("Hallo {WENN E-Mail}{E-Mail}{ENDE}" + today).equals(editor.editor.getText()));
        // Selecting 0 to 6 and removing deletes "Hallo ", so the text then starts with the
        // condition.
        onEdt(() -> { editor.editor.select(0, 6); return null; });
        click(editor, "Entfernen");
        waitFor(() -> editor.editor.getText().startsWith("{WENN"));

        click(editor, "Vorschau");
        JOptionPane preview = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && find(w, JTextArea.class, a -> "Vorschau".equals(a.getName())) != null) return find(w, JOptionPane.class, p -> true);
            return null;
        });
        // The preview fills in the first recipient's address and drops the condition tags, leaving
        // address plus date.
        assertEquals("erika@example.org" + today, onEdt(() -> find(preview, JTextArea.class, a -> true).getText()));
        onEdt(() -> { preview.setValue(JOptionPane.OK_OPTION); return null; });

        // Entwurf mit Anhang zweimal speichern: der Anhang wird einmal archiviert
        java.io.File file = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("Flyer", ".txt"), "Flyer").toFile();
        click(editor, "Anhang hinzufügen...");
        javax.swing.JFileChooser chooser = waitFor(() -> { JDialog d = showing(JDialog.class); return d == null ? null : find(d, javax.swing.JFileChooser.class, x -> true); });
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
        waitFor(() -> editor.attachments.getModel().getSize() == 1);

        // Entwurf speichern, leeren und wieder öffnen
        click(editor, "Entwurf speichern");
        waitFor(() -> count("SELECT COUNT(*) FROM ML_MAILS WHERE TYP=2 AND BETREFF='Herbst'") == 1);
        click(editor, "Entwurf speichern");
        // The count goes through onEdt, so it comes after the second save already queued on the
        // event thread.
        assertEquals(1, onEdt(() -> count("SELECT COUNT(*) FROM FILE_ARCHIVE WHERE KATEGORIE='eMailAnhang'")));
        click(editor, "Neue Nachricht");
        waitFor(() -> editor.editor.getText().isEmpty() && editor.subjectField.getText().isEmpty());
        click(editor, "Entwurf öffnen...");
        JOptionPane choice = optionPane("Entwurf:");
        // The first entry offered in the draft choice is accepted, which reloads the subject, the
        // body and both recipients.
        onEdt(() -> { choice.setInputValue(choice.getInitialSelectionValue()); choice.setValue(JOptionPane.OK_OPTION); return null; });
        waitFor(() -> "Herbst".equals(editor.subjectField.getText()) && editor.editor.getText().startsWith("{WENN"));
        assertEquals(2, editor.recipients.getRecipientCount());

        click(editor, "Schließen");
        waitFor(() -> !editor.isVisible());
    }

    static int count(String sql)
    {
        // Uses the cached database object and returns -1 when the query gives no row.
        Control.database.QueryResult rs = Main.getCachedDatabase();
        rs.runStatement(sql);
        return rs.next2() ? rs.getIntValue(1) : -1;
    }

    @Test
    @Order(3)
    void mailingListFromTextKeepsValidAddressesOnly()
    {
        MailingList customers = new MailingList();
        customers.name = "Kunden";
        // Saved before the dialog opens, so it is the single list the size-1 filter below picks.
        customers.save();
        onEdt(() -> { button(calendar.getContentPane(), "Mailinglisten").doClick(); return null; });
        MailingListDialog dialog = waitFor(() -> showing(MailingListDialog.class));
        JList lists = onEdt(() -> find(dialog.getContentPane(), JList.class, l -> l.getModel().getSize() == 1));
        onEdt(() -> { lists.setSelectedIndex(0); return null; });
        SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Adressen aus Text").doClick());
        // The text input is the showing dialog with a text area other than the mailing list dialog
        // itself.
        JOptionPane input = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w != dialog && w instanceof JDialog && find((JDialog) w, JTextArea.class, a -> true) != null)
                    return find((JDialog) w, JOptionPane.class, p -> true);
            return null;
        });
        onEdt(() -> {
            // Five entries: two are not valid addresses and one repeats an earlier one, so two
            // addresses remain in their first-seen order.
            find(input, JTextArea.class, a -> true).setText("anna@example.org, kein-at.de\nbert@example.org, x@y, anna@example.org");
            input.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        waitFor(() -> "Kunden (2 Adressen)".equals(String.valueOf(lists.getSelectedValue())));
        MailingList saved = MailingList.findById(customers.listId);
        assertEquals("anna@example.org, bert@example.org", saved.summarizeRecipients(5));

        // aus einer anderen Liste übernommen; unbenannte, unbenutzte Listen räumt "Aufräumen" weg
        MailingList copy = new MailingList();
        // The unnamed copy gets its own listId and both recipients.
        copy.copyRecipientsFrom(saved);
        assertEquals(2, MailingList.findById(copy.listId).getRecipientCount());
        // "Aufräumen" removes the unnamed, unused copy but keeps the named list.
        onEdt(() -> { button(dialog.getContentPane(), "Aufräumen").doClick(); dialog.dispose(); return null; });
        assertNull(MailingList.findById(copy.listId));
        assertNotNull(MailingList.findById(customers.listId));
    }

    @Test
    @Order(4)
    void addressRules()
    {
        assertTrue(MailAddress.isValidAddress("a.b@example.org"));
        // Rejected: empty, embedded space, double @, no dot in the domain, trailing dot, leading
        // dot, and a hyphen just before @.
        for (String bad : new String[] { "", "a b@example.org", "a@@example.org", "a@example", "a@example.", ".a@example.org", "a-@example.org" })
            assertFalse(MailAddress.isValidAddress(bad), bad);
        MailingList list = new MailingList();
        assertTrue(list.addRecipientByAddress("a@example.org"));
        // Duplicates are found ignoring case, so the upper-case form of an address already added
        // is refused.
        assertFalse(list.addRecipientByAddress("A@EXAMPLE.ORG"));
    }
}
