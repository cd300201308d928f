/*
 * Writes a landscape A4 PDF of a SalesReport with a three-line page header, a table and a paged
 * footer. The header holds the company, registers and period. The table has a date column, three
 * columns (net, tax, gross) for each tax rate of the report and three total columns, so its width
 * follows the number of rates. It has one row per PeriodSummary, filled from findEntry and
 * getTotal, and a final Gesamt row taken from the report's summarizeForRate and summarizeAll
 * rather than summed here. Handlers are registered before the Document exists, and the footer page
 * count is filled in after the table is laid out.
 */
package newmod.kasse.pdf;

import com.itextpdf.io.font.FontConstants;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PageLabelNumberingStyleConstants;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfString;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfTextAnnotation;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.Style;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import Control.AppConfig;
import app.actions.AppActions;
import model.company.CompanyField;
import newmod.kasse.cashdesk.PeriodSummary;
import newmod.kasse.cashdesk.SalesReport;
import newmod.kasse.cashdesk.TaxSummary;
import system.print.PrPdf;
import system.status.Status;
import system.tools.TC;
import Tools.files.TextBuilder;

public final class SalesReportPdf extends PrPdf {
        
    public SalesReportPdf(SalesReport constr, Status st) {
        super(constr, st);
    }
    
    @Override
    public String getFileName() {
        return "Kasse Auswertung";
    }
    
    @Override
    public Path getDirectory() {
        return Paths.get(AppConfig.getPrintDirPath());
    }
    
    @Override
    public boolean autoOpen() {
        return true;
    }
    
    /**
     * Turns an amount into cell text; when TC.toString returns null the cell gets an empty string,
     * so Paragraph never receives null.
     */
    private static String formatAmount(BigDecimal v) {
        String s = TC.toString(v, 2);
        if (s != null) return s;
        else           return new String();
    }
    
    @Override
    protected boolean createPdf(Object data, 
                                PdfWriter writer, 
                                PdfDocument pdf, 
                                Status status) {
                
        // The data is cast to SalesReport; another type throws ClassCastException here.
        SalesReport report = (SalesReport) data;
        
        // A null report produces no output and an error in status.
        if (report == null) {
            status.addError("Data is null");
            return false;
        }

        // Header lines in order: the value from createMultiDbFolder for CompanyField.name, then
        // Umsatz followed by the register text, then the period text.
        String    company = AppActions.createMultiDbFolder(CompanyField.name);
        String       text = report.getPeriodText();
        String    kasseTx = report.getRegistersText();
        
        TextBuilder sb = new TextBuilder();
        sb.appendLine(company);
        sb.appendLine("Umsatz "+ kasseTx);
        sb.appendLine(text);
        String headerText = sb.toString();
        // Registered before the Document is created so the first page already gets header and
        // footer.
        pdf.addEventHandler(PdfDocumentEvent.START_PAGE, new HeaderHandler(this, headerText));
        
        FooterHandler footer = new FooterHandler(this);
        pdf .addEventHandler(PdfDocumentEvent.END_PAGE,  footer);
        
        Document           doc = new Document(pdf, PageSize.A4.rotate());
        doc.setMargins(45, 45, 45, 45);
        
        // Both styles share this size; psBold is used for headers and every total cell, psNorm for
        // the per-rate cells of period rows.
        float fontSize = getDefaultFontSize();
        
        Style psNorm = new Style();
        psNorm.setFont(PdfFontFactory.createFont(FontConstants.HELVETICA));
        psNorm.setFontSize(fontSize);
        
        Style psBold = new Style();
        psBold.setFont(PdfFontFactory.createFont(FontConstants.HELVETICA_BOLD));
        psBold.setFontSize(fontSize);
        
        ArrayList<BigDecimal> taxRates = report.getTaxRates();
        int taxCount  = taxRates.size();
        
        // date column, three columns per tax rate and three total columns
        int colCount  = taxCount * 3 + 4;
        
        ArrayList<UnitValue> columns = new ArrayList<UnitValue>();
        
        // All columns get the same percentage, and integer division truncates: 2 rates give 10
        // columns of 10 percent, while 3 rates give 13 columns of 7 percent, 91 percent in all.
        float colWidth = 100/colCount;
        for (int i=0; i<colCount; i++) {
            columns.add(new UnitValue(UnitValue.PERCENT, colWidth));
        }
        Table t = new Table(columns.toArray(new UnitValue[columns.size()]));
        
        // Header order must match the cell order of every row below: date, then net, tax and gross
        // per rate in getTaxRates order, then the three totals.
        t.addHeaderCell(new Paragraph("Datum").setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
        for (BigDecimal tax : taxRates) {
            String taxRate = "USt. "+TC.toString(tax, -1)+"%";
            t.addHeaderCell(new Paragraph(taxRate+"\nNetto" ).setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
            t.addHeaderCell(new Paragraph(taxRate+"\nSteuer").setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
            t.addHeaderCell(new Paragraph(taxRate+"\nBrutto").setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
        }
            t.addHeaderCell(new Paragraph("Gesamt\nNetto" ).setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
            t.addHeaderCell(new Paragraph("Gesamt\nSteuer").setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
            t.addHeaderCell(new Paragraph("Gesamt\nBrutto").setTextAlignment(TextAlignment.CENTER).addStyle(psBold));
        
        // Each period adds exactly colCount cells, so its row stays aligned with the header.
        for (PeriodSummary period : report.getPeriods()) {
            
            t.addCell(period.getPeriodText()).addStyle(psNorm);
            for (BigDecimal tax : taxRates) {
                // Looked up once per rate and used for its three cells.
                TaxSummary tsum = period.findEntry(tax);
                t.addCell(new Paragraph(formatAmount(tsum.net)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psNorm));
                t.addCell(new Paragraph(formatAmount(tsum.tax)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psNorm));
                t.addCell(new Paragraph(formatAmount(tsum.gross)).setTextAlignment(TextAlignment.RIGHT).addStyle(psNorm));
            }
            TaxSummary total = period.getTotal();
            t.addCell(new Paragraph(formatAmount(total.net)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
            t.addCell(new Paragraph(formatAmount(total.tax)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
            t.addCell(new Paragraph(formatAmount(total.gross)).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
        }
        // The closing row repeats the row layout, bold throughout, with label Gesamt in the date
        // column.
        t.addCell(new Paragraph("Gesamt").setTextAlignment(TextAlignment.LEFT).addStyle(psBold));
        for (BigDecimal tax : taxRates) {
            TaxSummary tsum = report.summarizeForRate(tax);
            t.addCell(new Paragraph(formatAmount(tsum.net)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
            t.addCell(new Paragraph(formatAmount(tsum.tax)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
            t.addCell(new Paragraph(formatAmount(tsum.gross)).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
        }
        // The grand total comes from the report, matching the total columns of the period rows
        // only as far as summarizeAll agrees with getTotal.
        TaxSummary total = report.summarizeAll();
        t.addCell(new Paragraph(formatAmount(total.net)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
        t.addCell(new Paragraph(formatAmount(total.tax)  ).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
        t.addCell(new Paragraph(formatAmount(total.gross)).setTextAlignment(TextAlignment.RIGHT).addStyle(psBold));
        
        doc.add(t);

        PdfAnnotation ann = new PdfTextAnnotation(new Rectangle(36, 755, 30, 30))
                .setTitle(new PdfString("Example"))
                .setContents("This is a post-it annotation");
        pdf.getLastPage().addAnnotation(ann);

        // Page labels use arabic numerals with the prefix Seite, set once all table pages exist.
        pdf.getFirstPage().setPageLabel(PageLabelNumberingStyleConstants.DECIMAL_ARABIC_NUMERALS, "Seite ");
        pdf.getLastPage() .setPageLabel(PageLabelNumberingStyleConstants.DECIMAL_ARABIC_NUMERALS, "Seite ");
        // Runs after the table is laid out so getNumberOfPages is final, and before close so the
        // shared form is written.
        footer.drawPageCount(pdf);
        
        // Closing the Document also closes the PdfDocument and writes the file.
        doc.close();
        return true;
    }
}
