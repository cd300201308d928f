/*
 * Writes a landscape A4 PDF listing the transactions of a CashDay, one table row of ten cells per
 * transaction, under a bold header row. getFileName, getDirectory and autoOpen supply PrPdf with
 * the file name, the print directory from AppConfig and true for auto-opening. createPdf registers
 * page header and footer handlers before any content is laid out. It then adds the table, sets
 * page labels, has the footer draw the page count and closes the document. A missing day or empty
 * transaction list produces no content and a status error instead.
 */
package newmod.kasse.pdf;

import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PageLabelNumberingStyleConstants;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;

import java.nio.file.Path;
import java.nio.file.Paths;

import Control.AppConfig;
import newmod.kasse.cashdesk.CashTransaction;
import system.print.PrPdf;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TList;

public final class CashTransactionPdf extends PrPdf {
        
    public CashTransactionPdf(newmod.kasse.misc.CashDay constr, Status st) {
        super(constr, st);
    }
    
    @Override
    public String getFileName() {
        return "Kassen-Vorgänge";
    }
    
    @Override
    public Path getDirectory() {
        return Paths.get(AppConfig.getPrintDirPath());
    }
    
    @Override
    public boolean autoOpen() {
        return true;
    }
    
    @Override
    protected boolean createPdf(Object data, PdfWriter writer, PdfDocument pdf, Status status) {
        
        // The data is cast to CashDay; an object of another type throws ClassCastException here.
        newmod.kasse.misc.CashDay cashDay = (newmod.kasse.misc.CashDay) data;
        
        // A null day, or a transaction list that TList.isEmpty reports as empty, ends here with
        // false before any handler is registered or page created.
        if (cashDay == null || TList.isEmpty(cashDay.transactions)) {
            status.addError("Keine Daten zum drucken vorhanden");
            return false;
        }
        String header = "Kassen-Vorgänge";
        
        // Handlers are registered before the Document is created so that they already receive the
        // events of the first page: START_PAGE for the header, END_PAGE for the footer.
        pdf.addEventHandler(PdfDocumentEvent.START_PAGE, new HeaderEventHandler(this, header));

        FooterEventHandler footer = new FooterEventHandler(this);
        pdf.addEventHandler(PdfDocumentEvent.END_PAGE, footer);

        Document           doc = new Document(pdf, PageSize.A4.rotate());
        doc.setMargins(45, 45, 45, 45);
        
        // Ten equal relative widths, one per header cell below; the table fills cells row by row,
        // so header and body cells must keep the same count and order.
        Table             t = new Table(new float[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1});

        t.addHeaderCell (new Paragraph("Kasse"    ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Lfd. Nr." ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Zeitpunkt").setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Vorgang"  ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Betrag"   ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Zahlung"  ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold   ()));
        t.addHeaderCell (new Paragraph("Bar-Bestand").setTextAlignment(TextAlignment.CENTER).addStyle(styleBold()));
        t.addHeaderCell (new Paragraph("Bearbeiter").setTextAlignment(TextAlignment.CENTER).addStyle(styleBold ()));
        t.addHeaderCell (new Paragraph("Kunde"    ).setTextAlignment(TextAlignment.CENTER).addStyle(styleBold  ()));
        t.addHeaderCell (new Paragraph("Bemerkungen").setTextAlignment(TextAlignment.CENTER).addStyle(styleBold()));

        // Each transaction fills exactly ten cells, which makes one row; text goes left, amounts
        // right, and the sequence number and payment mode are centered.
        for (CashTransaction tx: cashDay.transactions) {

            String registerText = tx.getRegisterText(status, false);

            t.addCell (new Paragraph(str(registerText)).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault())); // kasse
            t.addCell (new Paragraph(String.valueOf(tx.sequenceNumber)).setTextAlignment(TextAlignment.CENTER).addStyle(styleDefault())); // lfd nr
            t.addCell (new Paragraph(str(TCal.toString(tx.timestamp))).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault())); // zeitpunkt
                t.addCell (new Paragraph(str(CashTransaction.typeName   (tx.type))).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault())); // typ
                t.addCell (new Paragraph(str(TC.toString(tx.totalAmount, 2))).setTextAlignment(TextAlignment.RIGHT ).addStyle(styleDefault())); // betrag
                t.addCell (new Paragraph(str(tx.paymentModeName ())).setTextAlignment(TextAlignment.CENTER).addStyle(styleDefault())); // zahlung
                t.addCell (new Paragraph(str(TC.toString(tx.cashBalanceNew, 2))).setTextAlignment(TextAlignment.RIGHT ).addStyle(styleDefault())); // bar-bestand
                t.addCell (new Paragraph(str(tx.clerk           )).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault())); // bearbeiter
                t.addCell (new Paragraph(str(tx.getCustomerText())).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault())); // kunde
                t.addCell (new Paragraph(str(tx.remarks         )).setTextAlignment(TextAlignment.LEFT  ).addStyle(styleDefault()));
        }

        doc.add(t);

        // Page labels use arabic numerals with the prefix Seite, set once the table's pages exist.
        pdf.getFirstPage().setPageLabel(PageLabelNumberingStyleConstants.DECIMAL_ARABIC_NUMERALS, "Seite ");
        pdf.getLastPage() .setPageLabel(PageLabelNumberingStyleConstants.DECIMAL_ARABIC_NUMERALS, "Seite ");
        // Runs after the table is added so the number of pages is final, and before close so the
        // count is written into the file.
        footer.drawPageCount(pdf);

        // Closing the Document also closes the PdfDocument and writes the file; true then reports
        // success.
        doc.close();
        return true;
    }
}
