/*
 * Builds a credit note from an earlier sale that the stage gets as its item. onInit creates a new
 * sale transaction that takes over the original's contact data and positions, gives each position
 * a negated unit price, and shows the positions in a table. Toolbar actions remove positions or
 * change quantities on the shared position objects. OK hands the credit note to CheckoutStage.
 * setSourceUuid has to be called before the stage initialises, because onInit copies the value
 * into the credit note's register uuid.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.SalesPosition;
import system.tools.TC;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMath;
import system.tools.TMsg;
import system.tools.TString;
import system.ui.XButton;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;

public final class CreditNoteStage extends EditStage {

	private final ItemTable positionTable = new ItemTable();
	private CashTransaction creditNote;
	/**
	 * Register uuid for the new credit note. It is taken from the caller, not from the original
	 * transaction.
	 */
	private UUID sourceUuid;

	public void setSourceUuid(UUID sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	@Override
	protected StageSize getStageSize() {
		return StageSize.w1360_h720;
	}

	@Override
	protected String getWindowTitle() {
		return "Gutschrift erstellen";
	}

	@Override
	protected void onInitToolBar(Object o, ToolBar toolBar) {
		final XButton removePositionsBtn = new XButton(TIcons.minus, TColor.warning, "Position(en) von Gutschrift entfernen");
		final XButton changeQuantityBtn = new XButton(TIcons.editSolid, TColor.warning, "Menge ändern");
		toolBar.getItems().addAll(removePositionsBtn, changeQuantityBtn);
		getOkButton().setText("Gutschrift abschließen");

		removePositionsBtn.setOnAction(a -> {
			if (!TList.isEmpty(positionTable.getSelectedItems())) {
				for (SalesPosition sp : positionTable.getSelectedItems()) {
					// Positions are removed from the credit note itself, and the table is then
					// reloaded from the credit note's remaining items.
					creditNote.removeItem(sp);
				}
				positionTable.getItems().setAll(creditNote.getItems());
			}
		});

		changeQuantityBtn.setOnAction(a -> {
			final SalesPosition position = positionTable.getSelectedItem();
			if (position == null) {
				TMsg.error(this, "Keine Position ausgewählt");
				return;
			}
			final String response = TMsg.input(this, "Menge ändern", "Neue Menge für Gutschrift eingeben", position.description, TC.toString(position.quantity));
			if (TString.isEmpty(response)) return;
			// Nothing changes unless TMath.isPositive accepts the parsed quantity.
			final BigDecimal newQuantity = TC.toBigDecimal(response, -1, true);
			if (!TMath.isPositive(newQuantity, false)) {
				TMsg.error(this, "Ungültige Eingabe");
				return;
			}
			position.quantity = newQuantity;
			// Amounts are recomputed from the new quantity and the unit price that was already
			// negated. The table is refreshed afterwards, so it shows the new values.
			position.calculateAmounts();
			positionTable.getItems().setAll(creditNote.getItems());
		});
	}

	@Override
	protected boolean onCancelClicked(Object o) {
		// An empty credit note closes without asking, and one with positions needs confirmation.
		if (TList.isEmpty(creditNote.getItems())) return true;
		return TMsg.confirmClose(getOwner());
	}

	@Override
	protected boolean onOkClicked(Object o) {
		if (TList.isEmpty(creditNote.getItems())) {
			TMsg.error(getOwner(), null, "Gutschrift kann nicht erstellt werden", "Die Gutschrift enthält keine Positionen");
			return false;
		}
		CheckoutStage checkoutStage = new CheckoutStage();
		checkoutStage.setOwner(this);
		// Whether this stage closes depends on the result of the checkout dialog.
		final boolean ok = checkoutStage.open(creditNote);
		return ok;
	}

	@Override
	protected void onInit(Object o, BorderPane bodyPane) {
		final CashTransaction oldTransaction = (CashTransaction) getItem();
		// For a non-sale the error is only recorded, and the remaining setup still runs.
		if (oldTransaction.type != CashTransaction.typeSale) status.addError("Aus dem Vorgangstyp kann keine Gutschrift erstellt werden");
		bodyPane.setCenter(positionTable);
		creditNote = new CashTransaction();
		// The credit note is recorded as a sale too. The negated prices are what make its amounts
		// negative.
		creditNote.type = CashTransaction.typeSale;
		creditNote.cashRegisterUuid = sourceUuid;
		creditNote.referenceUuid = oldTransaction.uuid;
		creditNote.contactAddress = oldTransaction.contactAddress;
		creditNote.contactName = oldTransaction.contactName;
		creditNote.contactNumber = oldTransaction.contactNumber;
		creditNote.contactId = oldTransaction.contactId;
		final ArrayList<SalesPosition> positions = oldTransaction.loadItems(status);
		// If loading fails, the credit note has no items, so OK refuses to proceed.
		if (status.hasErrors()) return;
		// copied positions become new entries with negated prices
		for (SalesPosition sp : positions) {
			sp.uuid = null;
			sp.voucherUuid = null;
			// For example, a unit price of 4.99 becomes -4.99.
			sp.unitPrice = sp.unitPrice.negate();
			sp.calculateAmounts();
			creditNote.addItem(sp);
		}
		// The table holds the same objects that were added to the credit note, so quantity edits
		// made through the table reach the credit note.
		positionTable.getItems().setAll(positions);
	}
}
