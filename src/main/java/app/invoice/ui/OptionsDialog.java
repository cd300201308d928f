/*
 * Settings form for invoicing. The constructor lays out labelled rows. load fills the fields from
 * InvoiceSettings and Settings, with combo selections matched by id through select. save first
 * validates the due-days text and returns false without writing anything if it is invalid;
 * otherwise it writes every field back. The vehicle-data option is shown, and saved, only when
 * InvoiceSettings reports invoicing.
 */
package app.invoice.ui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import Control.database.Settings;
import Layouts.FormularLayout;
import Tools.codes.CodeLookup;
import Tools.dialogs.BaseForm;
import Tools.files.NumberFormatter;
import app.actions.AppActions;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;

/**
 * Optionen des Rechnungswesens: Bearbeiter, Fälligkeit, Standard-Zahlungsart, Skonto- und Lohnanteil-Text,
 * Kfz-Daten in Tabellen, Summenzeile und Sortierung der Belegnummern.
 */
final class OptionsDialog extends BaseForm {

	/**
	 * Package-visible settings key, so other classes can read the same flag; load treats a missing
	 * value as true.
	 */
	static final String STATUS_LINE_SETTING = "RechnungswesenStatusLeiste";

	private final JComboBox editorCombo = new JComboBox<>();
	private final JTextField dueDaysField = new JTextField();
	private final JComboBox paymentCombo = new JComboBox<>();
	private final JTextField discountTextField = new JTextField(40);
	private final JTextField laborTextField = new JTextField(40);
	private final JCheckBox vehicleTableCheckBox = new JCheckBox("Kfz-Daten auf Belegen in der Positionstabelle");
	private final JCheckBox statusLineCheckBox = new JCheckBox("Summenzeile unter der Liste anzeigen");
	private final JCheckBox sortAlphaCheckBox = new JCheckBox("Beleg-Nummern als Text sortieren (nicht nach Zahlenwert)");

	OptionsDialog() {
		FormularLayout layout = new FormularLayout();
		layout.setLabelWidth(130);
		setLayout(layout);
		editorCombo.setEditable(true);
		editorCombo.setToolTipText("Bearbeiter für neue Belege; ein neuer Name wird in die Liste aufgenommen");
		dueDaysField.setToolTipText("Zahlungsziel neuer Rechnungen in Tagen nach dem Rechnungsdatum");
		discountTextField.setToolTipText("Platzhalter: <<Prozentsatz>> <<Betrag>> <<Datum>> <<Rest>>");
		laborTextField.setToolTipText("Platzhalter: <<Brutto>> <<Netto>> <<MwSt>>");
		addRow("Bearbeiter", editorCombo);
		addRow("Fälligkeit (Tage)", dueDaysField);
		addRow("Zahlungsart", paymentCombo);
		addRow("Skonto-Text", discountTextField);
		addRow("Lohnanteil-Text", laborTextField);
		addRow("", vehicleTableCheckBox);
		addRow("", statusLineCheckBox);
		addRow("", sortAlphaCheckBox);
		// While hidden, save skips this box, so the stored vehicle-data setting is left unchanged.
		vehicleTableCheckBox.setVisible(InvoiceSettings.hasInvoicing());
	}

	private void addRow(String label, java.awt.Component field) {
		add(new JLabel(label));
		add(field);
	}

	@Override
	protected String getTitle() {
		return "Optionen Rechnungswesen";
	}

	@Override
	protected int getFormType() {
		return 6;
	}

	@Override
	protected void load() {
		CodeLookup.fillLookup(editorCombo, "Bearbeiter", 0, 0, "-");
		select(editorCombo, InvoiceSettings.getEditorId());
		dueDaysField.setText(String.valueOf(InvoiceSettings.getDueDays()));
		paymentCombo.setModel(new DefaultComboBoxModel(ShippingUtils.getPaymentTypes().toArray()));
		// The stored payment type is a string that is converted to an int id before matching.
		select(paymentCombo, NumberFormatter.toInt(Settings.getString("StandardZahlungsart")));
		discountTextField.setText(InvoiceSettings.getSkontoText());
		laborTextField.setText(InvoiceSettings.getLohnanteilText());
		vehicleTableCheckBox.setSelected(InvoiceSettings.isKfzDataInTable());
		statusLineCheckBox.setSelected(Settings.getBoolean(STATUS_LINE_SETTING, true));
		sortAlphaCheckBox.setSelected(Settings.getBoolean(Settings.sortAlphaNumSetting, false));
	}

	/**
	 * Linear scan over all items; if several share the id, the last one stays selected, and if
	 * none matches, the selection is left unchanged. Each item must be a ComboBoxUtil, or the cast
	 * throws.
	 */
	private static void select(JComboBox combo, int id) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (((ComboBoxUtil) combo.getItemAt(i)).id == id) {
				combo.setSelectedIndex(i);
			}
		}
	}

	@Override
	protected boolean save() {
		String dueDays = dueDaysField.getText().trim();
		// One to four digits only, so 0 to 9999 days; blank, negative or decimal input is
		// rejected, and parseInt below cannot overflow.
		if (!dueDays.matches("\\d{1,4}")) {
			AppActions.showError(getTitle(), "Die Fälligkeit muss eine Anzahl Tage sein.");
			return false;
		}
		Object editor = editorCombo.getSelectedItem();
		// In the editable combo, typed text arrives as a String rather than a list item, and it is
		// resolved to an id through CodeLookup.findCode under the "Bearbeiter" code group.
		int editorId = editor instanceof ComboBoxUtil ? ((ComboBoxUtil) editor).id
				: CodeLookup.findCode(editor == null ? null : editor.toString(), "Bearbeiter", 0, 0, true);
		// Negative ids are clamped to 0, so a lookup result of -1 is stored as 0.
		InvoiceSettings.setEditorId(Math.max(editorId, 0));
		InvoiceSettings.setDueDays(Integer.parseInt(dueDays));
		Settings.put("StandardZahlungsart", String.valueOf(ComboBoxUtil.getSelectedId(paymentCombo)));
		InvoiceSettings.setSkontoText(discountTextField.getText());
		InvoiceSettings.setLohnanteilText(laborTextField.getText());
		if (vehicleTableCheckBox.isVisible()) {
			InvoiceSettings.setKfzDataInTable(vehicleTableCheckBox.isSelected());
		}
		Settings.put(STATUS_LINE_SETTING, statusLineCheckBox.isSelected());
		Settings.put(Settings.sortAlphaNumSetting, sortAlphaCheckBox.isSelected());
		return true;
	}
}
