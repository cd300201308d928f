/*
 * Builds the overview of all cash registers as a JavaFX pane: a notice box with shop and licence
 * buttons at the top when the demo check fails, a row of three action buttons, and below it one
 * button per register loaded from storage. reloadKassen fills the shared register pane and the
 * kassenButtons list, and it runs again after the manage dialog reports a save. Each button
 * handler disables the buttons through setButtonsDisabled before opening its dialog and enables
 * them again when open returns.
 */
package newmod.kasse.gui;

import Control.Main;

import app.actions.AppActions;
import app.shop.OffersPage;
import app.modules.ModuleAccess;
import newmod.kasse.cashdesk.CashRegister;
import app.ui.Launcher;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Window;

import javax.swing.SwingUtilities;

import system.status.Status;
import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TMsg;
import system.tools.TSize;
import system.tools.TString;
import Tools.files.TextBuilder;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.MsgStatus;

/**
 * Übersicht über alle Kassen.<br>
 * Ist noch keine Kasse vorhanden, wird eine Testkasse angelegt, die grau dargestellt wird.
 */
public final class KassenPane extends BorderPane {
	
	private final XButton reportButton;
	private final XButton journalButton;
	private final XButton manageButton;
	/**
	 * Holds the register buttons currently shown. It is rebuilt on each reloadKassen so that
	 * setButtonsDisabled can reach them; the three fixed buttons are handled separately.
	 */
	private final ArrayList kassenButtons = new ArrayList();
	
	private final VBox kassenBox = new VBox();
	/**
	 * Created on the first reloadKassen call and afterwards only cleared and refilled, so the
	 * instance already added to kassenBox stays the one displayed.
	 */
	private FlowPane kassenPane;
	
	
	public KassenPane() {
		setStyle("-fx-background-color: DAE6F3;");
		
		// The demo notice with its shop and licence buttons is built only when the demo feature
		// check returns false.
		if (!AppActions.checkDemoFeature()) {
			BorderPane demoBox = new BorderPane();
			demoBox.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
			
			XLabel title = new XLabel("Kassen-Modul Demo-Version", TStyle.getDefaultTitleStyle());
			title.setIcon(TIcons.ausrufezeichen, TStyle.getDefaultIconStyle().setForegroundColor(TColor.warning));
			
			BorderPane content = new BorderPane();
			
			final XButton buttonInfo = new XButton(TIcons.cart, TColor.positive, "zum Shop");
			final XButton buttonLicence = new XButton(TIcons.blitz, TColor.grey, "erworbene Lizenz aktivieren");
			ToolBar toolbar = new ToolBar(buttonInfo, buttonLicence); toolbar.setStyle("-fx-background-color: DAE6F3;");
			BorderPane.setMargin(content, new Insets(TSize.spacing.get()));
			
			buttonInfo.setOnAction(e -> {
				// The shop page is opened through SwingUtilities.invokeLater, so it runs on the
				// Swing event thread rather than on the JavaFX thread handling this click.
				SwingUtilities.invokeLater(() -> {
					Launcher.open(OffersPage.class, true);
				});
			});
			
			buttonLicence.setOnAction(e -> {
				// Activation runs in three steps: an unlicensed main program is rejected outright,
				// then the module list is reloaded, and the notice box is removed from its parent
				// only if the cash desk module is present afterwards.
				if (!AppActions.isLicensed(Main.getCachedDatabase())) {
					TMsg.error(null, null, "Lizenzen für Zusatzmodule können in der Demo-Version nicht aktiviert werden.", null);
					return;
				}
				boolean ok = ModuleAccess.reloadModules();
				if (!ok) {
					TMsg.error("Der Lizenz-Status konnte nicht abgerufen werden.");
					return;
				}
				if (ModuleAccess.hasCashDeskModule()) {
					TMsg.info(null, null, "Ihre Lizenz wurde erfolgreich aktiviert.", null);
					TFx.removeNodeFromParent(demoBox);
					return;
				}
				TMsg.info(null, null, "Sie haben keine gültige Lizenz für das Kassen-Modul.", null);
			});
			
			String text = "Testen Sie jetzt unverbindlich und kostenlos unser neues Kassen-Modul.\n"
					+ "Dazu steht Ihnen eine Testkasse zur Verfügung.\n"
					+ "Mit der Vollversion können Sie beliebig viele Kassen anlegen.\n"
					+ "\n"
					+ "Wir wünschen Ihnen viel Vergnügen beim Ausprobieren.\n"
					+ "Ihr Team von Beispielfirma.\n";
			Label l = new Label(text); l.setTextAlignment(TextAlignment.LEFT);
			
			content.setTop(title);
			content.setCenter(l);
			content.setBottom(toolbar);
			demoBox.setCenter(content);
			
			FlowPane demoBoxFp = new FlowPane(demoBox);
			applyFlowStyle(demoBoxFp);
			setTop(demoBoxFp);
		}
		
		TStyle iconStyle = TStyle.getDefaultIconStyle();
		iconStyle.setIconSize(TSize.iconExtraLarge);
		journalButton = new XButton(TIcons.listBorder, "Vorgänge", iconStyle, null);
		reportButton = new XButton(TIcons.barchart, "Auswertung /\nExport", iconStyle, null);
		manageButton = new XButton(TIcons.zahnraeder, "Kassen verwalten", iconStyle, null);
		
		FlowPane iconPane = new FlowPane();
		applyFlowStyle(iconPane);
		
		iconPane.getChildren().addAll(journalButton, reportButton, manageButton);
		
		// Must run before kassenBox is filled, because kassenPane stays null until reloadKassen
		// creates it.
		reloadKassen();
		
		kassenBox.getChildren().addAll(iconPane, kassenPane);
		setCenter(kassenBox);
				
		// Buttons anschalten
		journalButton.setOnAction(e -> {
			// The buttons stay disabled while the journal dialog is open and are enabled again
			// once open returns; the report and manage handlers follow the same pattern.
			setButtonsDisabled(true);
			CashJournalDialog dialog = new CashJournalDialog();
			dialog.open(null);
			setButtonsDisabled(false);
		});
		
		reportButton.setOnAction(e -> {
			setButtonsDisabled(true);
			EvaluationStage dialog = new EvaluationStage();
			dialog.open(null);
			setButtonsDisabled(false);
		});
		
		manageButton.setOnAction(e -> {
			setButtonsDisabled(true);
			CashRegisterListStage dialog = new CashRegisterListStage();
			boolean saved = dialog.open(null);
			// Registers are reloaded only when the manage dialog reports that something was saved.
			if (saved) {
				reloadKassen();
			}
			setButtonsDisabled(false);
		});
	}
	
	/**
	 * Empties the register pane, loads all registers and adds one button per register, recording
	 * each button in kassenButtons. A load error or a null list shows a status message and
	 * returns, leaving the pane empty.
	 */
	private void reloadKassen() {
		if (kassenPane == null) {
			kassenPane = new FlowPane();
			applyFlowStyle(kassenPane);
		} else {
			kassenPane.getChildren().clear();
		}
		
		Status status = new Status();
		ArrayList allKasses = CashRegister.loadAll(status);
		if (status.hasErrors() || allKasses == null) {
			MsgStatus.msg("Kassen-Daten können nicht geladen werden", status);
			return;
		}
		
		// When no registers are stored, a test register is created and shown alone, so an empty
		// result yields exactly one grey button. If creation fails, the pane stays empty.
		if (allKasses.isEmpty()) {
			CashRegister testKasse = CashRegister.createTestRegister(status);
			if (testKasse == null || status.hasErrors()) {
				MsgStatus.msg(null, "Test-Kasse konnte nicht erstellt werden", status);
				return;
			}
			allKasses.add(testKasse);
		}
		
		kassenButtons.clear();
		
		for (Iterator it = allKasses.iterator(); it.hasNext(); ) {
			CashRegister cr = (CashRegister) it.next();
			
			XButton button;
			if (cr == null) {
				button = null;
			} else {
				TColor color = cr.isTestRegister() ? TColor.grey : TColor.positive;
				
				TStyle iconStyle = TStyle.getDefaultIconStyle();
				iconStyle.setIconSize(TSize.iconExtraLarge);
				iconStyle.setForegroundColor(color);
				
				TextBuilder tsb = new TextBuilder();
				// The button text has two lines: the register label, then the register name.
				tsb.appendLine(cr.getLabel(false)); tsb.append(cr.name);
				button = new XButton(TIcons.money, tsb.toString(), iconStyle, null);
				
				if (TString.isSet(cr.remarks)) {
					button.setTooltip(new Tooltip(cr.remarks));
				}
				
				button.setOnAction(e -> {
					// Test registers open without a licence check; any other register opens only
					// after the licence dialog returns true.
					if (!cr.isTestRegister()) {
						boolean licenceOk = AppActions.checkLicenceDialog((java.awt.Window) null);
						if (!licenceOk) return;
					}
					
					setButtonsDisabled(true);
					CashRegisterDialog dialog = new CashRegisterDialog();
					dialog.open(cr);
					setButtonsDisabled(false);
				});
			}
			
			kassenButtons.add(button);
			kassenPane.getChildren().add(button);
		}
	}
	
	private void setButtonsDisabled(boolean disable) {
		TFx.setDisabled(disable, journalButton, manageButton, reportButton);
		for (Iterator it = kassenButtons.iterator(); it.hasNext(); ) {
			XButton btn = (XButton) it.next();
			btn.setDisable(disable);
		}
	}
	
	private static void applyFlowStyle(FlowPane flowPane) {
		// Padding and gaps are scaled through TSize.scalePx: 40 px of padding, 20 px horizontal
		// and vertical gaps, and a preferred wrap length of 20 px.
		flowPane.setPadding(new Insets(TSize.scalePx(40d)));
		flowPane.setVgap(TSize.scalePx(20d));
		flowPane.setHgap(TSize.scalePx(20d));
		flowPane.setPrefWrapLength(TSize.scalePx(20d));
	}
	
}
