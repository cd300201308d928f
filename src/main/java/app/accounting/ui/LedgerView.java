/*
 * Provides the accounting module in four tabs: the account list, booking entry, period totals and
 * bank statement import. Account rows are rebuilt on each loadAccounts and indexed by account, and
 * the account under the mouse is highlighted. Booking builds a Booking and a Posting2 from the
 * entry fields, validates both, checks the lock period, then saves the booking and its split
 * entries before both lists are reloaded. The evaluation tab sums the split entries per account,
 * period and side in SQL and passes them to a LedgerBuilder. The statement tab reads a CSV file in
 * the selected import format and lists the resulting rows.
 */
package app.accounting.ui;

import Control.Main;
import Control.database.QueryResult;
import Tools.files.MessageLog;
import Tools.files.NumberFormatter;
import app.accounting.model.Account;
import app.accounting.model.Booking;
import app.accounting.model.ExportRow;
import app.accounting.model.ImportFormat;
import app.accounting.model.LedgerBuilder;
import app.accounting.model.Posting;
import app.accounting.model.Posting2;
import app.accounting.model.SplitBooking;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.ui.ModulePanel;
import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import org.jdesktop.swingx.VerticalLayout;
import system.status.Status;
import system.tools.TString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Buchhaltung: Kontenplan, Buchungen (Soll an Haben mit Steueraufteilung), Monats- und Quartalssummen
 * der Konten und Einlesen von Kontoauszügen
 */
public final class LedgerView extends ModulePanel {

	/**
	 * Holds AccountRow objects; loadAccounts clears it and afterwards displays and indexes
	 * whatever it contains.
	 */
	final ArrayList rows = new ArrayList();				// Zeilen der Kontenübersicht
	/**
	 * Rebuilt in loadAccounts only after rows is complete, so it always mirrors rows.
	 */
	final HashMap rowsByAccount = new HashMap();		// Account -> AccountRow (bereits erstellte Zeilen)
	/**
	 * The row highlighted most recently; handleMouseEntered resets its background before marking
	 * the next row.
	 */
	private AccountRow hoverRow;

	final JComboBox classCombo = new JComboBox();
	private final JPanel accountPanel = new JPanel(new VerticalLayout());
	final JLabel statusLabel = new JLabel(" ");
	final JTextField accNumberField = new JTextField(6);
	final JTextField accNameField = new JTextField(20);
	/**
	 * The selected index is stored directly as Account.type (0, 1, 2), so the order of these
	 * entries must match the labels in AccountRow.
	 */
	final JComboBox accTypeCombo = new JComboBox(new String[] { "kein Steuerkonto", "Umsatzsteuer", "Vorsteuer" });
	final JTextField accRateField = new JTextField(4);
	final JTextField accRemarkField = new JTextField(4);

	final JTextField dateField = new JTextField(10);
	final JTextField circleField = new JTextField(5);
	final JTextField documentNoField = new JTextField(6);
	final JTextField textField = new JTextField(25);
	final JTextField debitField = new JTextField(6);
	final JTextField creditField = new JTextField(6);
	final JTextField amountField = new JTextField(10);
	final JTextField taxRateField = new JTextField(4);
	final JTextField lockDateField = new JTextField(10);
	final DefaultTableModel bookingModel = new DefaultTableModel(new String[] { "Datum", "Beleg", "Buchungstext", "Betrag", "USt.", "Status" }, 0);
	final JTable bookingTable = new JTable(bookingModel);
	/**
	 * Runs parallel to the rows of bookingModel: the table row at index i shows the booking whose
	 * ID is stored at i, and deleteBookings relies on that.
	 */
	private final ArrayList bookingIds = new ArrayList();

	final JTextField yearField = new JTextField(5);
	final JCheckBox taxFilterCheck = new JCheckBox("nur Umsatzsteuer und Erlöse");
	final JTable ledgerTable = new JTable();

	final JComboBox formatCombo = new JComboBox();
	final DefaultTableModel statementModel = new DefaultTableModel(new String[] { "Datum", "Name", "Verwendungszweck", "Betrag", "Saldo" }, 0);
	/**
	 * Replaced on every successful readStatement.
	 */
	ArrayList statementRows = new ArrayList();

	public LedgerView() {
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Konten", createAccountsTab());
		tabs.addTab("Buchungen", createBookingsTab());
		tabs.addTab("Auswertung", createLedgerTab());
		tabs.addTab("Kontoauszug", createStatementTab());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		setSize(1000, 650);
	}

	protected String getModuleName() {
		return "Buchhaltung";
	}

	/**
	 * Fills the choice lists and sets today as the default booking date and evaluation year before
	 * the first load of accounts and bookings.
	 */
	protected void loadData() {
		ComboBoxUtil.fill(Account.listClassItems(true), classCombo);
		for (ImportFormat format : ImportFormat.defaultFormats()) {
			formatCombo.addItem(format);
		}
		Calendar today = Calendar.getInstance();
		dateField.setText(AppActions.formatDate(today));
		yearField.setText(String.valueOf(today.get(Calendar.YEAR)));
		loadAccounts();
		loadBookings();
	}

	/**
	 * Reloads only the lists; the combo contents and field defaults set in loadData are left as
	 * they are.
	 */
	protected void refreshIfDirty() {
		loadAccounts();
		loadBookings();
	}

	private static JButton button(String text, java.awt.event.ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		return button;
	}

	/**
	 * Strings become labels, and every other argument must be a Component, or the cast fails.
	 */
	private static JPanel line(Object... items) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Object item : items) {
			panel.add(item instanceof String ? new JLabel((String) item) : (java.awt.Component) item);
		}
		return panel;
	}

	// ---------------------- Konten ----------------------

	private JPanel createAccountsTab() {
		// Choosing another account class rebuilds the list of rows at once.
		classCombo.addActionListener(e -> loadAccounts());
		JPanel north = new JPanel(new GridLayout(2, 1));
		north.add(line("Kontenklasse:", classCombo, button("Konten löschen", e -> deleteAccounts())));
		north.add(line("Nr.", accNumberField, "Bezeichnung", accNameField, accTypeCombo, "Steuersatz %", accRateField,
				"Anmerkung", accRemarkField, button("Konto anlegen", e -> createAccount())));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(north, BorderLayout.NORTH);
		panel.add(new JScrollPane(accountPanel), BorderLayout.CENTER);
		return panel;
	}

	/** Zeigt die Konten der gewählten Kontenklasse mit ihrem Saldo */
	final void loadAccounts() {
		// A negative class ID matches every account in the filter below, so all accounts are
		// shown.
		int accountClass = ComboBoxUtil.getSelectedId(classCombo);
		rows.clear();
		for (Object obj : Account.findAll()) {
			Account account = (Account) obj;
			if (accountClass < 0 || account.accountClass == accountClass) {
				new ItemLoader(this, account, this).run();
			}
		}
		// The index and the panel are rebuilt only after all loaders have run, from the final
		// contents of rows.
		rowsByAccount.clear();
		accountPanel.removeAll();
		for (Object obj : rows) {
			AccountRow row = (AccountRow) obj;
			rowsByAccount.put(row.getAccount(), row);
			accountPanel.add(row);
		}
		accountPanel.revalidate();
		accountPanel.repaint();
	}

	private void createAccount() {
		Account account = new Account();
		account.number = NumberFormatter.toInt(accNumberField.getText().trim());
		account.name = accNameField.getText().trim();
		account.type = accTypeCombo.getSelectedIndex();
		account.taxRate = NumberFormatter.parseDecimal(accRateField.getText().trim(), 2, true);
		account.remark = accRemarkField.getText().trim();
		// -1 marks "no class found". In the loop, every range that contains the number overwrites
		// the result, so if ranges overlap, the highest class index wins.
		account.accountClass = -1;
		for (int n = 0; n < 12; n++) {
			java.awt.Point range = Account.getClassRange(n);
			if (range != null && account.number >= range.x && account.number <= range.y) {
				account.accountClass = n;
			}
		}
		// An account is rejected when its number falls in no class range or its name is empty;
		// nothing is saved in that case.
		if (account.accountClass < 0 || TString.isEmpty(account.name)) {
			AppActions.showError("Konto anlegen", "Bitte eine Kontonummer (1-99999) und eine Bezeichnung angeben.");
			return;
		}
		// Account numbers must be unique, so an existing number stops the creation before save.
		if (Account.findByNumber(account.number, false) != null) {
			AppActions.showError("Konto anlegen", "Das Konto " + account.getNumberText() + " ist bereits vorhanden.");
			return;
		}
		account.save();
		// The input fields are cleared only after a successful save, so a rejected entry can be
		// corrected in place.
		accNumberField.setText("");
		accNameField.setText("");
		accRateField.setText("");
		accRemarkField.setText("");
		loadAccounts();
	}

	private void deleteAccounts() {
		ArrayList ids = new ArrayList();
		for (Object obj : rows) {
			if (((AccountRow) obj).selectBox.isSelected()) {
				ids.add(((AccountRow) obj).getAccount().id);
			}
		}
		// Nothing happens when no box is checked or the user declines; the list is reloaded only
		// after a deletion.
		if (!ids.isEmpty() && AppActions.confirm(null, ids.size() + " Konto/Konten löschen?\nBebuchte Konten und Steuerkonten bleiben erhalten.")) {
			Account.deleteByIds(ids);
			loadAccounts();
		}
	}

	/** Hebt die Kontenzeile unter der Maus hervor und zeigt das Konto in der Statuszeile */
	static void handleMouseEntered(LedgerView view, MouseEvent e) {
		// Setting the background to null lets the previous row show its parent's background again.
		if (view.hoverRow != null) {
			view.hoverRow.setBackground(null);
		}
		// The event source is cast to AccountRow, so this only works for listeners registered on
		// account rows.
		view.hoverRow = (AccountRow) e.getSource();
		view.hoverRow.setBackground(new Color(220, 232, 250));
		Account account = view.hoverRow.getAccount();
		view.statusLabel.setText(account + " - " + Account.getClassName(account.accountClass) + " - Saldo " + view.hoverRow.balanceLabel.getText());
	}

	// ---------------------- Buchungen ----------------------

	private JPanel createBookingsTab() {
		JPanel north = new JPanel(new GridLayout(3, 1));
		north.add(line("Datum", dateField, "Beleg-Kreis", circleField, "Beleg-Nr.", documentNoField, "Buchungstext", textField));
		north.add(line("Soll-Konto", debitField, "an Haben-Konto", creditField, "Betrag (brutto)", amountField,
				"Steuersatz %", taxRateField, button("Buchen", e -> book())));
		north.add(line(button("Buchungen löschen", e -> deleteBookings()), "Festschreiben bis", lockDateField,
				button("Festschreiben", e -> lockBookings())));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(north, BorderLayout.NORTH);
		panel.add(new JScrollPane(bookingTable), BorderLayout.CENTER);
		return panel;
	}

	final void loadBookings() {
		bookingModel.setRowCount(0);
		bookingIds.clear();
		QueryResult result = Main.getCachedDatabase();
		// Only the IDs are read here, ordered by date and then ID, and each booking is then loaded
		// on its own; this order defines the row order and the bookingIds index.
		result.runStatement("SELECT ID FROM " + Booking.tableName + " ORDER BY DATUM, ID");
		while (result.next2()) {
			bookingIds.add(result.getIntValue("ID"));
		}
		for (Object id : bookingIds) {
			Booking b = Booking.findById((Integer) id);
			bookingModel.addRow(new Object[] { AppActions.formatDate(b.date), b.getDocumentNumber(), b.text,
					NumberFormatter.formatFixed((Object) b.amount, 2), b.getTaxRateText(), b.isPosted() ? "festgeschrieben" : "offen" });
		}
		// The next document number is proposed only when the field is empty, using the current
		// year and circle, so a number the user typed is kept.
		if (TString.isEmpty(documentNoField.getText())) {
			documentNoField.setText(String.valueOf(Booking.nextDocumentNo(Calendar.getInstance().get(Calendar.YEAR), circleField.getText().trim())));
		}
	}

	/** Bucht den Betrag vom Soll- an das Haben-Konto; die Steuer geht an das Steuerkonto des Steuersatzes */
	final void book() {
		Booking booking = new Booking();
		booking.date = AppActions.parseDateTime(dateField.getText());
		// If the date does not parse, year and period are left unset and the booking goes to
		// validation as it is.
		if (booking.date != null) {
			booking.year = booking.date.get(Calendar.YEAR);
			// Calendar months start at 0, so a March date gives 2 + 1 = period 3.
			booking.period = booking.date.get(Calendar.MONTH) + 1;
		}
		booking.text = textField.getText().trim();
		booking.documentCircle = circleField.getText().trim();
		booking.documentNo = NumberFormatter.toInt(documentNoField.getText().trim());
		booking.amount = NumberFormatter.parseDecimal(amountField.getText().trim(), 2, true);
		booking.taxRate = NumberFormatter.parseDecimal(taxRateField.getText().trim(), 2, true);

		Posting2 posting = new Posting2();
		// The entry fields hold account numbers, which are stored in these ID fields and then used
		// to look the accounts up by number.
		posting.debitAccountId = NumberFormatter.toInt(debitField.getText().trim());
		posting.creditAccountId = NumberFormatter.toInt(creditField.getText().trim());
		posting.amount = booking.amount;
		posting.taxRate = booking.taxRate;
		Account debit = Account.findByNumber(posting.debitAccountId, true);
		Account credit = Account.findByNumber(posting.creditAccountId, true);
		// A tax account is picked only when both accounts exist and the rate is above zero. The
		// first matching account is used: a sales tax account when either side is a revenue
		// account, otherwise an input tax account.
		if (debit != null && credit != null && booking.taxRate != null && booking.taxRate.signum() > 0) {
			// Umsatzsteuer bei Erlösen, sonst Vorsteuer
			ArrayList taxAccounts = debit.isRevenueAccount() || credit.isRevenueAccount()
					? Account.findSalesTaxAccounts(booking.taxRate) : Account.findPurchaseTaxAccounts(booking.taxRate);
			if (taxAccounts != null && !taxAccounts.isEmpty()) {
				posting.taxAccount = (Account) taxAccounts.get(0);
			}
		}

		// Both objects are validated before anything is written, and all messages are shown
		// together in one dialog.
		MessageLog log = booking.validate();
		MessageLog postingLog = posting.validate();
		if (log.hasErrors() || postingLog.hasErrors()) {
			AppActions.showError("Buchen", TString.concat(log.getMessages(), "\n", postingLog.getMessages(), ""));
			return;
		}
		// The lock check comes after validation and before saving, so a locked period never gets a
		// new booking row.
		if (isLocked(booking)) {
			AppActions.showError("Buchen", "Die Buchungsperiode " + booking.getPeriodLabel() + " ist festgeschrieben.");
			return;
		}
		if (booking.save() <= 0) {
			return;		// Demo-Grenze erreicht
		}
		// The split entries get the booking's ID, which exists only after the save above succeeds.
		ArrayList<SplitBooking> entries = posting.buildEntries();
		for (SplitBooking entry : entries) {
			entry.bookingId = booking.id;
			entry.save();
		}
		booking.postItems(entries);
		textField.setText("");
		amountField.setText("");
		// Proposes the next number for the year and circle just used, so a series of bookings in
		// one circle keeps counting.
		documentNoField.setText(String.valueOf(Booking.nextDocumentNo(booking.year, booking.documentCircle)));
		loadBookings();
		loadAccounts();
	}

	/** Eine Periode ist gesperrt, sobald in ihr oder einer späteren Periode festgeschrieben wurde */
	static boolean isLocked(Booking booking) {
		// A period counts as locked if any posted booking (STATUS=1) lies in the same year at that
		// period or later, or in a later year. A posted booking in period 5 blocks new bookings
		// for period 3 of that year, while posted bookings in earlier years do not block them.
		String sql = "SELECT COUNT(ID) FROM " + Booking.tableName + " WHERE STATUS=1 AND (JAHR>" + booking.year
				+ " OR (JAHR=" + booking.year + " AND PERIODE>=" + booking.period + "))";
		return AppActions.countRows(null, sql) > 0;
	}

	private void deleteBookings() {
		ArrayList ids = new ArrayList();
		// View row indices are used directly as indices into bookingIds, which matches only while
		// the table rows stay in load order.
		for (int row : bookingTable.getSelectedRows()) {
			ids.add(bookingIds.get(row));
		}
		if (ids.isEmpty() || !AppActions.confirm(null, ids.size() + " Buchung(en) löschen?\nFestgeschriebene Buchungen bleiben erhalten.")) {
			return;
		}
		Booking.deleteByIds(ids);
		// Balances are recalculated after deleting, so the account rows reloaded below show the
		// new totals.
		SplitBooking.recalcBalances();
		loadBookings();
		loadAccounts();
	}

	private void lockBookings() {
		Calendar date = AppActions.parseDateTime(lockDateField.getText());
		if (date == null) {
			AppActions.showError("Festschreiben", "Bitte ein gültiges Datum angeben.");
			return;
		}
		Status status = new Status();
		// Converts the date to a LocalDate in the system time zone; a negative count means the
		// bookings could not be posted.
		int count = Booking.markPosted(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), status);
		statusLabel.setText(count < 0 ? "Festschreiben nicht möglich" : count + " Buchung(en) festgeschrieben");
		loadBookings();
	}

	// ---------------------- Auswertung ----------------------

	private JPanel createLedgerTab() {
		// Posting cells show their balance with two decimals, other values their text, and null
		// shows as blank.
		ledgerTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				// Saldo (Haben minus Soll) der Monats- bzw. Quartalssumme
				setText(value instanceof Posting ? NumberFormatter.formatFixed((Object) ((Posting) value).getBalance(), 2)
						: value == null ? "" : value.toString());
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(line("Jahr", yearField, taxFilterCheck, button("Anzeigen", e -> loadLedger())), BorderLayout.NORTH);
		panel.add(new JScrollPane(ledgerTable), BorderLayout.CENTER);
		return panel;
	}

	/** Monats- und Quartalssummen je Konto im gewählten Jahr */
	final void loadLedger() {
		LedgerBuilder builder = new LedgerBuilder();
		QueryResult result = Main.getCachedDatabase();
		// Returns one row per account, period and side; SOLL_HABEN 1 is summed as debit and
		// anything else as credit.
		result.runStatement("SELECT T.ID_KONTO, B.PERIODE, T.SOLL_HABEN, SUM(T.BETRAG) AS SUMME, COUNT(T.ID) AS ANZAHL"
				+ " FROM " + SplitBooking.g_tableName + " T JOIN " + Booking.tableName + " B ON B.ID = T.ID_BUCHUNG"
				+ " WHERE B.JAHR=" + NumberFormatter.toInt(yearField.getText().trim()) + " GROUP BY T.ID_KONTO, B.PERIODE, T.SOLL_HABEN");
		List<Posting> postings = new ArrayList<>();
		while (result.next2()) {
			Posting posting = new Posting(builder);
			posting.accountNumber = result.getIntValue("ID_KONTO");
			posting.period = result.getIntValue("PERIODE");
			posting.count = result.getIntValue("ANZAHL");
			if (result.getIntValue("SOLL_HABEN") == 1) {
				posting.debit = result.getBigDecimal("SUMME");
			} else {
				posting.credit = result.getBigDecimal("SUMME");
			}
			postings.add(posting);
		}
		// The result set is read to the end before the builder receives any entry.
		for (Posting posting : postings) {
			builder.addEntry(posting);
		}
		// With the check box set, only the filtered builder result is shown; otherwise all
		// accounts are shown.
		ledgerTable.setModel(taxFilterCheck.isSelected() ? builder.filterTaxAndRevenue().toTableModel() : builder.toTableModel());
	}

	// ---------------------- Kontoauszug ----------------------

	private JPanel createStatementTab() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(line("Format", formatCombo, button("Datei einlesen...", e -> chooseStatement())), BorderLayout.NORTH);
		panel.add(new JScrollPane(new JTable(statementModel)), BorderLayout.CENTER);
		return panel;
	}

	private void chooseStatement() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			readStatement(chooser.getSelectedFile());
		}
	}

	/** Liest die Kontoauszugsdatei im gewählten Format und zeigt ihre Umsätze nach Datum */
	final void readStatement(File file) {
		ImportFormat format = (ImportFormat) formatCombo.getSelectedItem();
		// An empty quote setting turns quoting off, and an empty charset falls back to ISO-8859-1.
		char quote = TString.isEmpty(format.quoteChar) ? CSVParser.NULL_CHARACTER : format.quoteChar.charAt(0);
		Charset charset = Charset.forName(TString.isEmpty(format.charset) ? "ISO-8859-1" : format.charset);
		DefaultTableModel model = new DefaultTableModel();
		// Only the first character of the separator is used, and skipLines leading lines are
		// skipped before parsing.
		try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), charset), format.separator.charAt(0), quote, format.skipLines)) {
			List<String[]> lines = reader.readAll();
			for (String[] values : lines) {
				// The model widens to the longest line so far, so lines with 5 and then 7 fields
				// end up in 7 columns.
				model.setColumnCount(Math.max(model.getColumnCount(), values.length));
				model.addRow(values);
			}
		} catch (Exception ex) {
			// After a read error the previously imported rows stay in the table.
			AppActions.showError("Kontoauszug", "Die Datei kann nicht gelesen werden:\n" + ex.getMessage());
			return;
		}
		statementRows = ExportRow.collectRows(format, model, null, null);
		statementModel.setRowCount(0);
		for (Object obj : statementRows) {
			ExportRow row = (ExportRow) obj;
			// The tax column stays empty when a row has no tax value.
			statementModel.addRow(new Object[] { AppActions.formatDate(row.date), row.name, row.description,
					NumberFormatter.formatFixed((Object) row.amount, 2), row.tax == null ? "" : NumberFormatter.formatFixed((Object) row.tax, 2) });
		}
		statusLabel.setText(statementRows.size() + " Umsätze eingelesen");
	}
}
