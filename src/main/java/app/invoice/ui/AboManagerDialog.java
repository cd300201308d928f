/*
 * Shows all R_ABO subscriptions in a read-only table and lets the user add, edit and delete them.
 * Editing goes through the nested `AboEditForm`, run by `ActionRunner`, and the table reloads only
 * when that form reports success. `load` rebuilds `subscriptions` and the table model together, so
 * model row i is `subscriptions.get(i)`. `getSelected` and `save` rely on this, converting view
 * rows to model rows before indexing the list. The submit action creates invoices for the selected
 * subscriptions, or, with nothing selected, for those due within five days.
 */
package app.invoice.ui;

import Layouts.FormularLayout;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.BaseForm;
import Tools.dialogs.MessageBox;
import Tools.files.NumberFormatter;
import Tools.widgets.DateField;
import app.actions.AppActions;
import app.billing.Document2;
import app.billing.SubscriptionBilling;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Verwaltung der Abo-Rechnungen (R_ABO): jedes Abo wiederholt eine Basis-Rechnung in einem Monats-Rhythmus.
 * Abos anlegen, bearbeiten, löschen; "Fällige Rechnungen erstellen" legt über {@link SubscriptionBilling} die
 * Rechnungen der gewählten Abos an (ohne Auswahl die aller fälligen).
 */
public final class AboManagerDialog extends BaseForm {

    /**
     * The column order must match the order of the values in each row built by `load`.
     */
    private static final String[] COLUMNS = { "Basis-Rechnung", "Empfänger", "Betrag", "Rhythmus", "Tag",
            "Letzte Rechnung", "Nächste fällig", "Ende" };

    private final JXTable table = new JXTable();
    /**
     * Parallel to the table model: it is replaced in `load` together with the model, so indexes
     * stay aligned.
     */
    private ArrayList<SubscriptionBilling> subscriptions = new ArrayList<>();

    public AboManagerDialog() {
        setLayout(new BorderLayout(5, 5));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        JButton newButton = new JButton("Neues Abo");
        newButton.addActionListener(e -> edit(new SubscriptionBilling()));
        JButton editButton = new JButton("Bearbeiten");
        // With no row selected, `getSelected` returns null and `edit` does nothing.
        editButton.addActionListener(e -> edit(getSelected()));
        JButton deleteButton = new JButton("Löschen");
        deleteButton.addActionListener(e -> delete());
        toolBar.add(newButton);
        toolBar.add(editButton);
        toolBar.add(deleteButton);
        add(toolBar, BorderLayout.NORTH);
        table.setEditable(false);
        // A double click edits the selected row, like the Bearbeiten button.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    edit(getSelected());
                }
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(800, 350));
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return "Abo-Rechnungen verwalten";
    }

    @Override
    protected String getSubmitText() {
        return "Fällige Rechnungen erstellen";
    }

    @Override
    protected int getFormType() {
        return 8;
    }

    /** Bezeichnung des Rhythmus: MONAT ist die Zahl der Monate zwischen zwei Rechnungen minus 1. */
    static String intervalText(int month) {
        // MONAT 2 gives "vierteljährlich"; values without a name fall to the default, e.g. 1 gives
        // "alle 2 Monate" and 3 gives "alle 4 Monate".
        switch (month) {
            case 0: return "monatlich";
            case 2: return "vierteljährlich";
            case 5: return "halbjährlich";
            case 11: return "jährlich";
            default: return "alle " + (month + 1) + " Monate";
        }
    }

    @Override
    protected void load() {
        subscriptions = SubscriptionBilling.listAll();
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        for (SubscriptionBilling abo : subscriptions) {
            // A subscription whose base invoice no longer exists stays listed, showing
            // "(gelöscht)" with empty recipient and amount.
            Document2 document = Document2.findById(abo.documentId);
            model.addRow(new Object[] { document == null ? "(gelöscht)" : document.number,
                    document == null ? null : document.getRecipientName(),
                    document == null ? null : NumberFormatter.formatCurrency(document.finalAmount),
                    intervalText(abo.month), abo.day, AppActions.formatDate(abo.lastDate),
                    AppActions.formatDate(abo.nextDueDate(abo.lastDate)), AppActions.formatDate(abo.endDate) });
        }
        table.setModel(model);
        // `packAll` sizes every column to its content after the model has been set.
        table.packAll();
    }

    private SubscriptionBilling getSelected() {
        int row = table.getSelectedRow();
        // JXTable can sort, so the view row is converted to the model row before indexing
        // `subscriptions`.
        return row < 0 ? null : subscriptions.get(table.convertRowIndexToModel(row));
    }

    private void edit(SubscriptionBilling abo) {
        // The list is reloaded only if the form run returns true, so a cancelled edit leaves the
        // table as it was.
        if (abo != null && ActionRunner.run(new AboEditForm(abo))) {
            load();
        }
    }

    private void delete() {
        SubscriptionBilling abo = getSelected();
        if (abo != null && MessageBox.confirm(this, "Abo löschen? Bereits erstellte Rechnungen bleiben erhalten.")) {
            // Only the subscription record is deleted; invoices already created from it remain, as
            // the confirmation says.
            AppActions.deleteRecord("R_ABO", abo.recordId);
            load();
        }
    }

    @Override
    protected boolean save() {
        ArrayList<Integer> ids = new ArrayList<>();
        // The due limit is now plus 5 days; e.g. on the 10th, a subscription due on the 14th
        // counts as due and one due on the 20th does not.
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DATE, 5);
        // Selected subscriptions are passed on as they are, without the due check below.
        for (int row : table.getSelectedRows()) {
            ids.add(subscriptions.get(table.convertRowIndexToModel(row)).recordId);
        }
        // The due filter is used only when nothing is selected; subscriptions with no computable
        // due date are left out.
        if (ids.isEmpty()) {
            for (SubscriptionBilling abo : subscriptions) {
                Calendar due = abo.nextDueDate(abo.lastDate);
                if (due != null && due.before(limit)) {
                    ids.add(abo.recordId);
                }
            }
        }
        if (ids.isEmpty()) {
            MessageBox.show(this, "Keine fälligen Abo-Rechnungen.");
            return false;
        }
        // A null result counts as zero created invoices.
        ArrayList created = SubscriptionBilling.createInvoices(ids);
        int count = created == null ? 0 : created.size();
        MessageBox.show(this, count + " Rechnung(en) erstellt.");
        load();
        // Returns true only when at least one invoice was created; the table is reloaded in either
        // case.
        return count > 0;
    }

    /** Eingabe eines Abos: Basis-Rechnung, Rhythmus, Tag, letzte Rechnung, Ende und Leistungszeitraum. */
    private static final class AboEditForm extends BaseForm {

        /**
         * The subscription is edited in place; its fields change only in `save`.
         */
        private final SubscriptionBilling abo;
        private final JTextField numberField = new JTextField(12);
        private final JComboBox<ComboBoxUtil> intervalCombo = new JComboBox<>();
        /**
         * The invoice day is limited to 1 to 31.
         */
        private final JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
        private final DateField lastField = new DateField();
        private final DateField endField = new DateField();
        /**
         * Service-period day 0 means no day, as the label says; the month offsets range from -12
         * to +12.
         */
        private final JSpinner fromDay = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        private final JSpinner fromMonth = new JSpinner(new SpinnerNumberModel(0, -12, 12, 1));
        private final JSpinner toDay = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        private final JSpinner toMonth = new JSpinner(new SpinnerNumberModel(0, -12, 12, 1));

        AboEditForm(SubscriptionBilling abo) {
            this.abo = abo;
            FormularLayout layout = new FormularLayout();
            layout.setLabelWidth(190);
            setLayout(layout);
            add(new JLabel("Basis-Rechnung Nr."));
            add(numberField);
            add(new JLabel("Rhythmus"));
            add(intervalCombo);
            add(new JLabel("Rechnungstag im Monat"));
            add(daySpinner);
            add(new JLabel("Datum der letzten Rechnung"));
            add(lastField);
            add(new JLabel("Ende (leer = unbefristet)"));
            add(endField);
            add(new JLabel("Leistung von: Tag (0 = keiner)"));
            add(fromDay);
            add(new JLabel("Leistung von: Monat (+/-)"));
            add(fromMonth);
            add(new JLabel("Leistung bis: Tag (0 = keiner)"));
            add(toDay);
            add(new JLabel("Leistung bis: Monat (+/-)"));
            add(toMonth);
        }

        @Override
        protected String getTitle() {
            return abo.recordId > 0 ? "Abo bearbeiten" : "Neues Abo";
        }

        @Override
        protected void load() {
            ArrayList<ComboBoxUtil> intervals = new ArrayList<>();
            // The standard rhythms 0, 1, 2, 5 and 11 are always offered; 1 appears as "alle 2
            // Monate".
            for (int month : new int[] { 0, 1, 2, 5, 11 }) {
                intervals.add(new ComboBoxUtil(month, intervalText(month)));
            }
            // A stored non-standard rhythm, e.g. 3, is added as an extra entry ("alle 4 Monate")
            // so that it can be selected and kept.
            if (abo.month != 0 && abo.month != 1 && abo.month != 2 && abo.month != 5 && abo.month != 11) {
                intervals.add(new ComboBoxUtil(abo.month, intervalText(abo.month)));
            }
            ComboBoxUtil.fill(intervals, intervalCombo);
            ComboBoxUtil.select(abo.month, intervalCombo);
            Document2 document = Document2.findById(abo.documentId);
            numberField.setText(document == null ? null : document.number);
            // The stored day is clamped into the spinner range, e.g. 0 becomes 1 and 40 becomes
            // 31.
            daySpinner.setValue(Math.max(1, Math.min(31, abo.day)));
            lastField.setDate(abo.lastDate);
            endField.setDate(abo.endDate);
            fromDay.setValue(abo.serviceFromDay);
            fromMonth.setValue(abo.serviceFromMonth);
            toDay.setValue(abo.serviceToDay);
            toMonth.setValue(abo.serviceToMonth);
        }

        @Override
        protected boolean save() {
            // The base invoice is looked up by its trimmed number; without a match, nothing is
            // changed.
            Document2 document = Document2.findByNumber(numberField.getText().trim(), 1);
            if (document == null) {
                MessageBox.showError(this, "Keine Rechnung mit der Nr. " + numberField.getText() + " gefunden.");
                return false;
            }
            abo.documentId = document.id;
            // A negative selected id is stored as 0, i.e. monthly.
            abo.month = Math.max(0, ComboBoxUtil.getSelectedId(intervalCombo));
            abo.day = (Integer) daySpinner.getValue();
            // ohne Angabe zählt die Basis-Rechnung als letzte Rechnung
            abo.lastDate = lastField.getDate() != null ? lastField.getDate() : document.date;
            abo.endDate = endField.getDate();
            abo.serviceFromDay = (Integer) fromDay.getValue();
            abo.serviceFromMonth = (Integer) fromMonth.getValue();
            abo.serviceToDay = (Integer) toDay.getValue();
            abo.serviceToMonth = (Integer) toMonth.getValue();
            // The next due date is stored as derived from the last invoice date just assigned.
            abo.nextDate = abo.nextDueDate(abo.lastDate);
            // The check runs after the fields are assigned, so on failure the in-memory
            // subscription is already changed but not saved.
            if (!abo.isValid()) {
                MessageBox.showError(this, "Die Angaben zum Abo sind unvollständig (Leistung bis ohne Leistung von?).");
                return false;
            }
            abo.save();
            return true;
        }

        @Override
        protected int getFormType() {
            return 5;
        }
    }
}
