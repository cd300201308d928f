/*
 * Shows the calendar module as four read-only tables in tabs: date intervals, anniversaries and
 * single dates read from the DATE_VIEW_* views, plus upcoming reminders from AppActions. reload
 * fills every table together with the keys list, whose per-table lists stay index-parallel to the
 * table rows, so row n of table t maps to keys.get(t).get(n). Key and mouse handling leads through
 * openRow into editEntry, which edits one row of the matching DATE_* table in a form dialog, saves
 * it and reloads. Slot 0 of lists and keys stays unused, so indices 1 to 3 match TABLES and index
 * 4 is the upcoming list.
 */
package app.dates.ui;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.dates.DateShifter;

import app.actions.AppActions;
import app.appointment.Appointment;
import app.ui.Launcher;
import app.ui.ModulePanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import system.tools.TString;

/**
 * Kalender des Programms "Newsletter & Kontakte": Ergebnislisten der Zeiträume, Jahrestage und Einzeltermine
 * sowie der anstehenden Termine; Doppelklick oder Eingabetaste öffnet einen Eintrag, Entf löscht ihn.
 */
public class DateDialog extends ModulePanel
{
    /** Tabellen der Termin-Arten 1 (Zeitraum), 2 (Jahrestag), 3 (Einzeltermin) */
    private static final String[] TABLES = { null, "DATE_DATEINTERVAL", "DATE_ANNIVERSARY", "DATE_SINGLEDATE" };

    /**
     * Tabs are added in list order 1 to 4, so tab index i shows lists[i + 1]; resultsStateChanged
     * relies on this offset.
     */
    private final JTabbedPane results = new JTabbedPane();
    /**
     * Slot 0 stays null; reload checks for null before clearing, and typeOf starts its search at
     * 1.
     */
    private final JTable[] lists = new JTable[5];
    /**
     * One key list per table slot, rebuilt by reload: Integer IDs for slots 1 to 3, Appointment
     * objects for slot 4. Each key is added together with its table row in addRow, so positions
     * match the row indices.
     */
    private final List<List<Object>> keys = new ArrayList<>();
    /**
     * reload reads this text on every call, so a typed filter takes effect on Enter and stays
     * active for the reloads after a save or delete.
     */
    private final JTextField searchField = new JTextField(20);
    private final JLabel statusLabel = new JLabel(" ");

    @Override
    protected String getModuleName()
    {
        return "Kalender";
    }

    /**
     * Builds the toolbar and the four tables, wires the adapters and fills the lists; the tables
     * must exist before reload runs, because reload and addRow index into lists.
     */
    @Override
    protected void loadData()
    {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        addButton(bar, "Neuer Zeitraum", () -> editEntry(1, 0));
        addButton(bar, "Neuer Jahrestag", () -> editEntry(2, 0));
        addButton(bar, "Neuer Termin", () -> editEntry(3, 0));
        bar.addSeparator();
        addButton(bar, "Newsletter-Editor", () -> Launcher.open(MainWindow.class, true));
        addButton(bar, "Mailinglisten", () -> new MailingListDialog().setVisible(true));
        addButton(bar, "Mails abrufen", this::fetchMail);
        bar.addSeparator();
        bar.add(new JLabel("Suche: "));
        bar.add(searchField);
        // resultsKeyPressed tells this field apart from the tables by the event source.
        searchField.addKeyListener(new ResultsKeyPressAltAdapter(this));

        addList(1, "Zeiträume", new String[] { "Bezeichnung", "von", "bis", "Ort" });
        addList(2, "Jahrestage", new String[] { "Bezeichnung", "Datum", "Vorname", "Name" });
        addList(3, "Einzeltermine", new String[] { "Bezeichnung", "Datum" });
        addList(4, "Anstehende Termine", new String[] { "Termin", "Beginn", "Erinnerung ab" });
        // Lists 1 to 4 each get their own mouse and key adapter; opening a row needs kind 2 only
        // for lists[4], whose keys are Appointment objects rather than IDs.
        lists[1].addMouseListener(new ResultsDoubleClickAdapter(this));
        lists[2].addMouseListener(new AnniversaryDoubleClickAdapter(this));
        lists[3].addMouseListener(new SingleDateDoubleClickAdapter(this));
        lists[4].addMouseListener(new ResultsDoubleClick2Adapter(this));
        lists[1].addKeyListener(new ResultsKeyPressAdapter(this));
        lists[2].addKeyListener(new AnniversaryKeyPressAdapter(this));
        lists[3].addKeyListener(new SingleDateKeyPressAdapter(this));
        lists[4].addKeyListener(new UpcomingDatesKeyPressAdapter(this));
        results.addChangeListener(new ResultsChangeListener(this));

        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(results, BorderLayout.CENTER);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        reload();
        pack();
        // Reminders start after the first fill; editEntry starts them again after each save.
        AppActions.startReminders();
    }

    private void addButton(JToolBar bar, String text, Runnable action)
    {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        bar.add(button);
    }

    private void addList(int index, String title, String[] columns)
    {
        // Cells are read-only, so a double-click does not start a cell edit and only opens the
        // entry dialog.
        JTable table = new JTable(new DefaultTableModel(columns, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        });
        table.setName(title);
        lists[index] = table;
        results.addTab(title, new JScrollPane(table));
    }

    /** Füllt alle Ergebnislisten neu (gefiltert nach dem Suchtext) */
    public final void reload()
    {
        // Clearing and re-adding all five key lists keeps keys.get(i) aligned with lists[i]; slot
        // 0 also gets an empty list, so a typeOf result of 0 indexes an empty list.
        keys.clear();
        for (int i = 0; i < 5; i++)
        {
            keys.add(new ArrayList<>());
            if (lists[i] != null)
            {
                ((DefaultTableModel) lists[i].getModel()).setRowCount(0);
            }
        }
        // The upper-cased filter is compared with UPPER(APPELLATION), so matching ignores case;
        // the escaped text sits between % wildcards, e.g. "fest" gives LIKE '%FEST%'. An empty
        // filter leaves out the WHERE clause, and the same clause serves all three views.
        String filter = TString.toUpperCase(searchField.getText().trim());
        String where = filter.isEmpty() ? "" : " WHERE UPPER(APPELLATION) LIKE '%" + QueryResult.escape(filter) + "%'";
        QueryResult rs = Main.getCachedDatabase();
        rs.runStatement("SELECT * FROM DATE_VIEW_DATEINTERVAL" + where + " ORDER BY STARTDATE");
        while (rs.next2())
        {
            addRow(1, rs.getIntValue("ID"), rs.getText("APPELLATION"), DateShifter.format(rs.getCalendarTimestamp("STARTDATE")),
                DateShifter.format(rs.getCalendarTimestamp("ENDDATE")), rs.getText("MEETINGPOINT"));
        }
        // Anniversaries sort by month and day only, so the year does not matter: a 3 March entry
        // of any year comes before one on 10 May.
        rs.runStatement("SELECT * FROM DATE_VIEW_ANNIVERSARY" + where + " ORDER BY EXTRACT(MONTH FROM ANNIVERSARYDATE), EXTRACT(DAY FROM ANNIVERSARYDATE)");
        while (rs.next2())
        {
            addRow(2, rs.getIntValue("ID"), rs.getText("APPELLATION"), DateShifter.format(rs.getCalendarDate("ANNIVERSARYDATE")),
                rs.getText("FIRSTCOLUMN"), rs.getText("SECONDCOLUMN"));
        }
        rs.runStatement("SELECT * FROM DATE_VIEW_SINGLEDATE" + where + " ORDER BY STARTDATE");
        while (rs.next2())
        {
            addRow(3, rs.getIntValue("ID"), rs.getText("APPELLATION"), DateShifter.format(rs.getCalendarTimestamp("STARTDATE")));
        }
        // The upcoming list ignores the search text; its key is the Appointment itself, and only
        // the first line of the description is shown.
        for (Appointment a : AppActions.getReminderEntries())
        {
            addRow(4, a, String.valueOf(a.getDescription()).split("\n")[0], DateShifter.format(a.startDate), DateShifter.format(a.reminderDate));
        }
        // Refreshes the status count for the current tab now that the row counts have changed.
        resultsStateChanged();
    }

    /**
     * Every row insertion goes through here, adding key and table row in one step so that their
     * positions stay equal.
     */
    private void addRow(int list, Object key, Object... values)
    {
        keys.get(list).add(key);
        ((DefaultTableModel) lists[list].getModel()).addRow(values);
    }

    /** Anzahl der Einträge der gewählten Liste in der Statuszeile */
    void resultsStateChanged()
    {
        // The tab index is zero-based and lists start at 1, so tab 1 (Jahrestage) maps to
        // lists[2]; with no tab selected getSelectedIndex gives -1, index becomes 0 and the label
        // is left unchanged.
        int index = results.getSelectedIndex() + 1;
        if (index < 1)
        {
            return;
        }
        statusLabel.setText(lists[index].getRowCount() + " Einträge: " + results.getTitleAt(index - 1));
    }

    /** Doppelklick: öffnet den Eintrag der Zeile; bei <code>kind</code> 2 steht in der Zeile ein anstehender Termin */
    void resultsDoubleClicked(MouseEvent e, int kind)
    {
        JTable table = (JTable) e.getSource();
        // rowAtPoint returns -1 below the last row; the clicked row is selected first, because
        // openRow reads the table's selected row, not the click point.
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0)
        {
            table.setRowSelectionInterval(row, row);
            openRow(table, kind);
        }
    }

    /** Eingabetaste öffnet den gewählten Eintrag, Entf löscht ihn; im Suchfeld filtert die Eingabetaste die Listen */
    void resultsKeyPressed(KeyEvent e)
    {
        // Keys other than Enter in the search field do nothing here, so the lists refilter only on
        // Enter.
        if (e.getSource() == searchField)
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                reload();
            }
            return;
        }
        JTable table = (JTable) e.getSource();
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Consuming Enter stops the table's own Enter binding from moving the selection to the
            // next row after the entry is opened.
            e.consume();
            openRow(table, table == lists[4] ? 2 : 0);
        }
        else if (e.getKeyCode() == KeyEvent.VK_DELETE && table != lists[4] && table.getSelectedRow() >= 0)
        {
            // Delete works only in lists 1 to 3: the upcoming list holds Appointment keys and has
            // no TABLES entry. The selected row's key is the ID in the table TABLES[type], and the
            // confirmation quotes the first column, the appellation.
            int type = typeOf(table);
            int id = (Integer) keys.get(type).get(table.getSelectedRow());
            if (AppActions.confirm("Kalender", "Den Eintrag \"" + table.getValueAt(table.getSelectedRow(), 0) + "\" löschen?"))
            {
                Main.getCachedDatabase().runStatement("DELETE FROM " + TABLES[type] + " WHERE ID=" + id);
                reload();
            }
        }
    }

    /**
     * Matches by identity; a table that is not in lists yields 0, whose TABLES entry is null.
     */
    private int typeOf(JTable table)
    {
        for (int i = 1; i < 5; i++)
        {
            if (lists[i] == table)
            {
                return i;
            }
        }
        return 0;
    }

    private void openRow(JTable table, int kind)
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        // For kind 2 the row comes from lists[4], whose key is an Appointment that carries the
        // type (1 to 3) and the ID of the referenced entry; otherwise the table slot is the type
        // and the key is the ID.
        Object key = keys.get(typeOf(table)).get(row);
        if (kind == 2)
        {
            Appointment a = (Appointment) key;
            editEntry(a.type, a.referenceId);
        }
        else
        {
            editEntry(typeOf(table), (Integer) key);
        }
    }

    /** Bearbeitet (id 0: legt an) einen Termin der Art 1 Zeitraum, 2 Jahrestag oder 3 Einzeltermin */
    public final void editEntry(int type, int id)
    {
        // labels and columns are parallel arrays of equal length per type, with REMINDDAYS last;
        // any type other than 1 or 2 gets the single-date form.
        String[] labels = type == 1 ? new String[] { "Bezeichnung", "von", "bis", "Ort", "Erinnern (Tage vorher)" }
            : type == 2 ? new String[] { "Bezeichnung", "Datum", "Vorname", "Name", "Erinnern (Tage vorher)" }
            : new String[] { "Bezeichnung", "Datum", "Erinnern (Tage vorher)" };
        String[] columns = type == 1 ? new String[] { "APPELLATION", "STARTDATE", "ENDDATE", "MEETINGPOINT", "REMINDDAYS" }
            : type == 2 ? new String[] { "APPELLATION", "ANNIVERSARYDATE", "FIRSTNAME", "LASTNAME", "REMINDDAYS" }
            : new String[] { "APPELLATION", "DATEVALUE", "REMINDDAYS" };
        JTextField[] fields = new JTextField[labels.length];
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        QueryResult rs = Main.getCachedDatabase();
        // When no row matches the ID, found is false and every field starts empty.
        rs.runStatement("SELECT * FROM " + TABLES[type] + " WHERE ID=" + id);
        boolean found = rs.next2();
        for (int i = 0; i < labels.length; i++)
        {
            String value = "";
            if (found)
            {
                // A column counts as a date when its name contains DATE (STARTDATE, ENDDATE,
                // ANNIVERSARYDATE, DATEVALUE); REMINDDAYS does not match and is read as text.
                boolean date = columns[i].contains("DATE");
                value = date ? DateShifter.format(rs.getCalendarTimestamp(columns[i])) : rs.getText(columns[i]);
            }
            fields[i] = new JTextField(value == null ? "" : value, 20);
            form.add(new JLabel(labels[i] + ":"));
            form.add(fields[i]);
        }
        fields[0].setName("Bezeichnung");
        // Cancelling or closing the dialog returns before anything is written.
        if (JOptionPane.showConfirmDialog(this, form, id == 0 ? "Neuer Eintrag" : "Eintrag bearbeiten",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return;
        }
        // Fields are written in the same column order in which they were read; the writer gets the
        // ID, which is 0 for a new entry.
        RecordWriter writer = new RecordWriter(id, TABLES[type]);
        for (int i = 0; i < labels.length; i++)
        {
            String text = fields[i].getText().trim();
            if (columns[i].contains("DATE"))
            {
                Calendar date = DateShifter.parseDate(text);
                // Only the first date field (index 1: von or Datum) is required, and a bad value
                // there aborts before save, so nothing is stored. An empty or unparsable later
                // date, such as bis of an interval, is written as null.
                if (date == null && i == 1)
                {
                    AppActions.showError("Kalender", "Ungültiges Datum: " + text);
                    return;
                }
                writer.set(columns[i], date);
            }
            else
            {
                // REMINDDAYS is stored as the number from Tools.Strings.toInt; every other column
                // gets the trimmed text.
                writer.set(columns[i], columns[i].equals("REMINDDAYS") ? (Object) Tools.Strings.toInt(text) : text);
            }
        }
        // After saving, the lists are refilled, including the upcoming list, and the reminders are
        // started again as at start-up.
        writer.save();
        reload();
        AppActions.startReminders();
    }

    private void fetchMail()
    {
        // All accounts are fetched first; a message box appears only if MailFetcher then reports
        // messages, and its text is what drainMessages returns.
        almerel.MailFetcher.fetchAllAccounts();
        if (almerel.MailFetcher.hasMessages())
        {
            AppActions.showMessage("Mails abrufen", almerel.MailFetcher.drainMessages(true));
        }
    }
}
