/*
 * Final checkout dialog for a cash transaction: it shows the per-tax sums, lets the cashier choose
 * cash, non-cash or mixed payment, enter received amounts and optional customer and receipt texts,
 * then validates and saves. readFields copies the inputs into the transaction on OK and on cancel,
 * while writeFields puts the contact data back on screen after a contact search or clear. Edits to
 * the received amounts update the transaction at once and rerun validation through refreshChange,
 * which shows the change and any error. The payment radio buttons set the transaction's payment
 * mode and enable or disable the matching fields.
 */
package newmod.kasse.gui;

import java.util.ArrayList;

import app.actions.AppActions;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.modules.ComboBoxUtil;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TC;
import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TSize;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.dialogs.QuickSelect;
import system.ui.layout.xgrid.XGrid;

public final class CheckoutStage extends EditStage {

	/**
	 * Read-only table of the tax rows from computeSums; its selection model is removed after
	 * filling.
	 */
	private final TaxSummaryTable positionTable = new TaxSummaryTable();
	private TextField customerNumberField, customerNameField;
	private TextArea addressArea;
	/**
	 * toPayField and changeField are display-only; the two received fields drive recalculation
	 * through their text listeners.
	 */
	private TextField toPayField, cashReceivedField, nonCashReceivedField, changeField, nonCashTypeField;
	/**
	 * Shows the validation errors from refreshChange and is emptied when the transaction
	 * validates.
	 */
	private final XLabel statusLabel = new XLabel();
	private TextArea topReceiptArea, bottomReceiptArea, remarksArea;

	@Override
	protected final StageSize getStageSize() {
		return StageSize.w800_h720;
	}

	@Override
	protected final String getWindowTitle() {
		return "Kasse: Vorgang abschließen";
	}

	/**
	 * Copies every editable input into the transaction; both amounts are parsed with two decimals,
	 * and the non-cash type is stored as paymentType.
	 */
	private void readFields(CashTransaction trans) {
		trans.paymentType = nonCashTypeField.getText();
		trans.contactNumber = customerNumberField.getText();
		trans.contactName = customerNameField.getText();
		trans.contactAddress = addressArea.getText();
		trans.textTransaction1 = topReceiptArea.getText();
		trans.textTransaction2 = bottomReceiptArea.getText();
		trans.remarks = remarksArea.getText();
		trans.cashReceived = TC.toBigDecimal(cashReceivedField.getText(), 2, true);
		trans.nonCashReceived = TC.toBigDecimal(nonCashReceivedField.getText(), 2, true);
	}

	/**
	 * Only the three contact fields go back to the screen; receipt and remark texts are set once
	 * in onInit.
	 */
	private void writeFields(CashTransaction trans) {
		customerNumberField.setText(trans.contactNumber);
		customerNameField.setText(trans.contactName);
		addressArea.setText(trans.contactAddress);
	}

	/**
	 * Validates on a throwaway Status and shows whatever trans.cashChange holds afterwards, so the
	 * change field follows validate; errors go to the status label with a warning icon, otherwise
	 * icon and text are cleared.
	 */
	private void refreshChange(CashTransaction trans) {
		var status=new Status();
		trans.validate(status);
		changeField.setText(TC.toString(trans.cashChange, 2));
		if (status.hasErrors()) {
			statusLabel.setIcon(TIcons.ausrufezeichen,TStyle.getDefaultIconStyle().setForegroundColor(TColor.error));
			statusLabel.setText(status.getErrorString());
		}
		else {
			statusLabel.setGraphic(null);
			statusLabel.setText(null);
		}
	}

	@Override
	protected final void onInitToolBar(Object item, ToolBar toolBar) {
		getOkButton().setText("Kassier-Vorgang speichern und schließen");
	}

	/**
	 * Cancel still copies the inputs into the transaction and always lets the dialog close, so
	 * entered values remain on the transaction object.
	 */
	@Override
	protected final boolean onCancelClicked(Object item) {
		var trans = (CashTransaction) item;
		readFields(trans);
		return true;
	}

	/**
	 * Validation errors keep the dialog open; only a valid transaction is saved with
	 * saveTransaction(true, ...), and a save error keeps it open as well.
	 */
	@Override
	protected final boolean onOkClicked(Object item) {
		var trans = (CashTransaction) item;
		readFields(trans);
		var status = new Status();
		trans.validate(status);
		if (MsgStatus.msgOnError(this, "Daten ungültig", status)) {
			return false;
		}
		if (MsgStatus.msgOnError(this, "Kassier-Vorgang konnte nicht gespeichert werden", status)) {
			return false;
		}
		trans.saveTransaction(true,status);
		if (MsgStatus.msgOnError(this,"Kassier-Vorgang konnte nicht gespeichert werden",status)) {
			return false;
		}
		return true;
	}

	@Override
	protected final void onInit(Object item, BorderPane basePane) {
		var trans = (CashTransaction) item;
		statusLabel.setStyle(new TStyle().setFontBold(true));
		statusLabel.setWrapText(true);
		var cashRadio = new RadioButton("Barzahlung");
		cashRadio.setTooltip(new Tooltip("Der komplette Betrag wird bar bezahlt"));
		var nonCashRadio = new RadioButton("Unbar");
		nonCashRadio.setTooltip(new Tooltip("Der komplette Betrag wird nicht bar bezahlt"));
		var mixedRadio = new RadioButton("gemischt");
		mixedRadio.setTooltip(new Tooltip("ein Teilbetrag wird bar und ei Teil unbar bezahlt"));
		// The three radios share one ToggleGroup, so exactly one payment kind is selected at a
		// time.
		TStyle.getDefaultButtonStyle().apply(cashRadio, nonCashRadio, mixedRadio);
		var toggleGroup = new ToggleGroup();
		toggleGroup.getToggles().addAll(cashRadio, nonCashRadio, mixedRadio);
		var paymentTypePane = new ToolBar(cashRadio, new Separator(), nonCashRadio, new Separator(), mixedRadio);
		var payGrid = new XGrid(2);
		payGrid.separatorLn("Zahlungsart");
		payGrid.addNode(paymentTypePane, true);
		payGrid.ln();
		// Name of the non-cash payment method; readFields stores it as trans.paymentType.
		nonCashTypeField = payGrid.addTextField("Zahlungsart", "Bezeichnung der unbaren Zahlungsart", true);
		payGrid.ln();
		payGrid.separatorLn("Zahlung");
		toPayField = payGrid.addTextField("zu zahlen", true);
		toPayField.setEditable(false);
		payGrid.ln();
		cashReceivedField = payGrid.addTextField("Bar erhalten", true);
		payGrid.ln();
		nonCashReceivedField = payGrid.addTextField("Unbar erhalten", true);
		payGrid.ln();
		changeField = payGrid.addTextField("Bar zurück", true);
		changeField.setEditable(false);
		payGrid.ln();
		payGrid.addNode(statusLabel, true);
		payGrid.setDefaultConstraints();
		var payGridPane = payGrid.getGridPane();
		TStyle.getDefaultTitleStyle().apply(toPayField, cashReceivedField, nonCashReceivedField, changeField);
		var searchButton = new XButton(TIcons.suche, "Suche in Kontakt-Verwaltung");
		var clearButton = new XButton(TIcons.trash, TColor.warning, "Kundendaten leeren");
		var contactToolBar = new ToolBar(searchButton, clearButton);
		var contactGrid = new XGrid(2);
		contactGrid.separatorLn("Kunden-Daten )optional)");
		contactGrid.addNode(contactToolBar, true);
		contactGrid.ln();
		customerNumberField = contactGrid.addTextField("Kunden-Nr.", true);
		contactGrid.ln();
		customerNameField = contactGrid.addTextField("Name", true);
		contactGrid.ln();
		addressArea = contactGrid.addTextArea("Anschrift", null, true, 6, false);
		contactGrid.lnSeparator();
		contactGrid.separatorLn("Texte");
		topReceiptArea = contactGrid.addTextArea("Bon oben", "dieser Text wird oben auf dem Bon gedruckt", true, 4, true);
		contactGrid.ln();
		bottomReceiptArea = contactGrid.addTextArea("Bon unten", "dieser Text wird unten auf dem Bon gedruckt", true, 4, true);
		contactGrid.ln();
		remarksArea = contactGrid.addTextArea("Bemerkungen", "interne Bemerkungen; werden nicht auf dem Bon gedruckt", true, 4, true);
		TFx.setTabToCycle(topReceiptArea, bottomReceiptArea, remarksArea);
		contactGrid.setDefaultConstraints();
		var contactGridPane = contactGrid.getGridPane();
		// Tax table above the payment grid in the center, customer and text fields on the left.
		var contentPane = new VBox(TSize.spacing.get(), positionTable, payGridPane);
		getBasePane().setLeft(contactGridPane);
		getBasePane().setCenter(contentPane);
		var status = new Status();
		ArrayList taxList = trans.computeSums(true, status);
		// When the sums cannot be computed the error is shown and the table stays empty, but the
		// dialog still opens.
		if (!MsgStatus.msgOnError(this, "Summen konnten nicht berechnen werden", status)) {
			positionTable.getItems().setAll(taxList);
			positionTable.getTableView().setSelectionModel(null);
		}
		// The amount due is shown with two decimals from totalAmount, read after computeSums has
		// run.
		toPayField.setText(TC.toString(trans.totalAmount, 2));
		topReceiptArea.setText(trans.textTransaction1);
		bottomReceiptArea.setText(trans.textTransaction2);
		remarksArea.setText(trans.remarks);
		writeFields(trans);
		// Cash only: the non-cash amount and type are cleared and disabled; on later clicks
		// clearing the non-cash text fires its listener, which reparses the amount and refreshes
		// the change.
		cashRadio.setOnAction(e -> {
			trans.paymentMode = CashTransaction.paymentCash;
			cashReceivedField.setDisable(false);
			nonCashReceivedField.setDisable(true);
			nonCashReceivedField.setText(null);
			nonCashTypeField.setText(null);
			nonCashTypeField.setDisable(true);
			changeField.setDisable(false);
			cashReceivedField.requestFocus();
		});
		// Non-cash only: the full total is prefilled and locked as the non-cash amount, e.g. 17.50
		// due gives 17.50 received, while cash input is cleared and the change field disabled.
		nonCashRadio.setOnAction(e -> {
			trans.paymentMode = CashTransaction.paymentNonCash;
			cashReceivedField.setText(null);
			cashReceivedField.setDisable(true);
			nonCashReceivedField.setDisable(false);
			nonCashReceivedField.setText(TC.toString(trans.totalAmount, 2));
			nonCashReceivedField.setEditable(false);
			nonCashTypeField.setDisable(false);
			changeField.setDisable(true);
		});
		// Mixed: both amount fields and the type become usable, and the non-cash amount is made
		// editable again after a non-cash selection locked it.
		mixedRadio.setOnAction(e -> {
			trans.paymentMode = CashTransaction.paymentMixed;
			cashReceivedField.setDisable(false);
			nonCashReceivedField.setDisable(false);
			nonCashReceivedField.setEditable(true);
			nonCashTypeField.setDisable(false);
			changeField.setDisable(false);
			cashReceivedField.requestFocus();
		});
		// Cash is preselected by firing its handler; this runs before the amount listeners are
		// attached below, so it only sets the fields and the payment mode.
		cashRadio.fire();
		// Lets the cashier pick a contact from AppActions.listContacts and copies its id, number
		// and description into the transaction; with an empty list an error is shown instead.
		searchButton.setOnAction(e -> {
			ArrayList<ComboBoxUtil> contactList;
			if (TList.isEmpty(contactList = AppActions.listContacts(true))) {
				TMsg.error("Keine Kontakte vorhanden");
			}
			else {
				var quick = new QuickSelect("Kunde wählen");
				ComboBoxUtil found;
				if ((found = (ComboBoxUtil) quick.openAndGetSelected(contactList)) != null) {
					Contact contact;
					// The pick holds only an id, so the full contact is loaded by it; if that
					// fails the transaction is left unchanged.
					if ((contact = AppActions.loadContact(found.id)) == null) {
						TMsg.error("Kontakt konnte nicht geladen werden");
					}
					else {
						trans.contactId = contact.id;
						trans.contactNumber = contact.number;
						trans.contactName = contact.describe(true, false);
						ArrayList<ContactAddress> addressList;
						var address = (ContactAddress) null;
						// Exactly one address is taken directly, several open a second pick, and
						// with none or no pick the address is cleared.
						if ((addressList = ContactAddress.listByContact(contact.id)) != null && addressList.size() == 1) {
							address = addressList.get(0);
						}
						else if (addressList != null && addressList.size() > 1) {
							quick = new QuickSelect("Adresse wählen");
							address = (ContactAddress) quick.openAndGetSelected(addressList);
						}
						if (address == null) {
							trans.contactAddress = null;
						}
						else {
							trans.contactAddress = address.format((String) null);
						}
						writeFields(trans);
					}
				}
			}
		});
		// Also clears contactId, which is not on screen, so the transaction no longer links to the
		// removed customer.
		clearButton.setOnAction(e -> {
			trans.contactId = null;
			trans.contactNumber = null;
			trans.contactName = null;
			trans.contactAddress = null;
			writeFields(trans);
		});
		// Each edit reparses the amount with two decimals and reruns validation, so the change and
		// the error label follow typing.
		cashReceivedField.textProperty().addListener((observable, oldValue, newValue) -> {
			trans.cashReceived = TC.toBigDecimal(newValue, 2, true);
			refreshChange(trans);
		});
		nonCashReceivedField.textProperty().addListener((observable, oldValue, newValue) -> {
			trans.nonCashReceived = TC.toBigDecimal(newValue, 2, true);
			refreshChange(trans);
		});
		// Focus starts in the cash field, matching the preselected cash payment.
		cashReceivedField.requestFocus();
	}
}
