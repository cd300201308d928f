/*
 * A modal, undecorated dialog for entering or editing one Article. The constructor builds the
 * widgets, copies the article's values into them and then shows the dialog, which blocks the
 * caller until a handler hides it. The OK, cancel and search buttons get listener objects that
 * hold this dialog. The static handleOk, handleCancel and handleSearch methods act on the dialog
 * passed to them. Once the constructor returns, getItem yields the edited article, or null after
 * cancel. The static lastUnitId carries the last confirmed unit over to the next new article.
 */
package app.invoice.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import Tools.ValueChooser;
import app.model.Article;
import app.units.ArticleUnits;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

/**
 * Einfügen / Bearbeiten von Artikeln/Leistungen.
 */

public final class ArticleDialog extends JDialog{
	
	private JButton searchButton;
	private JButton cancelButton;
	private JButton okButton;
	JCheckBox activeCheckBox;
	JCheckBox laborCheckBox;
	JCheckBox updateCatalogCheckBox;
	JComboBox unitComboBox;
	JTextArea descriptionArea;
	private JLabel titleLabel;
	private JLabel descriptionLabel;
	private JLabel unitLabel;
	private JLabel shortDescLabel;
	private JPanel mainPanel;
	private JScrollPane descriptionScrollPane;
	private JPanel articleNumberPanel;
	/**
	 * The article being edited. A passed-in object is changed in place, a fresh Article replaces a
	 * null argument, and handleCancel sets this to null.
	 */
	Article item;
	JTextField articleNoField;
	JTextField manufacturerField;
	JTextField nameField;
	JTextField shortDescField;
	private JLabel articleNoLabel;
	private JLabel manufacturerLabel;
	private JLabel nameLabel;
	/**
	 * The unit id confirmed by the most recent OK in any instance of this dialog, preselected for
	 * new articles; it starts at 0.
	 */
	static int lastUnitId = 0;

	public ArticleDialog(final Article article){
		// The main frame is the owner, and true makes the dialog modal, so the setVisible(true) at
		// the end blocks until OK or cancel hides it.
		super(WaitCursor.getMainFrame(),true);
		// Must run before the lines below, because it creates every widget they write to. It also
		// calls pack, which gives the dialog a size, so setLocationRelativeTo(null) can centre it
		// on the screen.
		initComponents();
		if (article == null) {
			this.item = new Article();
		} else {
			this.item = article;
		}
		setLocationRelativeTo(null);
		/*
		 *  Einheiten*Combobox-Model setzen
		 */
		ComboBoxUtil.fill(ArticleUnits.getUnitList(true), unitComboBox);
		// The unit model is filled before any select call, because selecting an id needs the
		// entries to be present.
		articleNoField.setText(item.articleNumber);
		manufacturerField.setText(item.manufacturer);
		descriptionArea.setText(item.remarks);
		shortDescField.setText(item.description);
		nameField.setText(item.name);
		laborCheckBox.setSelected(item.laborShare);
		ComboBoxUtil.select(item.unitId, unitComboBox);
		activeCheckBox.setSelected(item.active);
		// Checkbox für manuelle Änderungen
		if (item.id <= 0) {
			// Neuer Artikel: keine Katalogübernahme, zuletzt gewählte Einheit vorbelegen
			updateCatalogCheckBox.setVisible(false);
			// For a new article (id 0 or less) this overrides the unit chosen from item.unitId
			// above, so a fresh Article shows the unit last confirmed instead of its own.
			ComboBoxUtil.select(lastUnitId, unitComboBox);
		}
		// Being modal, this call returns only after handleOk or handleCancel hides the dialog.
		setVisible(true);
	}

	/**
	 * Returns null after cancel; otherwise it returns the same Article instance holding the
	 * entered values.
	 */
	public final Article getItem() {
		return item;
	}

	/**
	 * Only an existing article (id above 0) with the catalog box ticked is saved. If the box is
	 * cleared, its id is reset to 0, so the returned item no longer refers to the catalog entry,
	 * and a new article is never saved here. Example: id 42 with the box cleared gives id 0 and no
	 * save.
	 */
	static void handleOk(ArticleDialog dialog, ActionEvent event) {
		boolean updateCatalog = false;
		if (dialog.item.id > 0) {
			if (dialog.updateCatalogCheckBox.isSelected()) {
				updateCatalog = true;
			} else {
				// ohne Übernahme nicht mehr an den Katalogeintrag binden
				dialog.item.id = 0;
			}
		}
		dialog.item.name = dialog.nameField.getText();
		dialog.item.manufacturer = dialog.manufacturerField.getText();
		dialog.item.articleNumber = dialog.articleNoField.getText();
		dialog.item.unitId = ComboBoxUtil.getSelectedId(dialog.unitComboBox);
		dialog.item.description = dialog.shortDescField.getText();
		// Only the remarks are trimmed; the other texts are stored exactly as typed.
		dialog.item.remarks = dialog.descriptionArea.getText().trim();
		dialog.item.laborShare = dialog.laborCheckBox.isSelected();
		dialog.item.active = dialog.activeCheckBox.isSelected();
		// Remembered for the next new article even when nothing is saved.
		lastUnitId = dialog.item.unitId;
		if (updateCatalog) {
			dialog.item.save();
		}
		// Hiding the dialog lets the constructor's blocking setVisible(true) return to the caller.
		dialog.setVisible(false);
	}

	static void handleCancel(ArticleDialog dialog, ActionEvent event) {
		// Null tells the caller through getItem that nothing was confirmed; the passed-in article
		// is untouched, since values are copied back only in handleOk.
		dialog.item = null;
		dialog.setVisible(false);
	}

	static void handleSearch(ArticleDialog dialog, ActionEvent event) {
		String manufacturer = ValueChooser.choose(1000, "R_ARTIKEL", "HERSTELLER", "HERSTELLER ASC", "Hersteller w\u00e4hlen...");
		// A null result leaves whatever manufacturer is already in the field.
		if (manufacturer != null) {
			dialog.manufacturerField.setText(manufacturer);
		}
	}

	private void initComponents() {
		mainPanel = new JPanel();
		titleLabel = new JLabel();
		okButton = new JButton();
		cancelButton = new JButton();
		articleNumberPanel = new JPanel();
		nameField = new JTextField();
		descriptionLabel = new JLabel();
		manufacturerField = new JTextField();
		manufacturerLabel = new JLabel();
		searchButton = new JButton();
		articleNoLabel = new JLabel();
		articleNoField = new JTextField();
		unitLabel = new JLabel();
		unitComboBox = new JComboBox<>();
		shortDescLabel = new JLabel();
		shortDescField = new JTextField();
		nameLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionArea = new JTextArea();
		updateCatalogCheckBox = new JCheckBox();
		laborCheckBox = new JCheckBox();
		activeCheckBox = new JCheckBox();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		setUndecorated(true);

		// The dialog is undecorated, so it has no title bar, and this 3-pixel black border is its
		// only visible frame.
		mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 3));

		titleLabel.setFont(new Font("Tahoma", 1, 14));
		titleLabel.setText("Artikel-/Leistungsdaten eingeben");

		okButton.setIcon(new ImageIcon(getClass().getResource("/smp1/ok.png")));
		okButton.setText("OK");
		okButton.addActionListener(new SaveActionListener(this));

		cancelButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png")));
		cancelButton.setText("Abbrechen");
		cancelButton.addActionListener(new CancelActionListener(this));

		articleNumberPanel.setLayout(new AbsoluteLayout());
		// Absolute pixel positions: labels sit at x 10 and fields at x 80, in rows at y 10, 40, 70
		// and 100, with the description at 140; a size of -1 means the preferred size.
		articleNumberPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 10, 520, -1));

		descriptionLabel.setText("Beschreibung");
		articleNumberPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, -1, 20));
		// The manufacturer field is 490 wide instead of 520, so it ends at x 570 and leaves room
		// for the search button at x 580.
		articleNumberPanel.add(manufacturerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 40, 490, -1));

		manufacturerLabel.setText("Hersteller");
		articleNumberPanel.add(manufacturerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 20));

		searchButton.setIcon(new ImageIcon(getClass().getResource("/smpk/suchen.png")));
		searchButton.setToolTipText("Öffnet eine Auswahlliste der bisher verwendeten Hersteller");
		// Not focusable, so Tab moves between the input fields without stopping on the button.
		searchButton.setFocusable(false);
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.addActionListener(new SearchActionListener(this));
		articleNumberPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 40, -1, -1));

		articleNoLabel.setText("Artikel-Nr.");
		articleNumberPanel.add(articleNoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, -1, 20));
		articleNumberPanel.add(articleNoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 70, 176, -1));

		unitLabel.setText("Einheit");
		articleNumberPanel.add(unitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 70, -1, 20));

		// Up to 14 units are shown before the drop-down list scrolls.
		unitComboBox.setMaximumRowCount(14);
		articleNumberPanel.add(unitComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 70, 105, -1));

		shortDescLabel.setText("Kurzbeschr.");
		articleNumberPanel.add(shortDescLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, -1, 20));
		articleNumberPanel.add(shortDescField, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 100, 520, -1));

		nameLabel.setText("Bezeichnung");
		articleNumberPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

		descriptionArea.setColumns(20);
		descriptionArea.setLineWrap(true);
		// One row only sets the preferred height; the scroll pane's absolute height of 90 decides
		// the visible area, and word wrapping keeps long remarks from scrolling sideways.
		descriptionArea.setRows(1);
		descriptionArea.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(descriptionArea);
		articleNumberPanel.add(descriptionScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 140, 520, 90));

		// Ticked by default, so OK on an existing article saves to the catalog unless the user
		// clears the box.
		updateCatalogCheckBox.setSelected(true);
		updateCatalogCheckBox.setText("Änderungen in Artikel-/Leistungskatalog übernehmen");

		laborCheckBox.setText("zählt als Lohnanteil oder Fahrtkosten");

		activeCheckBox.setText("aktiv (Artikel / Leistung steht auch für weitere Rechnung zur Auswahl)");

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(mainPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(articleNumberPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
												.addComponent(titleLabel)))
								.addGroup(mainPanelLayout.createSequentialGroup()
										.addGap(118, 118, 118)
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
										.addGap(111, 111, 111)
										.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))
								.addGroup(mainPanelLayout.createSequentialGroup()
										.addGap(86, 86, 86)
										.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(updateCatalogCheckBox)
												.addComponent(laborCheckBox)
												.addComponent(activeCheckBox))))
						.addContainerGap(26, Short.MAX_VALUE))
				);
		// The article panel is held at 240 pixels high, enough for the description area, which
		// ends at y 230.
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(titleLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(articleNumberPanel, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(activeCheckBox)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 4, Short.MAX_VALUE)
						.addComponent(laborCheckBox)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(updateCatalogCheckBox)
						.addGap(18, 18, 18)
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
								.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
						.addGap(25, 25, 25))
				);
		// Gives both buttons the same height, despite their different preferred heights of 39 and
		// 44.
		mainPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The gap gives a preferred content width of 647 (and 445 for the height below), which the
		// main panel stretches to fill.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 647, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 445, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// Sizes the dialog to these preferred sizes before the constructor centres it.
		pack();
	}
	
}
