/*
 * Shows one cash transaction as a detail view. A grid of title-styled labels holds the header
 * data, wrapped labels hold the remark texts, and below them sit the items table and the tax
 * summary table. showReceipt fills every part and keeps the transaction in a field. The PDF and
 * print toolbar handlers act on that field, so they do nothing until showReceipt has been called.
 */
package newmod.kasse.gui;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.SalesPosition;
import newmod.kasse.cashdesk.TaxSummary;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TSize;
import Tools.files.TextBuilder;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

public final class ReceiptPanel extends BorderPane {

    private final XLabel typeLabel = new XLabel();
    private final XLabel registerLabel = new XLabel();
    private final XLabel numberLabel = new XLabel();
    private final XLabel customerLabel = new XLabel();
    private final XLabel timeLabel = new XLabel();
    private final XLabel employeeLabel = new XLabel();
    private final XLabel totalLabel = new XLabel();
    private final XLabel paymentMethodLabel = new XLabel();
    private final XLabel paymentTypeLabel = new XLabel();

    private final Label remarksTopLabel = new Label();
    private final Label remarksBottomLabel = new Label();
    private final Label remarksLabel = new Label();

    private final ItemTable itemTable = new ItemTable();

    private final TaxSummaryTable taxSummaryTable = new TaxSummaryTable();

    /**
     * Null until showReceipt runs. The button handlers check it before calling printReceipt.
     */
    private CashTransaction receipt;

    public ReceiptPanel() {
        XButton printPdfButton = new XButton(TIcons.pdf, TColor.black, "PDF erstellen");
        XButton printButton = new XButton(TIcons.print, TColor.black, "Drucken");
        XButton printReceipt = new XButton(TIcons.print, TColor.black, "Bon drucken");

        ToolBar toolBar = new ToolBar(printPdfButton, printButton);

        // The PDF and print handlers differ in the flag passed to printReceipt: false here, true
        // for the print button. Each shows the status message if the call returns false or the
        // status has collected errors.
        printPdfButton.setOnAction((ActionEvent event) -> {
            if (receipt != null) {
                Status status = new Status();
                boolean shown = receipt.printReceipt(status, false);
                if (!shown || status.hasErrors()) {
                    MsgStatus.msg(null, "Problem beim Erstellen des PDF-Bons", status);
                }
            }
        });
        printButton.setOnAction((ActionEvent event) -> {
            if (receipt != null) {
                Status status = new Status();
                boolean shown = receipt.printReceipt(status, true);
                if (!shown || status.hasErrors()) {
                    MsgStatus.msg("Problem beim Drucken des PDF-Bons", status);
                }
            }
        });
        printReceipt.setOnAction((ActionEvent event) -> {
            Status status = new Status();

            MsgStatus.msg("Bon drucken", status);
        });

        // The grid has four columns. Each addLabelAndNode fills a label cell and a value cell, so
        // a row holds at most two pairs, and ln starts the next row.
        XGrid xgrid = new XGrid(4);
        xgrid.addLabelAndNode("Typ", null, typeLabel, true); xgrid.ln();
        xgrid.addLabelAndNode("Kasse", null, registerLabel, true); xgrid.addLabelAndNode("Lfd.-Nr.", null, numberLabel, true); xgrid.ln();
        xgrid.addLabelAndNode("Zeitpunkt", null, timeLabel, true); xgrid.addLabelAndNode("Bearbeiter", null, employeeLabel, true); xgrid.ln();
        xgrid.addLabelAndNode("Gesamtbetrag", null, totalLabel, true); xgrid.addLabelAndNode("Zahlungsweise", null, paymentMethodLabel, true); xgrid.ln();
        xgrid.addLabelAndNode("Zahlungsart", null, paymentTypeLabel, true); xgrid.ln();
        xgrid.addLabelAndNode("Kunde", null, customerLabel, true); xgrid.ln();
        xgrid.setDefaultConstraints();

        TStyle.getDefaultTitleStyle().apply(typeLabel, registerLabel, customerLabel, numberLabel, totalLabel,
                timeLabel, employeeLabel, paymentMethodLabel, paymentTypeLabel);

        setTop(toolBar);

        remarksTopLabel.setWrapText(true);
        remarksBottomLabel.setWrapText(true);
        remarksLabel.setWrapText(true);

        // The VBox order is the on-screen order from top to bottom: header grid, top remarks,
        // items, tax summary, bottom remarks, then the free remarks.
        VBox vbox = new VBox(TSize.spacing.get(), xgrid.getGridPane(), remarksTopLabel, itemTable, taxSummaryTable, remarksBottomLabel, remarksLabel);

        setCenter(vbox);

        double ith = itemTable.getPrefHeight();
        // Sizes are passed through TSize.scalePx, so the tax table's minimum of 100 and preferred
        // height of 120 scale with the UI size setting.
        taxSummaryTable.setMinHeight(TSize.scalePx(100.0));
        taxSummaryTable.setPrefHeight(TSize.scalePx(120.0));

        System.out.println("min " + ith);
    }

    public final void showReceipt(CashTransaction receipt) {
        // A null argument is replaced by a new empty CashTransaction, so every label gets that
        // object's default values instead of failing.
        if (receipt == null) {
            receipt = new CashTransaction();
        }

        // Stored for the toolbar handlers, which print whichever transaction was shown last.
        this.receipt = receipt;

        // One Status collects problems from the register text and from both loads. An error in
        // either load leaves both tables unchanged.
        Status status = new Status();

        typeLabel.setText(CashTransaction.typeName(receipt.type));
        registerLabel.setText(receipt.getRegisterText(status, true));
        numberLabel.setText(String.valueOf(receipt.sequenceNumber));

        timeLabel.setText(TCal.toString(receipt.timestamp, true, false));
        employeeLabel.setText(receipt.clerk);

        totalLabel.setText(TC.toString(receipt.totalAmount, 2));
        paymentMethodLabel.setText(receipt.paymentModeName());
        // For cash payments the label shows the fixed word "bar"; for every other mode it shows
        // the transaction's paymentType text.
        paymentTypeLabel.setText(receipt.paymentMode == CashTransaction.paymentCash ? "bar" : receipt.paymentType);
        customerLabel.setText(receipt.getCustomerText());

        // Register and transaction texts are joined line by line. trim drops the leading or
        // trailing line break left when one of them is empty.
        TextBuilder topText = new TextBuilder();
        topText.appendLine(receipt.textRegister1);
        topText.appendLine(receipt.textTransaction1);
        remarksTopLabel.setText(topText.toString().trim());
        TextBuilder bottomText = new TextBuilder();
        bottomText.appendLine(receipt.textRegister2);
        bottomText.appendLine(receipt.textTransaction2);
        remarksBottomLabel.setText(bottomText.toString().trim());
        remarksLabel.setText(receipt.remarks);

        ArrayList<SalesPosition> itemList = receipt.loadItems(status);
        ArrayList<TaxSummary> summaryList = receipt.loadSums(status);

        // On error the labels already show the new transaction while both tables keep the rows of
        // the previous one.
        if (status.hasErrors()) {
            MsgStatus.msg("Daten können nicht geladen werden", status);
        } else {
            itemTable.getItems().setAll(itemList);
            taxSummaryTable.getItems().setAll(summaryList);
        }
    }
}
