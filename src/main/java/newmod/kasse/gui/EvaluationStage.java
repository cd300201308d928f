/*
 * Runs a sales evaluation over cash registers and shows it as a table. onInit builds the filter
 * bar: a date range, grouping by day or month, an option to include invoices, and one check box
 * per register loaded. The start button builds a new SalesReport from those filters, loads it, and
 * shows its periods in a SummaryTable. The PDF and CSV buttons reuse the report and the table from
 * the latest successful run and do nothing before one exists.
 */
package newmod.kasse.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.SalesReport;
import newmod.kasse.cashdesk.SummaryTable;
import newmod.kasse.pdf.SalesReportPdf;
import system.csv.EsExportCSVOptions;
import system.csv.ExportTableToCSV;
import system.status.Status;
import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TSize;
import system.ui.XButton;
import system.ui.controls.XDate;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

public final class EvaluationStage extends EditStage {

	private final CheckBox includeInvoicesBox = new CheckBox("Rechnungen\neinbeziehen");
	private final BorderPane resultPane = new BorderPane();
	private final HBox topBox = new HBox(TSize.spacing.get());
	private final RadioButton dayRadio = new RadioButton("Tag");
	private final RadioButton monthRadio = new RadioButton("Monat");
	private final FlowPane cashRegisterPane = new FlowPane(Orientation.HORIZONTAL, TSize.spacing.get(), TSize.spacing.get());
	/**
	 * Maps each register check box to its register, and iterates in insertion order, which is also
	 * the display order.
	 */
	private final LinkedHashMap<CheckBox, CashRegister> registerBoxes = new LinkedHashMap<>();
	private XDate dateFromField;
	private XDate dateToField;
	private SalesReport evaluation;
	private SummaryTable resultView;

	@Override protected boolean onOkClicked(Object o) {
		// OK has no effect beyond returning true, and no data is saved here.
		return true;
	}

	@Override
	protected void onInitToolBar(Object o, ToolBar toolBar) {
		setCloseToolBar();
		final XButton startEvaluationBtn = new XButton(TIcons.barchart, TColor.positive, "Auswertung starten");
		final XButton createPdfBtn = new XButton(TIcons.pdf, TColor.warning, "PDF erstellen / drucken");
		final XButton exportCsvBtn = new XButton(TIcons.save, "Export CSV");
		toolBar.getItems().addAll(startEvaluationBtn, createPdfBtn, exportCsvBtn);

		startEvaluationBtn.setOnAction(a -> {
			final Status status = new Status();
			// Each run starts a fresh report. The day radio selects daily grouping, and otherwise
			// the report groups by month.
			evaluation = new SalesReport(dayRadio.isSelected(), includeInvoicesBox.isSelected());
			evaluation.setPeriod(dateFromField.getDate(), dateToField.getDate());
			final ArrayList<CashRegister> regids = new ArrayList<>();
			// Only registers whose box is ticked are passed on. If none are ticked, the report
			// gets an empty list.
			for (final CheckBox cb : registerBoxes.keySet()) if (cb.isSelected()) regids.add(registerBoxes.get(cb));
			evaluation.setRegisters(regids);
			evaluation.load(status);
			// If loading reports errors, the message is shown and the previous result stays on
			// screen.
			if (MsgStatus.msgOnError(this, "Auswertung konnte nicht durchgeführt werden", status)) return;
			resultView = new SummaryTable(evaluation);
			resultPane.setCenter(resultView);
			resultView.getItems().setAll(evaluation.getPeriods());

		});

		createPdfBtn.setOnAction(a -> {
			final Status status = new Status();
			// The PDF button is ignored until an evaluation has been started.
			if (evaluation == null) return;
			final SalesReportPdf pdf = new SalesReportPdf(evaluation, status);
			// A message appears if createPdf returns false or the status has errors.
			if (!pdf.createPdf() || status.hasErrors()) MsgStatus.msgOnError(null, "Problem bei PDF-Erstellung", status);
		});

		exportCsvBtn.setOnAction(a -> {
			if (resultView == null) return;
			final ExportTableToCSV csvExport = new ExportTableToCSV();
			final EsExportCSVOptions options = new EsExportCSVOptions();
			options.setOwner(this);
			// Closing the options dialog without confirming cancels the export.
			if (!options.open(csvExport)) return;
			final Status status = new Status();
			final boolean ok = csvExport.export(resultView, status);
			if (status.hasErrors() || !ok) {
				MsgStatus.msg("Problem beim Export aufgetreten", status);
				return;
			}
			csvExport.showFinishDialog();
		});
	}

	@Override protected StageSize getStageSize() {
		return StageSize.maximized;
	}

	@Override protected String getWindowTitle() {
		return "Kasse Auswertung";
	}

	@Override
	protected void onInit(Object object, BorderPane bodyPane) {
		final XGrid xgrid = new XGrid(2);
		dateFromField = xgrid.addXDate("Datum von", null);
		xgrid.ln();
		dateToField = xgrid.addXDate("Datum bis", null);
		xgrid.ln();
		xgrid.setDefaultConstraints();
		bodyPane.setCenter(resultPane);
		final GridPane boxLeft = xgrid.getGridPane();
		dayRadio.setSelected(true);
		TFx.setToggleGroup(dayRadio, monthRadio);
		final VBox vboxMid = new VBox(new Label("Zusammenfassen nach"), dayRadio, monthRadio);

		final Status status = new Status();
		final ArrayList<CashRegister> registers = CashRegister.loadAll(status);
		// If no register could be loaded, a message is shown and the register pane stays empty.
		if (status.hasErrors() || TList.isEmpty(registers)) {
			MsgStatus.msg(this, "Es kann keine Kasse geladen werden", status);
		} else {
			cashRegisterPane.getChildren().add(new Label("Kassen einbeziehen"));
			for (final CashRegister cr : registers) {
				final CheckBox cb = new CheckBox(cr.getLabel(false));
				registerBoxes.put(cb, cr);
				// Test registers start unticked, so they are left out unless the user selects
				// them.
				cb.setSelected(!cr.isTestRegister());
				cashRegisterPane.getChildren().add(cb);
			}
		}

		topBox.getChildren().addAll(boxLeft, new Separator(Orientation.VERTICAL), vboxMid, new Separator(Orientation.VERTICAL), includeInvoicesBox,
				new Separator(Orientation.VERTICAL), cashRegisterPane);
		resultPane.setTop(topBox);
	}

}
