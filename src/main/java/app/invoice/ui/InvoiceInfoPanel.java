/*
 * Shows one selected invoice document, or a summary of several, and offers the actions that apply
 * to it. showSelection is the entry point. One id loads a Document2 through setInvoice, which
 * filters the item table, then refreshDetails fills the header and footer HTML panes and
 * updateButtons picks the east toolbar buttons by document type, payment and shipping state.
 * Several ids are kept in selectedInvoices with invoice set to null, and each listener checks
 * which of the two is set. initFakturaView must run before showSelection, because it creates
 * detailTable, generateAction and the template menu buttons.
 */
package app.invoice.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.application.Platform;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import app.contacts.Contact;
import app.actions.AppActions;
import app.export.support.ExportSupport;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.invoice.InvoiceDocuments;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.objects.ObjectRecord;
import app.vehicle.Vehicle;
import gui.Notification;
import newmod.datev.DatevExportAction;
import system.tools.TC;
import Tools.gui.table.DataTable;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.files.DetailBuilder;
import Tools.files.NumberFormatter;
import Tools.printing.Exporter;

public final class InvoiceInfoPanel extends JPanel {

    // == fields ===============================================
    private JButton shipmentNrButton;
    private JButton shippingDateButton;
    private JButton copyAddressButton;
    private JButton paidInFullButton;
    /**
     * Created and wired in the constructor; the shown layout code never adds it to either toolbar.
     */
    JButton mailButton;
    private JButton cancelButton;
    private JButton partialPaymentButton;
    private JButton copyShipmentNrButton;
    private JButton revokePaymentButton;
    private JPanel contentPanel;
    private JPanel htmlPanel;
    private JXTable itemTable;
    private JScrollPane headerScrollPane;
    private JScrollPane footerScrollPane;
    private JScrollPane tableScrollPane;
    private JToolBar northToolBar;
    private JToolBar eastToolBar;
    private JTextPane headerPane;
    private JTextPane footerPane;
    private DataTable detailTable;
    /**
     * The single document on display; null when nothing or several documents are selected, and
     * then selectedInvoices holds the ids instead.
     */
    Document2 invoice;
    /**
     * Integer ids of a multi-selection, as cast in showSelection; set to null by setInvoice
     * whenever a single document or none is shown.
     */
    ArrayList selectedInvoices;
    private JCommandButton generateButton;
    private JCommandButton printButton;
    private JCommandButton emailButton;
    private JCommandButton pdfButton;
    private JCommandButton datevButton;
    /**
     * Receives either the current document or the id list from showSelection, so the generate
     * button acts on whatever is selected.
     */
    private GenerateAction generateAction;
    /**
     * One exporter shared by the print, e-mail, PDF and DATEV buttons, so a template picked in any
     * of their menus is used by all four; showSelection points it at the folder for the current
     * document label.
     */
    Exporter templateSelector;

    /**
     * Only builds and wires the buttons and panes here; which buttons appear is decided later by
     * updateButtons and showSelection, and the buttons created in createDetailView do not exist
     * yet.
     */
    public InvoiceInfoPanel() {
        cancelButton = new JButton();
        paidInFullButton = new JButton();
        partialPaymentButton = new JButton();
        revokePaymentButton = new JButton();
        copyAddressButton = new JButton();
        shippingDateButton = new JButton();
        shipmentNrButton = new JButton();
        mailButton = new JButton();
        copyShipmentNrButton = new JButton();
        eastToolBar = new JToolBar();
        contentPanel = new JPanel();
        htmlPanel = new JPanel();
        headerScrollPane = new JScrollPane();
        headerPane = new JTextPane();
        footerScrollPane = new JScrollPane();
        footerPane = new JTextPane();
        tableScrollPane = new JScrollPane();
        itemTable = new JXTable();
        northToolBar = new JToolBar();
        this.cancelButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/abbrechen.png")));
        this.cancelButton.setText("Stornieren");
        this.cancelButton.setFocusable(false);
        // 2 is SwingConstants.LEFT, so icon and text sit at the left edge like the other toolbar
        // buttons.
        this.cancelButton.setHorizontalAlignment(2);
        this.cancelButton.setMargin(new Insets(2, 3, 2, 3));
        // Equal minimum, maximum and preferred sizes pin every side button to 200 by 26 pixels in
        // the vertical toolbar.
        this.cancelButton.setMaximumSize(new Dimension(200, 26));
        this.cancelButton.setMinimumSize(new Dimension(200, 26));
        this.cancelButton.setPreferredSize(new Dimension(200, 26));
        this.cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // The cancelled flag is set first; stock and credit note questions follow only for
                // documents of type 1.
                if (AppActions.confirm(null, "Stornierung wirklich durchführen?")) {
                    invoice.cancelled = true;
                    if (invoice.docType == 1) {
                        if (Tools.dialogs.MessageBox.confirm("Soll der Warenbestand wieder erhöht werden?")) {
                            ArrayList items;
                            // A null item list ends the handler here, before the credit note
                            // question, save and navigation update run.
                            if ((items = InvoiceItem.findByDocument(invoice.id, false, false)) == null) {
                                return;
                            }
                            for (InvoiceItem item : (ArrayList<InvoiceItem>) items) {
                                // Runs for each item of the document, only after the user agreed
                                // that stock should be raised again.
                                item.adjustStock(false);
                            }
                        }
                        if (AppActions.confirm(null, "Korrekturrechnung (Gutschrift) erstellen?")) {
                            invoice.createCreditNote();
                        }
                    }
                    // Saves the cancelled flag, and any changes made by the credit note step,
                    // before the list is re-selected.
                    invoice.save();
                    updateNavigation();
                }
            }
        });
        this.paidInFullButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/ok.png")));
        this.paidInFullButton.setText("komplett bezahlt");
        this.paidInFullButton.setFocusable(false);
        this.paidInFullButton.setHorizontalAlignment(2);
        this.paidInFullButton.setMargin(new Insets(2, 3, 2, 3));
        this.paidInFullButton.setMaximumSize(new Dimension(200, 26));
        this.paidInFullButton.setMinimumSize(new Dimension(200, 26));
        this.paidInFullButton.setPreferredSize(new Dimension(200, 26));
        this.paidInFullButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // A single invoice refreshes this panel directly; for a multi-selection each
                // document is loaded and paid, and both paths end by re-selecting the row.
                if (invoice != null) {
                    invoice.pay();
                    refreshDetails();
                    updateButtons();
                } else {
                    // Neither a single invoice nor a selection: the click does nothing.
                    if (selectedInvoices == null) {
                        return;
                    }
                    for (Document2 document : (ArrayList<Document2>) Document2.findByIds(selectedInvoices)) {
                        document.pay();
                    }
                }
                updateNavigation();
            }
        });
        this.partialPaymentButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/neu.png")));
        this.partialPaymentButton.setText("Teilzahlung");
        this.partialPaymentButton.setFocusable(false);
        this.partialPaymentButton.setHorizontalAlignment(2);
        this.partialPaymentButton.setMargin(new Insets(2, 3, 2, 3));
        this.partialPaymentButton.setMaximumSize(new Dimension(200, 26));
        this.partialPaymentButton.setMinimumSize(new Dimension(200, 26));
        this.partialPaymentButton.setPreferredSize(new Dimension(200, 26));
        this.partialPaymentButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Totals are recalculated first so the shown sums and the suggested default, the
                // open amount, reflect the current items.
                invoice.calculateTotals();
                String paid = TC.toString(invoice.amountPaid, 2);
                String total = TC.toString(invoice.finalAmount, 2);
                String open = TC.toString(invoice.getOpenAmount(), 2);
                String input;
                BigDecimal amount;
                // Cancel, unparsable input, or an amount of zero or less ends without change.
                // Example: total 100.00 and paid 30.00 suggest 70.00; entering 20 makes amountPaid
                // 50.00.
                if ((input = AppActions.askInput(null,
                        "Rechnungssumme: " + total + "\nBisher gezahlt: " + paid
                        + "\nNoch offen: " + open + "\n\nGezahlter neuer Teilbetrag?", open)) != null
                        && (amount = NumberFormatter.parseDecimal(input, 2, true)) != null && amount.signum() == 1) {
                    invoice.amountPaid = invoice.amountPaid.add(amount);
                    // Each partial payment stamps the payment date with the current time,
                    // replacing any earlier date.
                    invoice.paidDate = Calendar.getInstance();
                    invoice.save();
                    // Only documents of type 2 sync the paid amount, and only after the save.
                    if (invoice.docType == 2) invoice.syncPaidAmount();
                    refreshDetails();
                    updateNavigation();
                }
            }
        });
        this.revokePaymentButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/abbrechen.png")));
        this.revokePaymentButton.setText("Zahlung zurücknehmen");
        this.revokePaymentButton.setFocusable(false);
        this.revokePaymentButton.setHorizontalAlignment(2);
        this.revokePaymentButton.setMargin(new Insets(2, 3, 2, 3));
        this.revokePaymentButton.setMaximumSize(new Dimension(200, 26));
        this.revokePaymentButton.setMinimumSize(new Dimension(200, 26));
        this.revokePaymentButton.setPreferredSize(new Dimension(200, 26));
        this.revokePaymentButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                if (!AppActions.confirm(null, "Die Zahlung wirklich zurücknehmen?")) {
                    return;
                }
                // Payment data is reset on the document itself; the panel is refreshed through
                // updateNavigation rather than refreshDetails.
                invoice.resetPayment();
                Notification.show("Zahlung wurde zurückgenommen", InvoiceInfoPanel.this);
                updateNavigation();
            }
        });
        this.copyAddressButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/kopieren.png")));
        this.copyAddressButton.setText("Adresse kopieren");
        this.copyAddressButton.setFocusable(false);
        this.copyAddressButton.setHorizontalAlignment(2);
        this.copyAddressButton.setMargin(new Insets(2, 3, 2, 3));
        this.copyAddressButton.setMaximumSize(new Dimension(200, 26));
        this.copyAddressButton.setMinimumSize(new Dimension(200, 26));
        this.copyAddressButton.setPreferredSize(new Dimension(200, 26));
        // 3 is SwingConstants.BOTTOM for the text position relative to the icon.
        this.copyAddressButton.setVerticalTextPosition(3);
        this.copyAddressButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Uses the single invoice; updateButtons shows this button only when one invoice
                // is displayed.
                Tools.Strings.copyToClipboard(invoice.getRecipient());
            }
        });
        this.shippingDateButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/versand.png")));
        this.shippingDateButton.setText("Versanddatum");
        this.shippingDateButton.setToolTipText("Setzt das Versanddatum");
        this.shippingDateButton.setFocusable(false);
        this.shippingDateButton.setHorizontalAlignment(2);
        this.shippingDateButton.setMargin(new Insets(2, 3, 2, 3));
        this.shippingDateButton.setMaximumSize(new Dimension(200, 26));
        this.shippingDateButton.setMinimumSize(new Dimension(200, 26));
        this.shippingDateButton.setPreferredSize(new Dimension(200, 26));
        this.shippingDateButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                Calendar calendar;
                // The prompt is prefilled with today's date; a cancelled or unparsable answer
                // shows a message and nothing is saved.
                if ((calendar = AppActions.parseDateTime(AppActions.askInput("Versanddatum setzen", "Versanddatum setzen",
                        AppActions.formatDate(Calendar.getInstance())))) == null) {
                    AppActions.showMessage(null, "Versanddatum ungültig.");
                    return;
                }
                if (invoice != null) {
                    // Only a single invoice is also asked for a tracking number, prefilled with
                    // the current one; a multi-selection only gets the date.
                    invoice.trackingNumber = AppActions.askInput(null, "Sendungs-Nr.?", invoice.trackingNumber);
                    invoice.shippingDate = calendar;
                    invoice.save();
                } else if (selectedInvoices != null) {
                    for (Document2 document : (ArrayList<Document2>) Document2.findByIds(selectedInvoices)) {
                        document.shippingDate = calendar;
                        document.save();
                    }
                }
                updateNavigation();
            }
        });
        this.shipmentNrButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/reihenfolge.png")));
        this.shipmentNrButton.setFocusable(false);
        this.shipmentNrButton.setHorizontalAlignment(2);
        this.shipmentNrButton.setLabel("Sendungs-Nr. eingeben");
        this.shipmentNrButton.setMargin(new Insets(2, 3, 2, 3));
        this.shipmentNrButton.setMaximumSize(new Dimension(200, 26));
        this.shipmentNrButton.setMinimumSize(new Dimension(200, 26));
        this.shipmentNrButton.setPreferredSize(new Dimension(200, 26));
        this.shipmentNrButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // The prompt has no default, and its answer replaces trackingNumber as returned,
                // without a check.
                InvoiceInfoPanel.this.invoice.trackingNumber = AppActions.askInput(null, "Sendungs-Nr.?", null);
                InvoiceInfoPanel.this.invoice.save();
                InvoiceInfoPanel.this.updateNavigation();
            }
        });
        this.mailButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/oeffnenDatei.png")));
        this.mailButton.setText("Mail versenden");
        this.mailButton.setFocusable(false);
        this.mailButton.setHorizontalAlignment(2);
        this.mailButton.setMargin(new Insets(2, 3, 2, 3));
        this.mailButton.setMaximumSize(new Dimension(200, 26));
        this.mailButton.setMinimumSize(new Dimension(200, 26));
        this.mailButton.setPreferredSize(new Dimension(200, 26));
        this.mailButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Opens the template menu anchored at the button for the single invoice.
                InvoiceDocuments.showTemplateMenu(InvoiceInfoPanel.this.mailButton, invoice, true);
            }
        });
        this.copyShipmentNrButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/kopieren.png")));
        this.copyShipmentNrButton.setText("Sendungs-Nr. kopieren");
        this.copyShipmentNrButton.setFocusable(false);
        this.copyShipmentNrButton.setHorizontalAlignment(2);
        this.copyShipmentNrButton.setMargin(new Insets(2, 3, 2, 3));
        this.copyShipmentNrButton.setMaximumSize(new Dimension(200, 26));
        this.copyShipmentNrButton.setMinimumSize(new Dimension(200, 26));
        this.copyShipmentNrButton.setPreferredSize(new Dimension(200, 26));
        this.copyShipmentNrButton.setVerticalTextPosition(3);
        this.copyShipmentNrButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                Tools.Strings.copyToClipboard(InvoiceInfoPanel.this.invoice.trackingNumber);
            }
        });
        this.setLayout(new BorderLayout());
        this.eastToolBar.setFloatable(false);
        // 1 is SwingConstants.VERTICAL, so the side buttons stack top to bottom.
        this.eastToolBar.setOrientation(1);
        this.eastToolBar.setRollover(true);
        this.eastToolBar.setPreferredSize(new Dimension(200, 100));
        this.eastToolBar.setRequestFocusEnabled(false);
        this.add(this.eastToolBar, "East");
        // Two rows of equal height: the header and footer panes on top, the item table below.
        this.contentPanel.setLayout(new GridLayout(2, 1));
        // One row with as many columns as added, so header and footer panes sit side by side.
        this.htmlPanel.setLayout(new GridLayout(1, 0));
        this.headerPane.setContentType("text/html");
        this.headerPane.setFocusable(false);
        this.headerScrollPane.setViewportView(this.headerPane);
        this.htmlPanel.add(this.headerScrollPane);
        this.footerPane.setContentType("text/html");
        this.footerPane.setFocusable(false);
        this.footerScrollPane.setViewportView(this.footerPane);
        this.htmlPanel.add(this.footerScrollPane);
        this.contentPanel.add(this.htmlPanel);
        // Empty placeholder model until createDetailView binds the table to its data source.
        this.itemTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.itemTable.setEditable(false);
        this.tableScrollPane.setViewportView(this.itemTable);
        this.contentPanel.add(this.tableScrollPane);
        this.add(this.contentPanel, "Center");
        this.northToolBar.setFloatable(false);
        this.northToolBar.setRollover(true);
        this.northToolBar.setPreferredSize(new Dimension(100, 35));
        this.add(this.northToolBar, "North");
    }

    // ==== initializer ========================================
    public final void initFakturaView(boolean showDatevStyleButton) {
        // createDetailView runs only on the first call, since it sets detailTable; later calls
        // only change the enabled state.
        if (detailTable == null) {
            createDetailView();
        }
        // The five listed buttons are enabled or disabled together by the flag, which is why the
        // buttons must already exist from the step above.
        Tools.files.ButtonFactory.setEnabled(showDatevStyleButton, generateButton, paidInFullButton, partialPaymentButton, copyShipmentNrButton, cancelButton);
    }

    /** Legt die Positionstabelle und die Befehlsknöpfe an (einmal, beim ersten Anzeigen des Moduls) */
    private void createDetailView() {
        detailTable = new DataTable("FakturaInfoPanel");
        detailTable.setTable(this.itemTable);
        // Item rows come from this view; setInvoice later narrows it to one document with a filter
        // on ID_DOKUMENT.
        detailTable.setSource("R_POSITIONEN_VIEW", null);
        detailTable.addColumn("ARTIKELNR", "Artikel-Nr.", true);
        detailTable.addRenderedColumn("MENGE", "Menge", true, new Tools.table.AlignedRenderer(3), null);
        detailTable.addColumn("BEZEICHNUNG", "Bezeichnung", true);
        detailTable.addColumn("ZUSATZTEXT",false);
        detailTable.addColumn("VARIANTE", "Variante", false);

        eastToolBar.setLayout(new FlowLayout(FlowLayout.LEADING));

        generateAction = new GenerateAction();
        // Reuses the copy button's maximum size, 200 by 26, so the generate button lines up with
        // the other side buttons.
        generateButton = Tools.files.ButtonFactory.createButton("Generieren", "Kopieren", "/smp1/hinzufuegen.png", copyAddressButton.getMaximumSize(), generateAction, false);
        generateButton.setHorizontalAlignment(JButton.LEADING);

        // Templates are read from the configured folder for this module; the exporter starts in
        // its Standard subfolder.
        File templatesDir = new File(Control.AppConfig.getTemplatesPath("Faktura"));
        templateSelector = new Exporter(templatesDir, "Standard", null);
        Dimension menuSize = new Dimension(150,26);

        // The four menu buttons take the shared templateSelector as their menu, so opening any of
        // them changes the one selected template.
        printButton = Tools.files.ButtonFactory.createButton("Drucken", "Vorlage", "/smp1/drucken.png", menuSize, templateSelector, true);
        printButton.setHorizontalAlignment(JButton.LEADING);
        // A single invoice goes through documentExists with true; a multi-selection prints every
        // listed id with the same template.
        printButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent evt) {
            if (invoice != null) {
                InvoiceDocuments.documentExists(invoice, templateSelector.getSelectedTemplate(), true);
            } else {
                InvoiceDocuments.printDocuments(selectedInvoices, templateSelector.getSelectedTemplate());
            }
        }});

        emailButton = Tools.files.ButtonFactory.createButton("E-Mail", "Vorlage", "/smp1/versenden.png", menuSize, templateSelector, true);
        emailButton.setHorizontalAlignment(JButton.LEADING);
        // As with printing, a single invoice is mailed on its own and a multi-selection in bulk.
        emailButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent evt) {
            if (invoice != null) {
                InvoiceDocuments.sendDocumentMail(invoice, templateSelector.getSelectedTemplate());
            } else {
                InvoiceDocuments.emailDocuments(selectedInvoices, templateSelector.getSelectedTemplate());
            }
        }});

        pdfButton = Tools.files.ButtonFactory.createButton("PDF", "Vorlage", "/smp1/pdf.png", menuSize, templateSelector, true);
        pdfButton.setHorizontalAlignment(JButton.LEADING);
        pdfButton.addActionListener(new PdfButtonListener(this));

        datevButton = Tools.files.ButtonFactory.createButton("DATEV", "Vorlage", "/smp1/datev.png", menuSize, templateSelector, true);
        datevButton.setHorizontalAlignment(JButton.LEADING);
        // The id list is built on the Swing thread before handing over, so the later JavaFX task
        // only reads its own copy.
        datevButton.addActionListener(evt -> {
            ArrayList list = new ArrayList();
            boolean bl;
            // Without export support the click does nothing.
            if (!(bl = ExportSupport.isAvailable())) {
                return;
            }
            if (invoice != null) {
                list.add(invoice.id);
            } else if (selectedInvoices != null) {
                list.addAll(selectedInvoices);
            } else {
                // Neither a single invoice nor a selection: nothing to export.
                return;
            }

            // the export runs on the JavaFX thread
            Platform.runLater(() -> {
                DatevExportAction action;
                (action = new DatevExportAction()).exportToFile(list, templateSelector.getSelectedTemplate());
            });

        });
    }


    // == public methods =======================================
    public final void showSelection(ArrayList selection) {
        // Three cases: no ids clears the panel, one id shows that document in full, and several
        // ids show only a count with the bulk buttons.
        Object value;

        // Null and empty are treated alike; generateAction is cleared too, so the generate button
        // has no target.
        if (selection == null || selection.isEmpty()) {
            this.setInvoice((Document2)null);
            this.generateAction.setDocument((Document2)null);
            return;
        }
        if (selection.size() == 1) {
            Document2 singleSelection;
            // An id that no longer loads leaves the panel as it was, including the previous
            // invoice.
            if ((singleSelection = Document2.findById((Integer)selection.get(0))) == null) {
                return;
            }
            this.setInvoice(singleSelection);
            this.generateAction.setDocument(this.invoice);
            // The template folder is the document label, with the type label appended when they
            // differ. Example: label A and type label B give Standard/A/B; equal labels give
            // Standard/A.
            value = singleSelection.getDocumentLabel();
            String docLabel = Document2.getTypeLabel(singleSelection.docType);
            if (!((String) value).equals(docLabel)) {
                value = (String) value + "/" + docLabel;
            }
            if (singleSelection != null) {
                this.templateSelector.setTemplatePath("Standard/" + (String)value, this.invoice.getDocumentLabel());
            }
            return;
        } else {
            ArrayList selection2 = selection;
            // Clears the single invoice before refreshDetails so that call empties both HTML
            // panes.
            this.invoice = null;
            this.selectedInvoices = selection2;
            this.refreshDetails();
            this.detailTable.clear();
            // The side toolbar is rebuilt with only the three buttons whose listeners handle
            // selectedInvoices.
            this.eastToolBar.removeAll();
            this.northToolBar.add(datevButton);
            this.northToolBar.add(pdfButton);
            this.northToolBar.add(emailButton);
            this.northToolBar.add(printButton);
            this.eastToolBar.add(generateButton);
            this.eastToolBar.add(shippingDateButton);
            this.eastToolBar.add(paidInFullButton);
            this.eastToolBar.updateUI();
            this.generateAction.setDocuments(selection);
            value = null;
            Document2 previewCorrespondent;
            // Only the first id is loaded, and just to choose the template folder for the whole
            // selection.
            if ((previewCorrespondent = Document2.findById((Integer) selection.get(0))) != null) {
                value = previewCorrespondent.getDocumentLabel();
            }
            this.templateSelector.setTemplatePath("Standard/" + (String)value, null);
            DetailBuilder builder;
            (builder = new DetailBuilder(3)).addRow("Anzahl ausgewählt", selection.size());
            builder.writeTo(this.headerPane);
            return;
        }
    }

    /**
     * The field is set before the refresh calls because refreshDetails and updateButtons read
     * this.invoice rather than the argument.
     */
    private void setInvoice(Document2 document) {
        this.invoice = document;
        this.selectedInvoices = null;
        if (this.invoice == null) {
            // No document: the item table is emptied rather than reloaded.
            this.detailTable.clear();
        } else {
            this.detailTable.setFilter("ID_DOKUMENT=" + document.id);
            this.detailTable.reload();
        }

        this.refreshDetails();
        this.updateButtons();
    }

    /**
     * Writes nothing but two empty panes when no single invoice is shown; otherwise one builder
     * fills the header, then continues after a gap with the amount and status rows for the footer.
     */
    final void refreshDetails() {
        if (this.invoice == null) {
            this.headerPane.setText("");
            this.footerPane.setText("");
        } else {
            Document2 invoice = this.invoice;
            Contact contact = AppActions.loadContact(invoice.contactId);
            DetailBuilder detailBuilder;
            (detailBuilder = new DetailBuilder(3)).setTitle(invoice.getDocumentLabel());
            if (contact != null) {
                detailBuilder.addRow("An", contact.toString());
            }

            int i;
            // Vehicles are listed when invoicing is enabled; object records only when it is not
            // and extended documents are on.
            if (InvoiceSettings.hasInvoicing()) {
                ArrayList vList = Vehicle.findByInvoice(invoice.id);

                for (i = 0; i < vList.size(); ++i) {
                    Vehicle v = (Vehicle)vList.get(i);
                    detailBuilder.addText(v.registrationNumber);
                    detailBuilder.addText(v.getMakeAndModel());
                    detailBuilder.addText(v.licensePlate);
                }
            } else if (InvoiceSettings.isExtendedDocument()) {
                ArrayList records = ObjectRecord.listForDocument(invoice.id);
                for (i = 0; i < records.size(); ++i) {
                    ObjectRecord objectRecord = (ObjectRecord) records.get(i);
                    detailBuilder.addRow("Objekt", objectRecord.toString());
                }
            }

            detailBuilder.addRow("Nr.", invoice.number);
            detailBuilder.addRow("Datum", AppActions.formatDate(invoice.date));
            detailBuilder.addRow("Versand", AppActions.formatDate(invoice.shippingDate));
            detailBuilder.addRow("Gedruckt", AppActions.formatDate(invoice.printedDate));
            detailBuilder.addRow("Mailversand", AppActions.formatDate(invoice.mailedDate));
            Document2 reference;
            // A referenceId of 0 means no source document; a source that no longer loads is
            // skipped.
            if (invoice.referenceId != 0 && (reference = Document2.findById(invoice.referenceId)) != null) {
                detailBuilder.addRow("Generiert aus", AppActions.joinNonEmpty(reference.getDocumentLabel(), " ", reference.number));
            }

            detailBuilder.writeTo(this.headerPane);
            detailBuilder.addGap();
            // Documents of type 3 show no amount row.
            if (invoice.docType != 3) {
                detailBuilder.addRow("Betrag", NumberFormatter.formatFixed(invoice.finalAmount, 2));
            }

            // Unpaid documents show the due date; the paid-so-far row appears only for a positive
            // amount, so 0.00 shows nothing.
            if (!invoice.isPaid()) {
                detailBuilder.addRow("Zahlungsziel", AppActions.formatDate(invoice.paymentDue));
                if (invoice.amountPaid.signum() == 1) {
                    detailBuilder.addRow("Bezahlt", NumberFormatter.formatFixed(invoice.amountPaid, 2));
                }
            }

            // Status 0 adds no row.
            if (invoice.getStatus() != 0) {
                detailBuilder.addRow("Status", invoice.getStatusText());
            }

            if (invoice.docType == 1) {
                // The payment type is shown only for documents of type 1.
                detailBuilder.addRow("Zahlungsart", ShippingUtils.getPaymentTypeName(invoice.paymentTypeId));
            }

            detailBuilder.addRow("Sendungs-Nr.", invoice.trackingNumber);

            // Extra fields are looked up by document label and id and appended in stored order.
            ArrayList extraFields = ExtraFieldStore.loadFields(invoice.getDocumentLabel(), invoice.id);
            for (int zc = 0; zc < extraFields.size(); zc++) {
                FieldEntry extraField = (FieldEntry)extraFields.get(zc);
                detailBuilder.addRow(extraField.name, extraField.value);
            }

            detailBuilder.writeTo(this.footerPane);
        }
    }

    /**
     * Rebuilds the side toolbar from nothing on every call. The four menu buttons are added to the
     * top toolbar again each time; re-adding a component already in a container moves it, so they
     * do not pile up.
     */
    final void updateButtons() {
        this.eastToolBar.removeAll();
        int status = 0;
        if (this.invoice != null) {
            status = this.invoice.getStatus();
        }

        // No invoice, or status 1, leaves the side toolbar empty and the top toolbar unchanged.
        if (this.invoice == null || status == 1) {
            this.eastToolBar.updateUI();
            return;
        }

        this.northToolBar.add(datevButton);
        this.northToolBar.add(pdfButton);
        this.northToolBar.add(emailButton);
        this.northToolBar.add(printButton);
        this.eastToolBar.add(new JSeparator());
        this.eastToolBar.add(copyAddressButton);
        this.eastToolBar.add(generateButton);
        // Resets the label each time, since an earlier invoice may have switched it to the credit
        // note text.
        this.cancelButton.setText("Stornieren");
        if (this.invoice.docType == 1) {
            // A positive paid amount changes the label to show that cancelling produces a credit
            // note.
            if (invoice.amountPaid.signum() == 1) {
                cancelButton.setText("Storn. (Gutschrift)");
            }

            // Shipping steps come in order: set the date first, then enter a tracking number, then
            // offer to copy it.
            if (invoice.shippingDate == null) {
                eastToolBar.add(shippingDateButton);
            } else if (invoice.trackingNumber == null || invoice.trackingNumber.trim().isEmpty()) {
                eastToolBar.add(shipmentNrButton);
            } else {
                eastToolBar.add(copyShipmentNrButton);
            }

            eastToolBar.add(new JSeparator());
            if (!invoice.isPaid()) {
                eastToolBar.add(paidInFullButton);
                eastToolBar.add(this.partialPaymentButton);
            } else {
                eastToolBar.add(revokePaymentButton);
            }
        } else if (this.invoice.docType != 7 && invoice.docType != 6) {
            if (invoice.docType == 3) {
                if (invoice.shippingDate == null) {
                    eastToolBar.add(shippingDateButton);
                } else if (invoice.trackingNumber == null || invoice.trackingNumber.trim().isEmpty()) {
                    eastToolBar.add(shipmentNrButton);
                } else {
                    eastToolBar.add(copyShipmentNrButton);
                }
            } else if (invoice.docType == 2) {
                if (!invoice.isPaid()) {
                    eastToolBar.add(paidInFullButton);
                    eastToolBar.add(partialPaymentButton);
                } else {
                    eastToolBar.add(revokePaymentButton);
                }
            }
        } else {
            eastToolBar.add(cancelButton);
        }

        // A document not yet cancelled gets the cancel button at the end; for types 6 and 7 this
        // moves the button added above, so it shows once.
        if (!invoice.cancelled) {
            eastToolBar.add(new JSeparator());
            eastToolBar.add(cancelButton);
        }

        // updateUI makes the toolbar lay out and repaint after its children were swapped.
        eastToolBar.updateUI();
    }

    /**
     * Passes the single invoice id, or 0 when none or several are shown, to the module singleton
     * to select that row.
     */
    final void updateNavigation() {
        int id = 0;
        if (invoice != null) {
            id = invoice.id;
        }

        InvoiceModule.getInstance().selectRow(id);
    }
}
