/*
 * Dialog that lists all cash registers in a table, with toolbar buttons to create or delete a
 * register and a double-click to edit one. Creating asks whether the register is a test or a
 * regular one; a regular register needs an extra confirmation before its edit dialog opens. A test
 * register can be deleted directly, a regular one only while no transaction has been recorded for
 * it. After a successful edit or delete the list is reloaded from the store, and an edited
 * register is selected again by its UUID.
 */
package newmod.kasse.gui;

import java.util.UUID;

import app.actions.AppActions;
import i.firebird.FirebirdDbConf;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.dialogs.XOptions;

public final class CashRegisterListStage extends EditStage {

	private final ArticleTable cashRegisterTable;

	public CashRegisterListStage() {
		cashRegisterTable = new ArticleTable();
	}

	@Override
	public final boolean onOkClicked(Object item) {
		return true;
	}

	@Override
	public final void onInitToolBar(Object item, ToolBar toolBar) {
		// The cancel button is removed, leaving OK, whose handler always returns true, as the way
		// to close.
		getToolBar().getItems().remove(getCancelButton());
		var createButton = new XButton(TIcons.plus, "Kasse anlegen", TStyle.getDefaultIconStyle().setForegroundColor(TColor.positive), null);
		var deleteButton = new XButton(TIcons.trashSolid, "Kasse löschen", TStyle.getDefaultIconStyle().setForegroundColor(TColor.warning), null);
		createButton.setOnAction(e -> {
			XOptions opt;
			(opt = new XOptions("Kasse anlegen")).setOwner(this);
			opt.addOption(1, "Test-Kasse", "Kasse zum Testen und Einarbeiten in die Bedienung.\nNicht für reale Kassenvorgänge zu verwenden!");
			opt.addOption(2, "Reguläre Kasse", "Erfasste Kassenvorgänge könnte nicht mehr gelöscht oder bearbeitet werden.");
			opt.addOptionCancel(null);
			int n;
			// Only a non-negative option result creates a register; option 1 makes a test register
			// with preset name and remarks, any other makes a regular one.
			if ((n = opt.getOption("Welcher Kassen-Typ soll angelegt werden?")) >= 0) {
				var reg = new CashRegister();
				if (n == 1) {
					reg.setTestRegister(true);
					reg.name = "Test-Kasse";
					reg.remarks = "Kasse zum Testen und Einarbeiten in die Bedienung.\nNICHT für reale Kassiervorgänge zu verwenden!";
				}
				else {
					reg.setTestRegister(false);
				}
				// Test registers skip the confirmation; a regular register reaches the edit dialog
				// only after AppActions.confirmCreate.
				if (reg.isTestRegister() || AppActions.confirmCreate(this)) {
					editCashRegister(reg);
				}
			}
		});
		deleteButton.setOnAction(e -> {
			CashRegister reg;
			if ((reg = (CashRegister) cashRegisterTable.getSelectedItem()) != null) {
				if (TMsg.confirmDelete(getOwner(), "Kasse wirklich löschen?", reg.toString())) {
					var status = new Status();
					var deleted = false;
					// A register without a UUID is not deleted, and deleted stays false so neither
					// the success message nor the reload happens.
					if (reg.uuid == null) {
						deleted = false;
					}
					else if (reg.isTestRegister()) {
						deleted = reg.delete(FirebirdDbConf.class, status);
					}
					else {
						// A regular register may be deleted only when loadRecent for its UUID
						// returns nothing; a load error also blocks the delete.
						var list = CashTransaction.loadRecent(reg.uuid, 1, status);
						if (status.hasErrors()) {
							status.addError("Kassenvorgänge konnten nicht geladen werden");
							deleted = false;
						}
						else if (TList.isSet(list)) {
							status.addError("Die Kasse kann nicht gelöscht werden, da bereits Kassenvorgänge erfasst wurden");
							deleted = false;
						}
						else {
							deleted = reg.delete(FirebirdDbConf.class, status);
						}
					}
					// Errors from any branch are shown first; the success message and reload
					// follow only when a delete actually happened.
					MsgStatus.msgOnError(this, "Kasse konnte nicht gelöscht werden", status);
					if (deleted) {
						MsgStatus.msgOnSuccess("Kasse wurde gelöscht", status);
						reloadList(null);
					}
				}
			}
		});
		getToolBar().getItems().addAll(createButton, deleteButton);
	}

	@Override
	public final StageSize getStageSize() {
		return StageSize.w800_h600;
	}

	@Override
	public final String getWindowTitle() {
		return "Kassen verwalten";
	}

	@Override
	public final void onInit(Object item, BorderPane pane) {
		cashRegisterTable.getTableView().setOnMouseClicked(e -> {
			if (e.getClickCount() != 2) {
				return;
			}
			editCashRegister((CashRegister) cashRegisterTable.getSelectedItem());
		});
		basePane.setCenter(cashRegisterTable);
		reloadList(null);
	}

	private void reloadList(UUID uuid) {
		var status = new Status();
		var list = CashRegister.loadAll(status);
		MsgStatus.msgOnError(this, "Kassen können nicht geladen werden", status);
		cashRegisterTable.getItems().setAll(list);
		// Passing null selects nothing particular, as after a delete or on first load; an edit
		// passes the register's UUID to select it again.
		cashRegisterTable.select(uuid);
	}

	private void editCashRegister(CashRegister reg) {
		if (reg == null) {
			return;
		}
		var dlg = new CashRegisterEditStage();
		dlg.setOwner(this);
		// The list is reloaded only when the edit dialog's open returns true.
		if (!dlg.open(reg)) {
			return;
		}
		reloadList(reg.uuid);
	}
}
