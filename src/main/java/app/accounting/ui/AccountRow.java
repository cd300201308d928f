/*
 * Shows one account as a row with a selection box, number, name, tax label and balance. The row is
 * filled by setAccount and keeps the account so that LedgerView can read it back.
 */
package app.accounting.ui;

import Tools.files.NumberFormatter;
import app.accounting.model.Account;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Zeile der Kontenübersicht: Nummer, Bezeichnung, Steuer-Typ und aktueller Saldo eines Kontos
 */
final class AccountRow extends JPanel {

	private Account account;
	/**
	 * Package-visible so that LedgerView can collect the checked rows for deletion.
	 */
	final JCheckBox selectBox = new JCheckBox();
	private final JLabel numberLabel = new JLabel();
	private final JLabel nameLabel = new JLabel();
	private final JLabel taxLabel = new JLabel();
	/**
	 * LedgerView copies this label's text into its status line when the mouse enters the row.
	 */
	final JLabel balanceLabel = new JLabel("", SwingConstants.RIGHT);

	AccountRow(LedgerView view) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		west.setOpaque(false);
		numberLabel.setPreferredSize(new Dimension(60, 18));
		nameLabel.setPreferredSize(new Dimension(260, 18));
		west.add(selectBox);
		west.add(numberLabel);
		west.add(nameLabel);
		west.add(taxLabel);
		balanceLabel.setPreferredSize(new Dimension(120, 18));
		add(west, BorderLayout.CENTER);
		add(balanceLabel, BorderLayout.EAST);
		addMouseListener(new MouseEnterHandler(view));
	}

	final void setAccount(Account account) {
		this.account = account;
		numberLabel.setText(account.getNumberText());
		nameLabel.setText(account.name);
		// The type codes 1 and 2 match the positions of "Umsatzsteuer" and "Vorsteuer" in
		// LedgerView's account type combo, and any other code shows no label.
		String tax = account.type == 1 ? "Umsatzsteuer" : account.type == 2 ? "Vorsteuer" : "";
		// The rate is appended only when it is above zero. For type 0 the text would then start
		// with a space, which the trim below removes.
		if (account.taxRate != null && account.taxRate.signum() > 0) {
			tax += " " + NumberFormatter.formatPercent(account.taxRate, -1);
		}
		taxLabel.setText(tax.trim());
		balanceLabel.setText(NumberFormatter.formatFixed((Object) Account.getLatestBalance(account.id), 2));
	}

	final Account getAccount() {
		return account;
	}
}
