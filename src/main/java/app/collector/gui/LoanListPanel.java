/*
 * Lists loans in a module window through a DataTable bound to the C_VERLEIH tables. The table can
 * be filtered by collection type and by a checkbox that keeps only loans without an end date or
 * ending now or later. loadData fills the collection combo box, sets up the DataTable and its
 * columns, locks the filter to a fixed type when one is configured, and then runs applyFilter. A
 * double-click loads the clicked loan into a Loan object and edits it in a LoanPanel, and the
 * delete button removes the selected rows. After a successful edit or delete the table is
 * reloaded.
 */
package app.collector.gui;

import Control.Main;
import Control.database.QueryResult;
import Tools.QueryBuilder;
import Tools.dialogs.ActionRunner;
import Tools.gui.table.DataTable;
import collector.amazon.CollectorUtil;
import app.model2.Loan;
import combo.CollectionSelector;
import app.modules.ComboBoxUtil;
import app.ui.ModulePanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class LoanListPanel extends ModulePanel {

	private JButton deleteButton;
	private JCheckBox filterCheckBox;
	private JComboBox collectionBox;
	private JLabel collectionLabel;
	private JScrollPane scrollPane;
	private JToolBar toolBar;
	private JXTable table;

	/**
	 * Stays null until loadData runs; applyFilter, the double-click handler and the delete handler
	 * all dereference it.
	 */
	DataTable loanList;

	public LoanListPanel() {
		ResourceBundle bundle = ResourceBundle.getBundle("Modules.Collector.GUI.CollectorStrings");
		scrollPane = new JScrollPane();
        table = new JXTable();
        toolBar = new JToolBar();
        collectionLabel = new JLabel();
        collectionBox = new JComboBox();
        filterCheckBox = new JCheckBox();
        deleteButton = new JButton();
        ResourceBundle labels = ResourceBundle.getBundle("Modules/Collector/GUI/CollectorStrings"); // NOI18N

        setTitle(labels.getString("Title.Verleih")); // NOI18N
        // The table starts with an empty model that has no rows or columns.
        table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tableMouseClicked(evt);
            }
        });
        scrollPane.setViewportView(table);

        toolBar.setFloatable(false);

        collectionLabel.setText("Sammlung "); // NOI18N
        toolBar.add(collectionLabel);

        collectionBox.setBorder(BorderFactory.createEtchedBorder());
        collectionBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyFilter();
            }
        });
        toolBar.add(collectionBox);

        filterCheckBox.setText(labels.getString("VD.checkbox")); // NOI18N
        filterCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        filterCheckBox.setMargin(new Insets(0, 0, 0, 0));
        filterCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyFilter();
            }
        });
        toolBar.add(filterCheckBox);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png"))); // NOI18N
        deleteButton.setText(labels.getString("Loeschen")); // NOI18N
        deleteButton.setToolTipText(labels.getString("Tooltip.delete")); // NOI18N
        deleteButton.setIconTextGap(10);
        deleteButton.setMargin(new Insets(2, 4, 2, 4));
        deleteButton.setName(""); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        toolBar.add(deleteButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE))
        );

        pack();

	}

	@Override
	protected final String getModuleName() {
		return "Verleih";
	}

	@Override
	protected final void loadData() {
		// The collection types are read without binding a combo box (null); "Alle Sammlungen" is
		// inserted at index 0 with id 0, and applyFilter treats id 0 as "no type condition".
		ArrayList types = new CollectionSelector(null, "C_TYPEN", "Modules.Collector.GUI.CollectorStrings", "val", "TYP").listEntries();
		types.add(0, new ComboBoxUtil(0, "Alle Sammlungen"));
		ComboBoxUtil.fill(types, collectionBox);

		// Tabellendaten
		this.loanList = new DataTable("CollectorVerleih");
        this.loanList.setTable(this.table);
        this.loanList.setSource("C_VERLEIH_VIEW", "C_VERLEIH");
        this.loanList.addColumn("NAME", true);
        this.loanList.addColumn("BEZEICHNUNG", true);
        this.loanList.addColumn("VON", "Ab", true);
        this.loanList.addColumn("BIS", true);
        this.loanList.addColumn("BEMERKUNGEN", true);

		// When a fixed type id is configured (greater than 0), it is preselected and the combo box
		// and its label are hidden, so applyFilter always reads that type back and the user cannot
		// switch to another.
		int collection = CollectorUtil.getFixedTypeId();
		if (collection > 0) {
			ComboBoxUtil.select(collection, this.collectionBox);
			this.collectionLabel.setVisible(false);
			this.collectionBox.setVisible(false);
		}
		// Runs the first load with whatever filter the combo box and checkbox now show.
		applyFilter();
	}

	/**
	 * Rebuilds the filter from the current widget state on every call, so earlier filters never
	 * build up. Example: with collection 3 selected and the checkbox ticked, the filter is ID_TYP
	 * = 3 combined with (BIS >= now OR BIS IS NULL).
	 */
	protected final void applyFilter() {
		// Filterbedingungen definieren
		int collection = ComboBoxUtil.getSelectedId(this.collectionBox);
		QueryBuilder basicQuery = new QueryBuilder();

		// An id of 0, used for the "Alle Sammlungen" entry, or any id below it adds no type
		// condition, so loans of every type are shown.
		if (collection > 0) basicQuery.addCondition("ID_TYP", "=", collection);

		if (this.filterCheckBox.isSelected()) {
			// The two BIS conditions are joined with OR in a separate builder and then added to
			// basicQuery as a single condition, so the OR does not mix with the type condition.
			QueryBuilder bis = new QueryBuilder();
			bis.setJoin("OR");
			// Calendar.getInstance gives the current date and time, so loans ending earlier than
			// this moment drop out.
			bis.addCondition("BIS", ">=", Calendar.getInstance());
			bis.addCondition("BIS IS NULL", false);
			basicQuery.addCondition(bis.build(), true);
		}

		// The filter is only stored until reload runs the query again.
		this.loanList.setFilter(basicQuery.build());
		this.loanList.reload();
	}

	private void tableMouseClicked(MouseEvent evt) {
		// Single clicks only select a row; the edit path starts on a double-click.
		if (evt.getClickCount() == 2) {
            int currentId = this.loanList.getSelectedId();
            Loan selectedLoan = null;

            QueryResult qr = Main.getCachedDatabase();
            // The id comes from an int, so the concatenated SQL holds only a number.
            qr.setSql("SELECT * FROM C_VERLEIH WHERE id=" + currentId);
            qr.executeSql();

            // The loop ends with break after the first row, so at most one Loan is built; if no
            // row matches, selectedLoan stays null and no editor opens.
            while (qr.next2()) {
               Loan l = new Loan();
               l.name = qr.getText("name");
               l.from = qr.getCalendarDate("von");
               l.until = qr.getCalendarDate("bis");
               l.remarks = qr.getText("bemerkungen");
               l.itemId = qr.getIntValue("id_item");
               // The id comes from the table selection and not from the result set, so the edited
               // Loan keeps the id the user clicked.
               l.id = currentId;
               selectedLoan = l;
               break;
            }

            if (selectedLoan != null) {
               LoanPanel ldr = new LoanPanel(selectedLoan, 0, null);

               // The table is reloaded only when ActionRunner.run returns true, so a run that
               // returns false leaves the list as it was.
               if (ActionRunner.run(ldr)) {
                  this.loanList.reload();
               }
            }
         }
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
		// deleteSelected gets this panel as its parent component, and its boolean result decides
		// whether the table is reloaded.
		boolean doRefresh = this.loanList.deleteSelected(this);
		if (doRefresh) {
            this.loanList.reload();
         }
    }

	/**
	 * Lets outside code turn off deleting for this panel without hiding the button.
	 */
	public final void setDeleteEnabled(boolean enabled) {
        this.deleteButton.setEnabled(enabled);
	}
}
