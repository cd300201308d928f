/*
 * Edits the settings of one CashRegister: its number, name, receipt header and footer texts,
 * internal remarks and receipt logo path. onInit fills the form from the register and locks the
 * fields that must not change. onOkClicked copies the form back, validates the logo path and the
 * number, and saves to the Firebird database. For a test register, the toolbar also offers a
 * button that deletes all of that register's transactions.
 */
package newmod.kasse.gui;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import i.firebird.FirebirdDbConf;
import newmod.kasse.cashdesk.CashRegister;
import system.db.ConStatus;
import system.db.Conn;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TC;
import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TMsg;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.controls.PathSelector;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

public final class CashRegisterEditStage extends EditStage {

	private TextField registerNumberField;
	private TextField nameField;
	private TextArea remarksArea;
	private TextArea receiptHeaderArea;
	private TextArea receiptFooterArea;
	private final PathSelector receiptLogoPathSelector = new PathSelector(PathSelector.Type.open);

	@Override public StageSize getStageSize() { return StageSize.w800_h720; }

	@Override public String getWindowTitle() { return "Kasse bearbeiten"; }

	@Override
	public void onInitToolBar(Object object, ToolBar toolBar) {
		final CashRegister register = (CashRegister) object;
		// The delete button is added only for a test register. Any other register gets an empty
		// toolbar.
		if (!register.isTestRegister()) return;
		final XButton clearTransactionsBtn = new XButton(TIcons.trashSolid, TColor.warning, "Alle Test-Buchungen löschen");
		clearTransactionsBtn.setOnAction(a -> {
			if (!TMsg.confirmDelete(getOwner(), "Test-Buchungen löschen?", null)) return;
			final Status status = new Status();
			boolean done = false;
			// For a register that was never saved (no uuid), nothing is deleted and no error is
			// added, so neither message appears.
			if (register.uuid == null) done = false;
			else if (!register.isTestRegister()) {
				status.addError("Nur Buchungen aus der Testkasse dürfen gelöscht werden");
				done = false;
			} else {
				Conn con = Dbcp.getCon(FirebirdDbConf.class, status);
				if (status.hasErrors() || con == null) done = false;
				else {
					// Removes every ka_vorgaenge row whose uuid_kasse matches this register. The
					// success message depends on the statement reporting an update.
					final ConStatus statement = con.exec("DELETE FROM ka_vorgaenge WHERE uuid_kasse='" + register.uuid + "'", status);
					done = statement.isUpdated();
				}
			}
			MsgStatus.msgOnError(this, "Test-Buchungen konnten nicht gelöscht werden", status);
			if (done) TMsg.info(this, null, "Test-Buchungen wurden gelöscht", null);

		});
		toolBar.getItems().add(clearTransactionsBtn);
	}

	@Override
	public boolean onOkClicked(Object o) {
		final CashRegister register = (CashRegister) o;
		// The number text is parsed with TC.toInt before validateNumber checks it further down.
		register.number = TC.toInt(registerNumberField.getText());
		register.name = nameField.getText();
		// The upper receipt text goes into header1 and the lower one into header2. onInit reads
		// them back in the same pairing.
		register.header1 = receiptHeaderArea.getText();
		register.header2 = receiptFooterArea.getText();
		register.remarks = remarksArea.getText();
		final Status status = new Status();
		// Path errors are reported and stop the save before the number is validated.
		register.logoPdf = receiptLogoPathSelector.getPath(status);
		if (status.hasErrors()) {
			MsgStatus.msg("Kassen-Daten sind ungültig", status);
			return false;
		}

		// The save goes ahead only if validateNumber succeeds and adds no errors to the status.
		if (!register.validateNumber(status) || status.hasErrors()) {
			MsgStatus.msgOnError(this, "Kassen-Daten sind ungültig", status);
			return false;
		}
		final boolean ok = register.save(FirebirdDbConf.class, status);
		MsgStatus.msgOnError(this, "Kasse konnte nicht gespeichert werden", status);
		return ok;

	}

	@Override
	public void onInit(Object item, BorderPane bodyPane) {
		final CashRegister register = (CashRegister) item;
		// With no register, the form is not built, so the field members stay unset for
		// onOkClicked.
		if (register == null) return;
		receiptLogoPathSelector.setFileChooserTitle("Logo für Bon auswählen");
		receiptLogoPathSelector.addExtensionFilter(PathSelector.createExtensionFilterForImages(), PathSelector.createExtensionFilterForAllFiles());
		receiptLogoPathSelector.setOwner(this);
		final XGrid xgrid = new XGrid(2);
		registerNumberField = xgrid.addTextField("Kassen-Nr.", "eine eindeutige Nr. pro Kasse\nkann nicht nachträglich geändert werden", true);
		xgrid.ln();
		nameField = xgrid.addTextField("Bezeichnung", true);
		xgrid.ln();
		final XLabel warnLabel = new XLabel("Hinweis: Bei kommerzieller Nutzung müssen mindestens Firmenname / Anschrift sowie die USt.-ID-Nr.\n"
				+ "in einem der beiden Bon-Textfelder angegeben sein.\n"
				+ "Weitere Angaben wie Telefon-Nr. oder Öffnungszeiten sind optional möglich.");
		warnLabel.setWrapText(true);
		warnLabel.setIcon(TIcons.ausrufezeichen, TStyle.getDefaultIconStyle().setForegroundColor(TColor.warning));
		xgrid.addNode(warnLabel, true);
		xgrid.ln();
		receiptHeaderArea = xgrid.addTextArea("Bon-Text\noben", "wird oben auf jeden Bon gedruckt", true, 5, true);
		xgrid.ln();
		receiptFooterArea = xgrid.addTextArea("Bon-Text\nunten", "wird unten auf jeden Bon gedruckt", true, 5, true);
		xgrid.ln();
		remarksArea = xgrid.addTextArea("Bemerkungen", "Bemerkungen zur Kasse\nfür den internen Gebrauch", true, 2, true);
		xgrid.ln();
		xgrid.addLabelAndNode("Logo für Bon", null, receiptLogoPathSelector, true);
		// Tab moves focus in a cycle among the three text areas, instead of being typed into them.
		TFx.setTabToCycle(receiptHeaderArea, receiptFooterArea, remarksArea);
		// A test register keeps its name and number fixed.
		if (register.isTestRegister()) {
			nameField.setEditable(false);
			registerNumberField.setEditable(false);
		}
		xgrid.setDefaultConstraints();
		basePane.setCenter(xgrid.getGridPane());
		registerNumberField.setText(register.getNumberText());
		// The number is locked once the register has a uuid, which matches the field hint that it
		// cannot be changed later.
		if (register.uuid != null || register.isTestRegister()) registerNumberField.setEditable(false);
		nameField.setText(register.name);
		receiptHeaderArea.setText(register.header1);
		receiptFooterArea.setText(register.header2);
		remarksArea.setText(register.remarks);
		receiptLogoPathSelector.setPath(register.logoPdf);
	}
}
