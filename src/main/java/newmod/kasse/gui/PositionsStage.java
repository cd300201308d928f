/*
 * Maximized dialog where the cashier records the items of a cash transaction in a table beside an
 * editing panel bound to the transaction. OK opens the checkout dialog and succeeds only when
 * checkout does; with no items it shows an error and stays open. Cancel closes at once when there
 * are no items and otherwise asks for confirmation.
 */
package newmod.kasse.gui;

import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.kasse.cashdesk.CashTransaction;
import system.tools.TList;
import system.tools.TMsg;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;

public final class PositionsStage extends EditStage {
	
	private final ItemTable positionTable;
	private final PositionEditPane sidePanel;

	public PositionsStage() {
		positionTable = new ItemTable();
		sidePanel = new PositionEditPane();
	}

	@Override
	protected final String getWindowTitle() {
		return "Kasse: Positionen erfassen";
	}
	
	@Override
	protected final StageSize getStageSize() {
		return StageSize.maximized;
	}

	/**
	 * Casts getItem to CashTransaction, so it only works once the dialog holds a transaction; the
	 * table is replaced with its current items.
	 */
	protected final void loadItems() {
		var trans=(CashTransaction)getItem();
		positionTable.getItems().setAll(trans.getItems());
	}

	public final ItemTable getPositionTable() {
		return positionTable;
	}

	protected final void onInitToolBar(Object item, ToolBar toolBar) {
		getOkButton().setText("Kassier-Vorgang abschließen");
		getCancelButton().setText("Vorgang abbrechen");
	}

	protected final boolean onCancelClicked(Object item) {
		var trans = (CashTransaction) item;
		if (TList.isEmpty(trans.getItems())) {
			return true;
		}
		return TMsg.confirmClose(getOwner());
	}

	protected final boolean onOkClicked(Object item) {
		var trans = (CashTransaction) item;
		if (TList.isEmpty(trans.getItems())) {
			TMsg.error(getOwner(), null, "Kassier-Vorgang kann nicht fortgesetzt werden", "Der Kassier-Vorgang enthält keine Positionen");
		}
		else {
			var checkoutStage = new CheckoutStage();
			checkoutStage.setOwner(this);
			// The checkout result becomes this dialog's OK result, so leaving checkout without
			// saving keeps the item list open.
			return checkoutStage.open(trans);
		}
		return false;
	}

	protected final void onInit(Object item, BorderPane pane) {
		var trans = (CashTransaction) item;
		sidePanel.bind(this, trans);
		basePane.setCenter(positionTable);
		basePane.setRight(sidePanel);
	}
	
}
