/*
 * Renders one cash-desk transaction as an A4 PDF receipt with the iText layout API, filling the
 * hooks of PrPdf: file name, default font size, auto-open flag, output directory and the document
 * body in createPdf. createPdf branches on the transaction type. Sale and invoice types load the
 * register, sales positions and tax sums, then write the logo, header texts, a position table that
 * ends in tax summary rows, and a payment table. Deposit and withdrawal types print a
 * balance-before, amount and balance-after table instead. Any other type only adds an error to the
 * Status and returns false.
 */
package newmod.kasse.pdf;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.border.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import app.billing.Document2;
import lombok.SneakyThrows;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.cashdesk.SalesPosition;
import newmod.kasse.cashdesk.TaxSummary;
import system.print.PrPdf;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TMath;
import system.tools.TString;

public class CashReceiptPdf extends PrPdf
{
	/**
	 * Casts the print data held by PrPdf to CashTransaction, so data of any other type would throw
	 * a ClassCastException here and in createPdf.
	 */
	@Override
	public String getFileName()
	{	return ((CashTransaction)getData()).describe(false);
	}
	@Override
	protected float getDefaultFontSize()
	{	return 12f;
	}
	@Override
	public boolean autoOpen()
	{	return false;
	}

	/**
	 * The directory is read from the application config on every call, so a changed print path
	 * applies to the next receipt.
	 */
	@Override
	public Path getDirectory()
	{	return Paths.get(Control.AppConfig.getPrintDirPath());
	}

    /**
     * Hands the transaction to PrPdf; getFileName casts it back from getData.
     */
    public CashReceiptPdf(CashTransaction transaction, Status status)
	{	super(transaction, status);
	}

	@Override
	@SneakyThrows
	protected boolean createPdf
	(	Object printData,
		PdfWriter pdfWriter,
		PdfDocument pdfDoc,
		Status status
	)
	{	CashTransaction transaction = (CashTransaction)printData;

		//sale and invoice receipts
		if(transaction.type == CashTransaction.typeSale || transaction.type == CashTransaction.typeInvoice || transaction.type == CashTransaction.typeInvoiceAlt)
		{
			// The layout Document wraps pdfDoc and is closed only on the success path below, not
			// on the error return.
			Document document = new Document(pdfDoc, PageSize.A4);

			//load register data
			CashRegister register = transaction.getRegister(status);

			//load sales positions
			ArrayList<SalesPosition> salesPositions = transaction.loadItems(status);

			//load tax summary
			ArrayList<TaxSummary> taxSummaries = transaction.loadSums(status);

			// All three loads run before this check, so an error recorded by any of them, or a
			// missing register, skips the whole receipt and leads to the error message after this
			// block.
			if(!status.hasErrors() && register != null)
			{	//Logo from register configuration
				// The logo path is turned into a URL because that is the form passed to
				// ImageDataFactory.create; it is drawn 60 points high and centered.
				if(register.logoPdf != null)
				{	ImageData idat = ImageDataFactory.create(register.logoPdf.toUri().toURL());
					Image logo = new Image(idat).setHeight(60f);
					logo.setHorizontalAlignment(HorizontalAlignment.CENTER);
					document.add(logo);
				}

				//register text
				if(TString.isSet(transaction.textRegister1))
				{	document.add(new Paragraph(str(transaction.textRegister1)));
				}

				// The top line starts with the register text and gets the sequence number
				// appended, plus the invoice number when one is linked; for sequence 42 and
				// invoice R-100 it ends with " • Bon Nr. 42 • Rechnung R-100".
				String topLine = transaction.getRegisterText(status, false);

				topLine = TString.concat(topLine, " • Bon Nr. ", String.valueOf(transaction.sequenceNumber), null);

				Document2 invoice = transaction.getInvoice();
				if(invoice != null)
				{	topLine = TString.concat(topLine, " • Rechnung ", invoice.number, null);
				}

				Paragraph p = new Paragraph(topLine);
				p.setTextAlignment(TextAlignment.CENTER);
				document.add(p);

				// The transaction timestamp goes on its own centered line below the top line.
				p = new Paragraph(TCal.toString(transaction.timestamp, true, false));
				p.setTextAlignment(TextAlignment.CENTER);
				document.add(p);

				//customer text
				String customerText = transaction.getCustomerText();
				if(TString.isSet(customerText))
				{	p = new Paragraph(customerText);
					document.add(p);
				}

				//transaction text
				if(TString.isSet(transaction.textTransaction1))
				{	document.add(new Paragraph(transaction.textTransaction1));
				}

				//Position
				Table table = getTable(true, new float[]{15f, 44f, 9f, 11f, 10f, 11f});

				// The six relative column widths 15, 44, 9, 11, 10 and 11 add up to 100; the
				// header cells are added in the same order as the per-position cells in the loop
				// below.
				Paragraph header11 = new Paragraph("Artikel-Nr.").setTextAlignment(TextAlignment.CENTER);
				table.addHeaderCell(header11.addStyle(styleBold()));

				Paragraph header12 = new Paragraph("Bezeichnung").setTextAlignment(TextAlignment.CENTER);
				table.addHeaderCell(header12.addStyle(styleBold()));

				Paragraph header13 = new Paragraph("Menge").setTextAlignment(TextAlignment.RIGHT);
				table.addHeaderCell(header13.addStyle(styleBold()));

				Paragraph header14 = new Paragraph("Einzel").setTextAlignment(TextAlignment.RIGHT);
				table.addHeaderCell(header14.addStyle(styleBold()));

				Paragraph header15 = new Paragraph("USt.").setTextAlignment(TextAlignment.RIGHT);
				table.addHeaderCell(header15.addStyle(styleBold()));

				// Only typeInvoice labels the last column "Netto"; the other receipt types show
				// "Gesamt", while the cells below always hold item.netAmount.
				String netGross = "Gesamt";
				if(transaction.type == CashTransaction.typeInvoice)
				{	netGross = "Netto";
				}
				Paragraph header16 = new Paragraph(netGross).setTextAlignment(TextAlignment.RIGHT);
				table.addHeaderCell(header16.addStyle(styleBold()));

				// Each position adds exactly six cells, one per column, so rows stay aligned;
				// adding a cell more or less would shift every later cell into the wrong column.
				for(SalesPosition item: salesPositions)
				{	table.addCell(str(item.articleNo));

					Cell descriptionCell = new Cell();
					descriptionCell.add(str(item.description));
					// A discount prints as an extra italic line in the same description cell, made
					// of "Rabatt ", the percent, " zzgl. " and the discount amount.
					if(item.hasDiscount())
					{	String percent = TC.toStringPercent(item.discountPercent, 3);
						String amount = TC.toString(item.discountAmount, 2);
						percent = TString.concat(percent, " zzgl. ", amount, null);
						descriptionCell.add(new Paragraph(str("Rabatt " + percent)).addStyle(styleItalic()));
					}
					table.addCell(descriptionCell);

					Paragraph quantity = new Paragraph(str(TC.toString(item.quantity, -1)));
					quantity.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(quantity.addStyle(styleDefault()));

					Paragraph price = new Paragraph(str(TC.toString(item.unitPrice, 2)));
					price.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(price.addStyle(styleDefault()));

					Paragraph tax = new Paragraph(str(TC.toStringPercent(item.taxRate, 2)));
					tax.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(tax.addStyle(styleDefault()));

					Paragraph net = new Paragraph(str(TC.toString(item.netAmount, 2)));
					net.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(net.addStyle(styleDefault()));
				}

				//rowspan and colspan
				Paragraph taxRate = new Paragraph("USt.-Satz");
				taxRate.setTextAlignment(TextAlignment.RIGHT);
				// The summary header spans the first three columns, so 3 + 1 + 1 + 1 cells fill
				// one six-column row, with Netto, Steuer and Brutto under the Einzel, USt. and
				// last columns.
				table.addCell(new Cell(1, 3).add(taxRate.addStyle(styleBold())));

				Paragraph net = new Paragraph("Netto");
				net.setTextAlignment(TextAlignment.RIGHT);
				table.addCell(new Cell(1, 1).add(net.addStyle(styleBold())));

				Paragraph tax = new Paragraph("Steuer");
				tax.setTextAlignment(TextAlignment.RIGHT);
				table.addCell(new Cell(1, 1).add(tax.addStyle(styleBold())));

				Paragraph gross = new Paragraph("Brutto");
				gross.setTextAlignment(TextAlignment.RIGHT);
				table.addCell(new Cell(1, 1).add(gross.addStyle(styleBold())));

				// Each tax rate gets one row with the same 3 + 1 + 1 + 1 layout as the summary
				// header, all in bold.
				for(TaxSummary sum: taxSummaries)
				{	Paragraph rate = new Paragraph(str(TC.toStringPercent(sum.taxRate, 2)));
					rate.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(new Cell(1, 3).add(rate.addStyle(styleBold())));

					Paragraph onet = new Paragraph(str(TC.toString(sum.net, 2)));
					onet.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(onet.addStyle(styleBold()));

					Paragraph otax = new Paragraph(str(TC.toString(sum.tax, 2)));
					otax.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(otax.addStyle(styleBold()));

					Paragraph ogross = new Paragraph(str(TC.toString(sum.gross, 2)));
					ogross.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(ogross.addStyle(styleBold()));
				}

				document.add(table);
				// The paragraph holding only a line break leaves a blank line between the position
				// table and the payment table.
				document.add(new Paragraph("\n"));

				// The payment table has two columns in a 2:1 ratio, is centered and uses
				// borderless cells; each row below adds exactly two cells, a label and an amount.
				table = new Table(new float[]{2f, 1f});
				table.setHorizontalAlignment(HorizontalAlignment.CENTER);

				Paragraph zuZahlen = new Paragraph("zu zahlen");
				zuZahlen.setTextAlignment(TextAlignment.LEFT);
				table.addCell(new Cell(1, 1).add(zuZahlen.addStyle(styleBold())).setBorder(Border.NO_BORDER));

				// The total is always shown; the cash, non-cash and change rows below appear only
				// when TMath.isNotZero accepts their amount.
				String sum = str(TC.toString(transaction.totalAmount, 2)) + " Euro";
				Paragraph zuZahlenBetrag = new Paragraph(sum);
				zuZahlenBetrag.setTextAlignment(TextAlignment.RIGHT);
				table.addCell(new Cell(1, 1).add(zuZahlenBetrag.addStyle(styleBold())).setBorder(Border.NO_BORDER));

				if(TMath.isNotZero(transaction.cashReceived, true))
				{	Paragraph barzahlung = new Paragraph("Barzahlung");
					barzahlung.setTextAlignment(TextAlignment.LEFT);
					table.addCell(new Cell(1, 1).add(barzahlung.addStyle(styleDefault())).setBorder(Border.NO_BORDER));

					String betrag = str(TC.toString(transaction.cashReceived, 2)) + " Euro";
					Paragraph betragBarzahlung = new Paragraph(betrag);
					betragBarzahlung.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(new Cell(1, 1).add(betragBarzahlung.addStyle(styleDefault())).setBorder(Border.NO_BORDER));
				}

				if(TMath.isNotZero(transaction.nonCashReceived, true))
				{	String unbar = TString.concat("unbar", ": ", transaction.paymentType, null);
					Paragraph unbarzahlung = new Paragraph(unbar);
					unbarzahlung.setTextAlignment(TextAlignment.LEFT);
					table.addCell(new Cell(1, 1).add(unbarzahlung.addStyle(styleDefault())).setBorder(Border.NO_BORDER));

					String betrag = str(TC.toString(transaction.nonCashReceived, 2)) + " Euro";
					Paragraph betragUnbarzahlung = new Paragraph(betrag);
					betragUnbarzahlung.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(new Cell(1, 1).add(betragUnbarzahlung.addStyle(styleDefault())).setBorder(Border.NO_BORDER));
				}

				if(TMath.isNotZero(transaction.cashChange, true))
				{	Paragraph barrueck = new Paragraph("Bar zurück");
					barrueck.setTextAlignment(TextAlignment.LEFT);
					table.addCell(new Cell(1, 1).add(barrueck.addStyle(styleDefault())).setBorder(Border.NO_BORDER));

					String betrag = str(TC.toString(transaction.cashChange, 2)) + " Euro";
					Paragraph betragBarrueck = new Paragraph(betrag);
					betragBarrueck.setTextAlignment(TextAlignment.RIGHT);
					table.addCell(new Cell(1, 1).add(betragBarrueck.addStyle(styleDefault())).setBorder(Border.NO_BORDER));
				}
				document.add(table);

				//transaction text
				if(TString.isSet(transaction.textTransaction2))
				{	document.add(new Paragraph(transaction.textTransaction2));
				}

				//register text
				if(TString.isSet(transaction.textRegister2))
				{	document.add(new Paragraph(this.str(transaction.textRegister2)));
				}

				// Closing the layout Document finishes the layout and the PdfDocument under it;
				// true tells the caller the PDF was written.
				document.close();
				return true;
			}
			// Reached when the loads reported errors or no register was found; the document is
			// left open here.
			status.addError("Daten zum Kassen-Vorgang konnten nicht geladen werden");
			return false;
		}

		//cash deposit or withdrawal
		if(transaction.type == CashTransaction.typeDeposit || transaction.type == CashTransaction.typeWithdrawal)
		{	Document document = new Document(pdfDoc, PageSize.A4);
			// The outer condition limits the type to deposit or withdrawal, so s always gets one
			// of the two titles; it heads the page and also forms the amount label, for example
			// "Höhe der Bar-Einlage".
			String s = null;
			if(transaction.type == CashTransaction.typeDeposit)
			{	s = "Bar-Einlage";
			}
			else
			if(transaction.type == CashTransaction.typeWithdrawal)
			{	s = "Bar-Entnahme";
			}
			if(TString.isSet(transaction.textRegister1))
			{	document.add(new Paragraph(this.str(transaction.textRegister1)));
			}
			if(TString.isSet(transaction.textTransaction1))
			{	document.add(new Paragraph(transaction.textTransaction1));
			}
			Paragraph p = new Paragraph(s);
			p.addStyle(styleBold());
			document.add(p);
			// Passes true to getRegisterText, whereas sale receipts pass false.
			document.add(new Paragraph(transaction.getRegisterText(status, true)));
			document.add(new Paragraph("Bon / Vorgang Nr. " + transaction.sequenceNumber));
			document.add(new Paragraph(TCal.toString(transaction.timestamp)));
			document.add(new Paragraph("Bearbeiter: " + transaction.clerk));

			// Three rows of two cells each: old balance, amount and new balance.
			Table table = new Table(new float[]{2f, 1f});

			Paragraph text11 = new Paragraph("Bar-Bestand vorher");
			text11.setTextAlignment(TextAlignment.LEFT);
			table.addCell(text11.addStyle(styleBold()));

			String sum = str(TC.toString(transaction.cashBalanceOld, 2));
			Paragraph text12 = new Paragraph(sum);
			text12.setTextAlignment(TextAlignment.RIGHT);
			table.addCell(text12.addStyle(styleBold()));

			Paragraph text21 = new Paragraph("Höhe der " + s);
			text21.setTextAlignment(TextAlignment.LEFT);
			table.addCell(text21.addStyle(styleBold()));

			// The amount is printed as its absolute value, so a stored amount of -50 appears as
			// 50; a null amount is passed on to TC.toString as null.
			sum = str(TC.toString((transaction.cashReceived == null ? null : transaction.cashReceived.abs()), 2));
			Paragraph text22 = new Paragraph(sum);
			text22.setTextAlignment(TextAlignment.RIGHT);
			table.addCell(text22.addStyle(styleBold()));

			Paragraph text31 = new Paragraph("neuer Bar-Bestand");
			text31.setTextAlignment(TextAlignment.LEFT);
			table.addCell(text31.addStyle(styleBold()));

			sum = str(TC.toString(transaction.cashBalanceNew, 2));
			Paragraph text32 = new Paragraph(sum);
			text32.setTextAlignment(TextAlignment.RIGHT);
			table.addCell(text32.addStyle(styleBold()));

			document.add(table);

			//transaction text
			if(TString.isSet(transaction.textTransaction2))
			{	document.add(new Paragraph(transaction.textTransaction2));
			}
			if(TString.isSet(transaction.textRegister2))
			{	document.add(new Paragraph(this.str(transaction.textRegister2)));
			}

			//remarks
			if(TString.isSet(transaction.remarks))
			{	document.add(new Paragraph("Bemerkungen:\n" + transaction.remarks));
			}

			document.close();
			return true;
		}

		// Types other than sale, invoice, deposit and withdrawal produce no content.
		status.addError("Kassenvorgang dieses Typs kann nicht gedruckt werden");
		return false;
	}
}
