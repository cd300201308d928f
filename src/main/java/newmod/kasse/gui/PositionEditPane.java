/*
 * Edits one sales position of a cash transaction. The form can take an article from the directory,
 * either through a search dialog or by typing an article number or EAN, and then adjust quantity,
 * price, tax and discount. bind must be called before the pane is used, because it supplies the
 * positions stage and the transaction that showPosition and the button handlers rely on.
 * currentPosition is the shared state: showPosition loads it into the fields, readFields writes
 * the fields back into it, and both recalculate and save start from readFields.
 */
package newmod.kasse.gui;

import java.awt.Color;
import java.util.ArrayList;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;
import app.model.Article;
import app.model.ArticleVariant;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.SalesPosition;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import system.status.Status;
import system.tools.TC;
import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.MsgStatus;
import system.ui.dialogs.QuickSelect;
import system.ui.layout.xgrid.XGrid;

/**
 * Fügt neue Positionen zu einem Vorgang hinzu.<br>
 * Kann Positionen erstellen, bearbeiten oder löschen.<br>
 */
public final class PositionEditPane extends BorderPane {
	
	private TextField searchField;
	private PositionsStage positionList;
	private CashTransaction positionStore;
	
	/**
	 * The position being edited. It is either an object the transaction already holds or a fresh
	 * one that has not been added yet.
	 */
	private SalesPosition currentPosition;
	private final XLabel selectedLabel = new XLabel("");
	/**
	 * Selected by default. While it is checked, readFields copies the quantity into the position's
	 * stockChange; otherwise stockChange becomes null.
	 */
	private CheckBox stockCheckBox = new CheckBox("Bestand im Verzeichnis anpassen (wenn möglich)");
	
	private final TextField articleNrField;
	private final TextField eanField;
	private final TextArea descriptionArea;
	private final TextField quantityField;
	private final TextField taxRateField;
	private final TextField unitPriceField;
	private final TextField totalPriceField;
	private final TextField discountPercentField;
	private final TextField discountAmountField;
	private final TextField endPriceField;
	
	private final XButton saveButton;
	private final XButton deleteButton;
	
	
	public PositionEditPane() {
		XGrid grid = new XGrid(4);
		
		grid.separatorLn("Artikel / Leistung suchen");
		XButton searchArticleButton = new XButton(TIcons.suche, "Artikel / Leistung aus Verzeichnis suchen");
		grid.addNode(new ToolBar(searchArticleButton), true);
		
		grid.ln();
		searchField = grid.addTextField("Artikel-Nr.\noder EAN", "Artikel-/Leistungsverzeichnis wird durchsucht", true);
		
		grid.lnSeparator();
		
		grid.addLabelAndNode("ausgewählt", null, selectedLabel, true);
		grid.ln();
		grid.addLabelAndNode("Bestand", null, stockCheckBox, true);
		stockCheckBox.setSelected(true);
		grid.lnSeparator();
		grid.lnSeparator();
		
		grid.separatorLn("Daten zur Position");
		articleNrField = grid.addTextField("Artikel-Nr.", false);
		eanField = grid.addTextField("EAN", false);
		
		grid.ln();
		descriptionArea = grid.addTextArea("Bezeichnung", null, true, 4, true);
		TFx.setTabToCycle(descriptionArea);
		
		grid.ln();
		unitPriceField = grid.addTextField("Einzelpreis", false);
		quantityField = grid.addTextField("Menge", false);
		
		grid.ln();
		totalPriceField = grid.addTextField("Gesamtpreis", false);
		taxRateField = grid.addTextField("Steuersatz", false);
		// Total and end amount are only displayed, never typed; recalculate refills them from the
		// position.
		totalPriceField.setEditable(false); totalPriceField.setFocusTraversable(false);
		
		grid.ln();
		grid.separatorLn("Rabatt zur Position");
		discountPercentField = grid.addTextField("Rabatt %", null, false);
		discountAmountField = grid.addTextField("Rabatt Betrag", null, false);
		
		grid.ln();
		endPriceField = grid.addTextField("End-Betrag", null, false);
		endPriceField.setEditable(false); endPriceField.setFocusTraversable(false);
		
		TStyle.getDefaultTitleStyle().apply(endPriceField);
		
		// Toolbar
		grid.ln();
		saveButton = new XButton(TIcons.okCircle, TColor.positive, "Position speichern");
		deleteButton = new XButton(TIcons.trash, TColor.warning, "Position löschen");
		XButton newPositionButton = new XButton(TIcons.plus, "Neue Position");
		
		grid.addNode(new ToolBar(saveButton, new Separator(Orientation.VERTICAL), newPositionButton, deleteButton), true);
		grid.setDefaultConstraints();
		
		setCenter(grid.getGridPane());
		
		// Artikel suchen
		searchArticleButton.setOnAction(e -> {
			ArrayList articles = Article.loadAll();
			if (TList.isEmpty(articles)) {
				Status status = new Status();
				status.addError("Artikel-/Leistungsverzeichnis ist leer");
				MsgStatus.msgOnError(null, "Auswahl von Artikel/Leistung nicht möglich", status);
				return;
			}
			QuickSelect dialog = new QuickSelect("Artikel / Leistung wählen");
			boolean ok = dialog.open(articles);
			if (!ok) return;
			
			Article selected = (Article) dialog.getSelectedItem();
			if (selected == null) return;
			
			ArticleVariant variant = selectVariant(selected);
			
			currentPosition.setArticle(selected, variant);
			showPosition(currentPosition);
			quantityField.requestFocus();
		});
		
		// Artikel direkt eintragen
		searchField.setOnAction(e -> {
			// Unlike the search button, this path does not move focus. An unknown number only
			// colours the field with the error background and leaves the position as it is.
			String nr = searchField.getText();
			Article articleFound = Article.findByNumberOrEan(nr);
			Color color = Color.RED;
			
			if (articleFound == null) {
				TStyle err = new TStyle(); err.setBackgroundColor(TColor.error);
				err.apply(searchField);
				return;
			}
			
			ArticleVariant variant = selectVariant(articleFound);
			
			currentPosition.setArticle(articleFound, variant);
			showPosition(currentPosition);
		});
		
		// Position in Tabelle speichern
		saveButton.setOnAction(e -> {
			// The form is copied into currentPosition before validation, so even a rejected save
			// leaves the typed values in that object. A valid position is added to the
			// transaction, the table is reloaded, and the form resets to a new empty position.
			readFields();
			Status status = new Status();
			currentPosition.validate(status);
			boolean hasError = MsgStatus.msgOnError(null, "Position ist ungültig", status);
			if (hasError) return;
			
			positionStore.addItem(currentPosition);
			positionList.loadItems();
			newPosition();
		});
		
		// Neue Position erzeugen bzw. Selektion losen
		newPositionButton.setOnAction(e -> {
			// With no table row selected, a new position is shown directly. Otherwise, clearing
			// the selection triggers the selection listener from bind, which receives null and
			// calls newPosition itself.
			ItemTable tab = positionList.getPositionTable();
			if (tab.getSelectedItem() == null) {
				newPosition();
				return;
			}
			
			positionList.getPositionTable().getTableView().getSelectionModel().clearSelection();
		});
		
		// Position in Tabelle löschen
		deleteButton.setOnAction(e -> {
			// Deletes the row selected in the table after a confirmation, not necessarily
			// currentPosition. A failed removal shows an error and leaves the table as it is.
			SalesPosition selected = (SalesPosition) positionList.getPositionTable().getSelectedItem();
			if (selected == null) {
				TMsg.error("Keine Position in Tabelle ausgewählt");
				return;
			}
			
			boolean delConf = TMsg.confirmDelete(null, "Position wirklich löschen?", null);
			if (delConf == false) {
				return;
			}
			
			boolean ok = positionStore.removeItem(selected);
			if (ok) {
				positionList.loadItems();
			} else {
				TMsg.error("Position konnte nicht gelöscht werden");
			}
			
		});
		
		// Neuberechnung bei Änerung an Zahlenfeldern
		final ChangeListener changeL = (val, focusLost, focusGained) -> {
			if ((boolean) focusLost == true && (boolean) focusGained == false) {
				recalculate();
			}
		};
		final EventHandler enterHandler = e -> {
			recalculate();
		};
		quantityField.focusedProperty().addListener(changeL);
		unitPriceField.focusedProperty().addListener(changeL);
		discountPercentField.focusedProperty().addListener(changeL);
		discountAmountField.focusedProperty().addListener(changeL);
		quantityField.setOnAction(enterHandler);
		unitPriceField.setOnAction(enterHandler);
		discountPercentField.setOnAction(enterHandler);
		discountAmountField.setOnAction(enterHandler);
		
	}
	
	/**
	 * Returns null when the article has no variants, when the dialog is cancelled or nothing is
	 * chosen, and when the placeholder is picked. The placeholder is inserted at index 0 with zero
	 * price deviation and is recognised by identity. For example, an article with two variants
	 * shows three choices, and picking the first yields null.
	 */
	private static ArticleVariant selectVariant(final Article article) {
		ArrayList allVariants = ArticleVariant.listByArticle(article.id);
		if (TList.isEmpty(allVariants)) {
			return null;
		}
		
		ArticleVariant hint = new ArticleVariant(); hint.name = "(keine Artikelvariante wählen)"; hint.priceDeviation = java.math.BigDecimal.ZERO;
		allVariants.add(0, hint);
		
		QuickSelect dialog = new QuickSelect("Artikel-Variante wählen");
		boolean ok = dialog.open(allVariants);
		if (ok == false) {
			return null;
		}
		ArticleVariant select = (ArticleVariant) dialog.getSelectedItem();
		if (select != null && select != hint) {
			return select;
		}
		return null;
	}
	
	/**
	 * Stores the stage and the transaction, mirrors every table selection into the form, and
	 * starts with a new position. A null selection, as after clearSelection, also leads to a new
	 * position.
	 */
	protected final void bind(PositionsStage positionList, CashTransaction positionStore) {
		this.positionList = positionList;
		this.positionStore = positionStore;
		positionList.getPositionTable().getTableView().getSelectionModel().selectedItemProperty().addListener((val, oldSelected, newSelected) -> {
			SalesPosition selected = (SalesPosition) newSelected;
			if (selected == null) {
				newPosition();
				return;
			}
			
			showPosition(selected);
		});
		newPosition();
	}
	
	/**
	 * A new position has type 1 and the standard VAT factor. It is not added to the transaction
	 * until it is saved, so showPosition labels the save button as adding.
	 */
	private void newPosition() {
		SalesPosition position = new SalesPosition();
		position.type = 1;
		position.taxRate = InvoiceSettings.getStandardVatFactor();
		showPosition(position);
	}
	
	/**
	 * Fills every field from the given position and makes it currentPosition. A position the
	 * transaction already contains gets the save label and an enabled delete button; any other
	 * position gets the add label and a disabled delete button.
	 */
	private void showPosition(SalesPosition seled) {
		currentPosition = seled;
		
		selectedLabel.setText(seled.getDescriptionText());
		articleNrField.setText(seled.articleNo);
		eanField.setText(seled.ean);
		descriptionArea.setText(seled.description);
		quantityField.setText(TC.toString(seled.quantity, -1));
		unitPriceField.setText(TC.toString(seled.unitPrice, 2, 4));
		taxRateField.setText(TC.toString(seled.taxRate, -1));
		totalPriceField.setText(TC.toString(seled.totalPrice, 2));
		discountPercentField.setText(TC.toString(seled.discountPercent, 0, 4));
		discountAmountField.setText(TC.toString(seled.discountAmount, 2));
		endPriceField.setText(TC.toString(seled.netAmount, 2));
		
		boolean delEnabled;
		boolean posInTable = positionStore.containsItem(seled);
		if (posInTable) {
			saveButton.setText("Position speichern");
			saveButton.setIcon(TIcons.ok, TColor.positive);
			delEnabled = true;
		} else {
			saveButton.setText("Position hinzufügen");
			saveButton.setIcon(TIcons.plusCart, TColor.positive);
			delEnabled = false;
		}
		deleteButton.setDisable(delEnabled == false);
	}
	
	/**
	 * Copies the editable fields into currentPosition; totalPrice and netAmount are not read back
	 * here.
	 */
	private void readFields() {
		currentPosition.articleNo = articleNrField.getText();
		currentPosition.ean = eanField.getText();
		currentPosition.description = descriptionArea.getText();
		
		currentPosition.quantity = TC.toBigDecimal(quantityField.getText(), -1, true);
		currentPosition.unitPrice = TC.toBigDecimal(unitPriceField.getText(), 4, true);
		currentPosition.taxRate = TC.toBigDecimal(taxRateField.getText(), -1, false);
		
		currentPosition.discountPercent = TC.toBigDecimal(discountPercentField.getText(), -1, true);
		currentPosition.discountAmount = TC.toBigDecimal(discountAmountField.getText(), 2, true);
		
		currentPosition.stockChange = stockCheckBox.isSelected() ? currentPosition.quantity : null;
	}
	
	/**
	 * Writes the form into currentPosition, lets it compute its amounts, and then shows only the
	 * total and the end amount again. When the position is one already in the table, the change
	 * lands on that object before save is pressed.
	 */
	private void recalculate() {
		readFields();
		currentPosition.calculateAmounts();
		totalPriceField.setText(TC.toString(currentPosition.totalPrice, 2));
		endPriceField.setText(TC.toString(currentPosition.netAmount, 2));
	}
	
}
