/*
 * Panel of the ebay module. When the module is not activated, it shows a bordered license offer on
 * top and hides the sales button. A successful activation builds the account menu in its place and
 * shows the button. When the module is activated, the account menu is built at once. The menu
 * lists the stored accounts between an add entry and a help entry. Editing an account opens
 * AccountEditStage and rebuilds the menu after OK. The sales button opens SalesWindow only if
 * EbayModule.checkModuleAccess allows it.
 */
package newmod.ebay.sales;

import Control.AppConfig;
import Control.Main;

import app.actions.AppActions;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import newmod.ebay.EbayAccount;
import newmod.ebay.EbayModule;

import system.status.Status;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TMsg;
import system.tools.TRun;
import system.tools.TSize;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;

/**
 * Panel für die Schaltflächen zur ebay-Verkaufs-Liste
 */
public final class EbayModulePane extends BorderPane {
	
	private final XButton salesButton;
	/**
	 * This starts from EbayModule.isActivated and becomes true after a successful license check;
	 * it decides whether salesButton is visible.
	 */
	private boolean licensed; // Modul freigeschalten ?
	
	/**
	 * Verkauf ebay
	 */
	public EbayModulePane() {
		super();
		// Naming the blank final salesButton directly inside the lambda below would not compile,
		// because it is not yet definitely assigned at that point. Going through self avoids this,
		// and the handler runs only on a click, after the constructor has assigned it.
		final EbayModulePane self = this;
		setStyle("-fx-background-color: DAE6F3;");
		licensed = EbayModule.isActivated();
		Node lic = null;
		if (!licensed) {
			final BorderPane bpl = new BorderPane();
			lic = bpl;
			bpl.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
			final XLabel xl = new XLabel("Modul ebay-Schnittstelle", TStyle.getDefaultTitleStyle());
			xl.setIcon(TIcons.ausrufezeichen, TStyle.getDefaultIconStyle().setForegroundColor(TColor.warning));
			final BorderPane panel = new BorderPane();
			final XButton lic1 = new XButton(TIcons.blitz, TColor.positive, "kostenpflichtige Lizenz aktivieren");
			final ToolBar tb = new ToolBar(lic1);
			tb.setStyle("-fx-background-color: DAE6F3;");
			BorderPane.setMargin(panel, new Insets(TSize.spacing.get()));
			lic1.setOnAction(event -> {
				// An embedded run without a licensed database refuses activation; otherwise
				// EbayModule.checkLicense decides.
				if (Main.embedded && !AppActions.isLicensed(Main.getCachedDatabase())) {
					TMsg.error(null, null, "Lizenzen für Zusatzmodule können in der Demo-Version nicht aktiviert werden.", null);
				} else {
					if (EbayModule.checkLicense()) {
						// buildAccountMenu calls setTop, so the menu bar replaces the license box
						// in the top slot.
						buildAccountMenu();
						licensed = true;
						self.salesButton.setVisible(licensed);
					}
				}
			});
			panel.setTop(xl);
			final Label label = new Label("Mit Hilfe unseres Zusatzmoduls ebay-Schnittstelle können Sie Ihre Verkäufe schnell und unkompliziert\n"
					                    + "direkt von ebay abrufen und daraus Rechnungen generieren.\n"
					                    + "Das Exportieren und anschließende Importieren der Bestellungen mittels CSV-Dateien entfällt damit.\n\n"
					                    + "Voraussetzung für die Nutzung der Schnittstelle ist die Mitgliedschaft im Musterfirma Updateclub.\n"
					                    + "Die Kosten für die Schnittstelle betragen monatlich 8,25 Euro inkl. MwSt ( = 99 Euro pro Jahr).\n"
					                    + "Die Abrechnung erfolgt jährlich im Voraus mit der Updateclubrechnung.");
			label.setTextAlignment(TextAlignment.LEFT);
			panel.setCenter(label);
			panel.setBottom(tb);
			bpl.setCenter(panel);
		}
		// lic is non-null exactly when the module was not licensed at construction.
		if (lic != null) {
			final FlowPane flowL = new FlowPane(lic);
			stylePane(flowL);
			setTop(flowL);
		} else {
			buildAccountMenu();
		}
		TStyle style = TStyle.getDefaultIconStyle();
		style.setIconSize(TSize.iconExtraLarge);
		// The button is created in both cases and only hidden, so the activation handler can just
		// make it visible.
		salesButton = new XButton(TIcons.listBorder, "Verkäufe", style, null);
		salesButton.setVisible(licensed);
		final FlowPane flowC = new FlowPane();
		stylePane(flowC);
		flowC.getChildren().addAll(salesButton);
		setCenter(flowC);
		salesButton.setOnAction(event -> {
			if (EbayModule.checkModuleAccess()) {
				new SalesWindow().open(null);
			}
		});
	}
	
	/**
	 * A null account means a new, empty EbayAccount is edited.
	 */
	private void editAccount(final EbayAccount account0) {
		EbayAccount account = account0;
		if (account == null) {
			account = new EbayAccount();
		}
		
		AccountEditStage aes = new AccountEditStage();
		// The menu is rebuilt only when open returns true, so cancelling leaves the old entries.
		boolean ok = aes.open(account);
		if (!ok) {
			return;
		}
		buildAccountMenu();
	}
	
	/**
	 * Each call builds a new menu bar and installs it with setTop, replacing whatever was on top.
	 * The add entry comes first, then one entry per account from loadAccounts, then the help
	 * entry.
	 */
	private void buildAccountMenu() {
		final MenuItem menuAddAccount = new MenuItem("ebay-Account hinzufügen...", new XLabel(TIcons.plus, TColor.positive));
		final Menu menuCfg = new Menu("ebay-Accounts", new XLabel(TIcons.zahnrad), menuAddAccount);
		menuAddAccount.setOnAction(event -> editAccount(null));
		final Status stm = new Status();
		for (final EbayAccount account : EbayAccount.loadAccounts(stm)) {
			final MenuItem ami = new MenuItem(account.toString(), new XLabel(TIcons.zahnraeder));
			menuCfg.getItems().add(ami);
			ami.setOnAction(event -> {
				// The account is reloaded by uuid on click, so the dialog edits the stored state
				// rather than the copy loaded when the menu was built. If loading returns null,
				// nothing opens.
				final EbayAccount account2 = EbayAccount.loadByUuid(account.uuid, stm);
				if (account2 == null) {
					return;
				}
				editAccount(account2);
			});
		}
		final MenuItem help = new MenuItem("Hilfe zur Einrichtung", new XLabel(TIcons.fragezeichen));
		menuCfg.getItems().add(help);
		final MenuBar menubar = new MenuBar(menuCfg);
		setTop(menubar);
		help.setOnAction(event -> {
			final File f = AppConfig.getHelpFile("Ebay-Schnittstelle.pdf");
			TRun.openFile(f.toPath());
		});
	}
	
	private static void stylePane(final FlowPane pane) {
		// All spacing values go through TSize.scalePx, so 40 and 20 are scaled rather than raw
		// pixels.
		pane.setPadding(new Insets(TSize.scalePx(40)));
		pane.setVgap(TSize.scalePx(20));
		pane.setHgap(TSize.scalePx(20));
		pane.setPrefWrapLength(TSize.scalePx(20));
	}

}
