/*
 * Form for lending an item, optionally together with more items, to a borrower for a date range
 * with notes. The constructor builds the widgets and, when no Loan is passed, starts a new one for
 * refId beginning now. load fills the fields from the loan, adds borrower autocompletion and shows
 * a preview tile of the loan's item. save writes the fields back, saves the loan and creates a
 * separate Loan with the same data for each other valid id in itemIds.
 */
package app.collector.gui;

import Layouts.FormularLayout;
import Tools.Strings;
import Tools.widgets.DateField;
import Tools.dialogs.BaseForm;
import app.model2.CollectionItem;
import app.model2.Loan;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Panel for {@link Loan Verleih}.
 */
public final class LoanPanel extends BaseForm {

	private DateField endDate;
	private JTextArea notesArea;
	private JTextField borrowerField;
	private JPanel previewPanel;
	private JLabel summaryLabel;
	private JLabel toLabel;
	private JLabel borrowedToLabel;
	private JLabel fromLabel;
	private JPanel formPanel;
	private JPanel notesPanel;
	private JPanel bottomPanel;
	private JScrollPane notesScroll;
	private DateField startDate;

	/**
	 * The record being edited, either passed in or newly created in the constructor.
	 */
	private Loan loan;
	/**
	 * A raw list that save treats as Integers. It may be null and may contain the loan's own item,
	 * which save skips.
	 */
	private ArrayList itemIds;


	/**
	 * Creates the form.
	 */
	public LoanPanel(Loan loan, final int refId, ArrayList itemIds) {
		notesPanel = new JPanel();
		notesScroll = new JScrollPane();
		notesArea = new JTextArea();
		formPanel = new JPanel();
		borrowedToLabel = new JLabel();
		this.borrowerField = new JTextField();
		fromLabel = new JLabel();
		this.startDate = new DateField();
		toLabel = new JLabel();
		this.endDate = new DateField();
		bottomPanel = new JPanel();
		previewPanel = new JPanel();
		summaryLabel = new JLabel();

		// One row split into two cells: notes and form on the left, preview and summary on the
		// right.
		setLayout(new GridLayout(1, 0));

		notesPanel.setLayout(new BorderLayout());

		notesScroll.setBorder(BorderFactory.createEtchedBorder());

		notesArea.setColumns(20);
		notesArea.setLineWrap(true);
		notesArea.setRows(2);
		notesArea.setWrapStyleWord(true);

		ResourceBundle bundle = ResourceBundle
			 .getBundle("Modules/Collector/GUI/CollectorStrings"); // NOI18N
		notesArea.setBorder(BorderFactory.createTitledBorder(bundle
			.getString("VE.Bemerkungen"))); // NOI18N

		notesScroll.setViewportView(notesArea);

		notesPanel.add(notesScroll, BorderLayout.CENTER);

		formPanel.setLayout(new FormularLayout());

		borrowedToLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		borrowedToLabel.setText("Verliehen an"); // NOI18N
		formPanel.add(borrowedToLabel);

		formPanel.add(borrowerField);

		fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fromLabel.setText("ab"); // NOI18N
		formPanel.add(fromLabel);

		formPanel.add(startDate);

		toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		toLabel.setText("bis"); // NOI18N
		formPanel.add(toLabel);

		formPanel.add(endDate);

		notesPanel.add(formPanel, BorderLayout.NORTH);

		add(notesPanel);

		bottomPanel.setLayout(new BorderLayout());

		previewPanel.setLayout(new BorderLayout());
		bottomPanel.add(previewPanel, BorderLayout.CENTER);

		summaryLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
		summaryLabel.setText("-");
		bottomPanel.add(summaryLabel, BorderLayout.SOUTH);

		add(bottomPanel);

		// Load loan
		if (loan == null) {
			// Only a new loan gets refId and the current time. A loan that is passed in keeps its
			// own item and dates.
			loan = new Loan();
			loan.itemId = refId;
			loan.from = Calendar.getInstance();
		}

		this.itemIds = itemIds;
		this.loan = loan;

		// Set summary
		if ((this.itemIds != null) && (this.itemIds.size() > 1)) {
			// Counts the items beyond one: a list of 3 shows "und 2 weitere Objekte". A null or
			// single-entry list leaves the label empty.
			summaryLabel.setText("und " + (this.itemIds.size() - 1) + " weitere Objekte");

		} else {
			summaryLabel.setText(null);
		}
	}


	@Override
	protected final String getTitle() {
		return "Verleih";
	}


	@Override
	protected final int getFormType() {
		return 7;
	}


	@Override
	protected final boolean save() {
		// The field values are read once here, and the same values are copied into every extra
		// loan below.
		loan.name = (String) borrowerField.getText();
		loan.from = startDate.getDate();
		loan.until = endDate.getDate();
		loan.remarks = notesArea.getText();

		// Save loan
		loan.save();

		// Create corresponding loans for related items.
		if (itemIds != null) {
			// The unchecked cast requires the list to hold Integers, otherwise the loop throws
			// ClassCastException.
			for (Integer i : (ArrayList<Integer>) itemIds) {
				// Skips the loan's own item, already saved above, and any id for which
				// CollectionItem.loadItem returns null.
				if ((i.intValue() != loan.itemId)
					&& (CollectionItem.loadItem(i.intValue()) != null)) {

					// Create loan
					Loan l2 = new Loan();
					l2.itemId = i;
					l2.name = (String) borrowerField.getText();
					l2.from = startDate.getDate();
					l2.until = endDate.getDate();
					l2.remarks = notesArea.getText();

					l2.save();
				}
			}
		}

		// Reports success unconditionally once the loans are saved.
		return true;
	}


	@Override
	protected final void load() {
		// Add Autocompletion support for fields
		AutoCompleteDecorator.decorate(borrowerField, Strings.loadValues(100, "C_VERLEIH", "name", "von DESC"), false);

		borrowerField.setText(loan.name);
		endDate.setDate(loan.until);
		startDate.setDate(loan.from);
		notesArea.setText(loan.remarks);

		// Create item preview
		ItemTile preview = new ItemTile();
		// The preview shows only the loan's own item, not the extra items.
		preview.setItem(loan.itemId);

		previewPanel.add(preview);
	}
}
