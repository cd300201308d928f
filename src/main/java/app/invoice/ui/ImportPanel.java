/*
 * Builds the form that reads ebay or amazon order exports into one ImportItemPanel per order and
 * then saves them as documents. Browsing for a file, pressing Enter in the path field, changing
 * the charset or toggling the duplicate option each call reloadEntries, which rereads the whole
 * file and rebuilds both the entries list and the panel. The import-as choice and the mark-paid
 * and CSV-number checkboxes have no listener and are read only when save runs. save walks the
 * panels from the last reload and counts the orders it stores.
 */
package app.invoice.ui;

import Layouts.FormularLayout;
import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTitledPanel;

import system.tools.TList;
import app.actions.AppActions;
import app.billing.OrderImport;
import app.billing.OrderItem;
import Tools.dialogs.BaseForm;
import app.ui.WaitCursor;
import Tools.gui.PaneHelper;

public final class ImportPanel extends BaseForm
{
	private JButton browseButton;
	private JButton helpButton;
	private JComboBox importAsCombo;
	private JCheckBox markPaidCheck;
	private JComboBox charsetCombo;
	private JCheckBox skipDuplicatesCheck;
	private JCheckBox useCsvNumberCheck;
	private JPanel entriesPanel;
	/**
	 * Package-private so BrowseListener can write the chosen path into it; reloadEntries reads the
	 * file name from here.
	 */
	JTextField pathField;
	private JLabel csvLabel;
	private JPanel optionsPanel;
	private JXTitledPanel dataPanel;
	private JLabel charsetLabel;
	private JLabel importAsLabel;
	private JPanel checkPanel;
	private JPanel pathPanel;
	private JPanel topPanel;
	private JPanel optionsRow;
	private JScrollPane scrollPane;

	/**
	 * Holds the ImportItemPanel instances from the last reload, in the order readFile returned
	 * them; it stays null until reloadEntries first runs and is replaced, not cleared, on each
	 * reload.
	 */
	private ArrayList entries;

	/** Konstruktor */
	public ImportPanel()
	{
		this.dataPanel = new JXTitledPanel();
		this.scrollPane = new JScrollPane();
		this.entriesPanel = new JPanel();
		this.topPanel = new JPanel();
		this.optionsRow = new JPanel();
		this.optionsPanel = new JPanel();
		this.importAsLabel = new JLabel();
		this.importAsCombo = new JComboBox();
		this.charsetLabel = new JLabel();
		this.charsetCombo = new JComboBox();
		this.checkPanel = new JPanel();
		this.markPaidCheck = new JCheckBox();
		this.skipDuplicatesCheck = new JCheckBox();
		this.useCsvNumberCheck = new JCheckBox();
		this.helpButton = new JButton();
		this.pathPanel = new JPanel();
		this.csvLabel = new JLabel();
		this.pathField = new JTextField();
		this.browseButton = new JButton();

		this.setLayout(new BorderLayout());
		this.dataPanel.setTitle("zu importierende Daten");
		this.dataPanel.getContentContainer().setLayout(new BorderLayout());

		this.entriesPanel.setLayout(new VerticalLayout());
		this.scrollPane.setViewportView(this.entriesPanel);
		this.dataPanel.getContentContainer().add(this.scrollPane, BorderLayout.CENTER);
		this.add(this.dataPanel, BorderLayout.CENTER);

		this.topPanel.setLayout(new BorderLayout());

		this.optionsRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

		this.optionsPanel.setPreferredSize(new Dimension(243, 84));
		final FormularLayout layout = new FormularLayout();
		layout.setLabelWidth(90);
		this.optionsPanel.setLayout(layout);

		this.importAsLabel.setText("importieren als");
		this.optionsPanel.add(this.importAsLabel);
		// The index of this combo, not its text, decides the document type in save: index 1
		// ("Auftrag") maps to type 5 and any other index to type 1.
		this.importAsCombo.setModel(new DefaultComboBoxModel(new String[] { "Rechnung", "Auftrag" }));
		this.optionsPanel.add(this.importAsCombo);

		this.charsetLabel.setText("Zeichensatz");
		this.optionsPanel.add(this.charsetLabel);
		// Index 0 means automatic detection, index 1 UTF-8 and index 2 Latin-1; reloadEntries
		// turns these into null, TRUE and FALSE.
		this.charsetCombo.setModel(new DefaultComboBoxModel(new String[] { "automatisch", "UTF-8",
			"ISO 8859-1 / Latin-1"}));
		this.charsetCombo.addActionListener(new CharsetListener(this));
		this.optionsPanel.add(this.charsetCombo);
		this.optionsRow.add(this.optionsPanel);

		this.checkPanel.setLayout(new GridLayout(3, 1));
		this.markPaidCheck.setText("als bezahlt markieren, wenn \"Bezahldatum\" enthalten ist");
		this.checkPanel.add(this.markPaidCheck);
		// Selected by default, so the first reload already passes true to OrderImport.readFile.
		this.skipDuplicatesCheck.setSelected(true);
		this.skipDuplicatesCheck.setText("nicht importieren, wenn Verkaufsprotokoll-Nr. bzw. Order-id bereits vorhanden sind");
		this.skipDuplicatesCheck.addActionListener(new ImportOptionListener(this));
		this.checkPanel.add(this.skipDuplicatesCheck);
		this.useCsvNumberCheck.setText("im CSV-Datei hinterlegte Rechnungs-Nr. verwenden, falls vorhanden");
		this.checkPanel.add(this.useCsvNumberCheck);
		this.optionsRow.add(this.checkPanel);

		this.helpButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/hilfe.png")));
		this.helpButton.setText("Welche Dateien verwenden?");
		this.helpButton.addActionListener(new HelpListener(this));
		this.optionsRow.add(this.helpButton);
		this.topPanel.add(this.optionsRow, BorderLayout.NORTH);

		this.pathPanel.setLayout(new BorderLayout(10, 0));
		this.csvLabel.setText("CSV-Datei");
		this.pathPanel.add(this.csvLabel, BorderLayout.WEST);
		this.pathField.addActionListener(new PathFieldListener(this));
		this.pathPanel.add(this.pathField, BorderLayout.CENTER);
		this.browseButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
		this.browseButton.setText("Durchsuchen");
		this.browseButton.addActionListener(new BrowseListener(this));
		this.pathPanel.add(this.browseButton, BorderLayout.EAST);
		this.topPanel.add(this.pathPanel, BorderLayout.CENTER);
		this.add(this.topPanel, BorderLayout.NORTH);
	}

	@Override
	protected final String getTitle()
	{
		return "ebay- & amazon-Import";
	}

	@Override
	protected final int getFormType()
	{
		return 8;
	}

	@Override
	protected final boolean save()
	{
		int count = 0;
		// Nothing is saved and no message is shown when the last reload produced no panels,
		// whether readFile found no orders or returned null.
		if (TList.isEmpty(this.entries))
			return false;
		WaitCursor.setBusy(this.frame, true);
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			final ImportItemPanel item = (ImportItemPanel)it.next();
			final OrderItem order = item.getOrder();
			// Panels whose getOrder returns null are skipped and not counted.
			if (order != null)
			{
				final int type = (this.importAsCombo.getSelectedIndex() == 1) ? 5 : 1;
				// Only orders whose saveOrder returns true are counted, so the message can report
				// fewer records than panels shown; for example, 10 panels with 2 failed saves
				// report 8.
				if (order.saveOrder(type, this.markPaidCheck.isSelected(), this.useCsvNumberCheck.isSelected()))
				{
					count++;
				}
			}
		}
		WaitCursor.setBusy(this.frame, false);
		AppActions.showMessage(null, count + " Datensätze importiert");
		// Returns true even when no order was saved, as long as entries were present.
		return true;
	}

	@Override
	protected final String getSubmitText()
	{
		return "Importieren";
	}

	@Override
	protected final void load()
	{
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		PaneHelper.acceptFileDrop(this.pathField);
	}

	/**
	 * Lädt die Einträge aus der gewählten Datei neu.
	 */
	final void reloadEntries()
	{
		// Maps the charset combo to a three-state flag in the combo's item order: null for
		// automatic, TRUE for UTF-8, FALSE for Latin-1.
		Boolean unicode;
		final int selectedIndex = this.charsetCombo.getSelectedIndex();
		if (selectedIndex == 1)
		{
			unicode = Boolean.TRUE;
		}
		else if (selectedIndex == 2)
		{
			unicode = Boolean.FALSE;
		}
		else
		{
			unicode = null;
		}
		// The old panels and list are dropped before reading, so an empty or failed read leaves
		// the form with no entries instead of stale ones.
		this.entriesPanel.removeAll();
		this.entries = new ArrayList();
		final ArrayList importEntries = OrderImport.readFile(new File(this.pathField.getText()),
			unicode, this.skipDuplicatesCheck.isSelected());
		// When readFile returns null the method stops here, leaving entries empty and the panel
		// not refreshed.
		if (importEntries == null)
		{
			return;
		}
		for (Iterator it = importEntries.iterator(); it.hasNext();)
		{
			final OrderItem entry = (OrderItem)it.next();
			final ImportItemPanel panel = new ImportItemPanel(entry);
			// The width is taken from the entries panel at reload time; for example, an
			// 800-pixel-wide panel gives entry panels of 760 by 150.
			panel.setPreferredSize(new Dimension(this.entriesPanel.getWidth() - 40, 150));
			this.entries.add(panel);
			this.entriesPanel.add(panel);
		}
		// Refreshes the panel so the newly added entry panels appear.
		this.entriesPanel.updateUI();
	}
}
