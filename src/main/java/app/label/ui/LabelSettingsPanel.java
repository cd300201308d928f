/*
 * Shows a read-only preview of the label selected in the bound list and prints all labels of that
 * list into the selected template from the label template folder. bindList must be called before a
 * click or a print, because both read from the bound list. Printing first saves the list, then
 * fills a template table with sender and receiver values, repeating each label as often as its
 * count says.
 */
package app.label.ui;

import Control.AppConfig;
import Tools.files.ButtonFactory;
import Tools.printing.Exporter;
import app.print.DocumentPrinter;
import app.printing.documents.OdtDocument;
import labels.model.PrintLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.pushingpixels.flamingo.api.common.JCommandButton;

/** Vorschau des gewählten Adress-Etiketts und Druck der Liste auf einen Etikettenbogen (Vorlagen: Etiketten/Adressen). */
@SuppressWarnings("serial")
public final class LabelSettingsPanel extends JPanel {

	private final JTextArea previewArea = new JTextArea();
	/**
	 * Offers templates from the label template folder; the print button is built with this
	 * exporter, and print uses its selected template.
	 */
	private final Exporter templates = new Exporter(new File(AppConfig.getTemplatesPath("Etiketten")), "Adressen", null);
	private LabelListPanel list;

	public LabelSettingsPanel() {
		setLayout(new BorderLayout());
		previewArea.setEditable(false);
		JScrollPane scroll = new JScrollPane(previewArea);
		scroll.setBorder(BorderFactory.createTitledBorder("Gewähltes Etikett"));
		add(scroll, BorderLayout.CENTER);
		JCommandButton printButton = ButtonFactory.createButton("Drucken", "Etiketten", "/smp1/drucken.png", new Dimension(150, 50), templates, true);
		printButton.addActionListener(e -> print());
		JPanel south = new JPanel();
		south.add(printButton);
		add(south, BorderLayout.SOUTH);
	}

	/** Verbindet die Liste: ein Klick auf ein Etikett zeigt es in der Vorschau; Drucken druckt ihre Etiketten. */
	public final void bindList(LabelListPanel list) {
		this.list = list;
		list.labelList.addMouseListener(new ItemReleaseListener(this));
	}

	final void itemReleased(MouseEvent e) {
		PrintLabel l = list.getSelectedLabel();
		// Null fields show as empty text; no selection empties the preview.
		previewArea.setText(l == null ? "" : l.getLabel1() + ":\n" + Objects.toString(l.field1, "") + "\n\n" + l.getLabel2() + ":\n" + Objects.toString(l.field2, "") + "\n\nAnzahl: " + l.count);
	}

	/** Speichert die Liste und füllt je Etikett (Anzahl-mal) die Platzhalter &lt;Absender&gt; und &lt;Empfänger&gt; einer Zelle. */
	private void print() {
		// Saves first, so the stored labels match what is printed.
		list.saveLabels();
		OdtDocument doc = DocumentPrinter.openTemplate(templates.getSelectedTemplate());
		// No document from the chosen template means nothing is printed.
		if (doc == null) return;
		// The table is cleared and one row is started, so the first label has a row to fill.
		doc.clearTable();
		doc.addRow();
		for (PrintLabel l : list.getLabels()) {
			// A label with count 3 is written three times; count 0 or less writes it not at all.
			for (int i = 0; i < l.count; i++) {
				// The receiver call comes first in the condition, so it runs even when the sender
				// was written. Only when neither call reports success is a new row added and both
				// values are written into it.
				boolean written = doc.setField(l.getLabel1(), l.field1, false);
				if (!(doc.setField(l.getLabel2(), l.field2, false) || written)) {
					doc.addRow();
					doc.setField(l.getLabel1(), l.field1, false);
					doc.setField(l.getLabel2(), l.field2, false);
				}
			}
		}
		doc.finishTable();
		doc.display();
	}
}
