/*
 * Shows a tab listing club registrations that ClubRegistration.findDue returns for tomorrow's
 * date, and lets the user extend, record a debit for, or block the selected ones. refresh() stores
 * the found list in the field due and builds the table model from it in the same order, so model
 * rows and list entries share an index. The three toolbar actions take their rows from selected(),
 * write one UPDATE per registration through update(), and then reload the table. A double click
 * opens the customer edit dialog and reloads after it reports success.
 */
package app.admin;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Control.database.QueryResult;
import Tools.dialogs.ActionRunner;
import Tools.gui.tabs.BasePanel;
import app.actions.AppActions;
import app.club.ClubRegistration;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;

/** Reiter "Fällige Abos": Updateclub-Anmeldungen mit abgelaufenem Zugang verlängern, Lastschrift vermerken, sperren. */
public final class ClubWindow extends BasePanel {
    /**
     * refresh() fills rows in this column order, and editAt reads column 0 as the Integer id, so
     * the ID column must stay first.
     */
    private static final String[] COLUMNS = { "ID", "Kunde", "Programm", "Ablauf", "Zahlungsart", "Betrag" };
    /**
     * Indexed by a registration's noDebit value; refresh shows an empty cell for any value outside
     * 0 to 2.
     */
    private static final String[] PAYMENT = { "Lastschrift", "Überweisung", "Paypal" };

    private final JXTable table = new JXTable();
    /**
     * Replaced on each refresh; selected() indexes it by model row, so it must be set together
     * with the table model.
     */
    private ArrayList due = new ArrayList();

    public ClubWindow() {
        setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(button("Verlängern (1 Jahr)", new PrimaryActionListener(this)));
        toolBar.add(button("Lastschrift ausgeführt", new SecondaryActionListener(this)));
        toolBar.add(button("Sperren", new TertiaryActionListener(this)));
        add(toolBar, BorderLayout.NORTH);
        table.setEditable(false);
        table.addMouseListener(new OuterMouseReleaseAdapter(this));
        table.getSelectionModel().addListSelectionListener(new EmptySelectionListener(this));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Buttons are not focusable, so clicking one leaves keyboard focus where it was, for example
     * on the table.
     */
    private static JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.setFocusable(false);
        button.addActionListener(listener);
        return button;
    }

    @Override
    protected final String getTitle() {
        return "Fällige Abos";
    }

    @Override
    protected final void setUpTables() {
        table.setModel(new DefaultTableModel(COLUMNS, 0));
    }

    /** lädt die Anmeldungen, deren Zugang bis heute abgelaufen ist */
    @Override
    protected final void refresh() {
        // The cut-off is now plus one day; which registrations count as due is decided by findDue.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        due = ClubRegistration.findDue(tomorrow);
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        for (Object o : due) {
            ClubRegistration c = (ClubRegistration) o;
            model.addRow(new Object[] { c.id, c.toString(), c.program, AppActions.formatDate(c.expiryDate),
                c.noDebit >= 0 && c.noDebit < PAYMENT.length ? PAYMENT[c.noDebit] : "", c.amount });
        }
        table.setModel(model);
    }

    private ArrayList<ClubRegistration> selected() {
        ArrayList<ClubRegistration> list = new ArrayList<>();
        // convertRowIndexToModel undoes JXTable sorting: if view row 0 is model row 4, the
        // registration is due.get(4).
        for (int row : table.getSelectedRows()) list.add((ClubRegistration) due.get(table.convertRowIndexToModel(row)));
        // With no selection, a message is shown and an empty list is returned, so callers loop
        // zero times; extend and markDebited still refresh.
        if (list.isEmpty()) AppActions.showMessage((String) null, "Keine Anmeldung ausgewählt.");
        return list;
    }

    private void update(ClubRegistration c, String assignments) {
        // When getDbAccess returns null, the update is skipped without notice.
        QueryResult db = DbConnectionConf.getDbAccess(MysqlDbConf.class);
        if (db != null) db.runStatement("UPDATE updateclub SET " + assignments + " WHERE ID=" + c.id);
    }

    /** verlängert den Zugang um ein Jahr ab dem bisherigen Ablaufdatum */
    final void extendSelected() {
        for (ClubRegistration c : selected()) {
            // The clone keeps the registration's own Calendar unchanged; without an expiry date,
            // the year is counted from now.
            Calendar expiry = c.expiryDate != null ? (Calendar) c.expiryDate.clone() : Calendar.getInstance();
            expiry.add(Calendar.YEAR, 1);
            String date = AppActions.formatIsoDate(expiry);
            // The expiry and extension columns both get the same new date, for example 31 March
            // becomes 31 March of the next year.
            update(c, "DATUM_ABLAUF='" + date + "', VERLAENGERUNG='" + date + "'");
        }
        refresh();
    }

    /** vermerkt heute als Datum der letzten Lastschrift */
    final void markDebited() {
        // Computed once, so every selected registration gets the same date even if the loop runs
        // past midnight.
        String today = AppActions.formatIsoDate(Calendar.getInstance());
        for (ClubRegistration c : selected()) update(c, "ABBUCHUNG='" + today + "'");
        refresh();
    }

    final void blockSelected() {
        ArrayList<ClubRegistration> list = selected();
        // The question is asked only when something is selected and includes the count, e.g. "3
        // Anmeldung(en) sperren?"; declining writes nothing.
        if (list.isEmpty() || !AppActions.confirm(null, list.size() + " Anmeldung(en) sperren?")) return;
        for (ClubRegistration c : list) update(c, "GESPERRT=1");
        refresh();
    }

    /** Doppelklick öffnet die Kundendaten */
    final void editAt(int clicks) {
        int row = table.getSelectedRow();
        // Only a double click on a selected row goes on; single clicks do nothing.
        if (clicks != 2 || row < 0) return;
        // The id is read from model column 0 of the shown row, which must hold an Integer for the
        // cast.
        int id = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
        ClubRegistration club = ClubRegistration.findById(id);
        // Reloads only if findById returned a registration and ActionRunner.run returned true for
        // the edit panel.
        if (club != null && ActionRunner.run(new CustomerEditPanel(club))) refresh();
    }
}
