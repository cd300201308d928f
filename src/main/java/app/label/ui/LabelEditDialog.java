/*
 * Shows a modal, frameless dialog for editing one label's sender text, recipient text and count,
 * reusing a single lazily created instance for every call. The static edit method loads the
 * label's values into the fields, clears the confirmed flag and opens the dialog, which blocks
 * until it is hidden. The OK listener writes the fields back into the label, saves it and sets
 * confirmed before hiding; the cancel listener only hides. The package-visible fields are shared
 * with those listeners, and a window listener moves focus to the recipient area.
 */
package app.label.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import app.ui.WaitCursor;
import labels.model.PrintLabel;

public final class LabelEditDialog extends JDialog{

	//---------------------------------------
	// Static stuff
	//---------------------------------------

	private static LabelEditDialog instance;
	
	/**
	 * Etikettentext bearbeiten
	 * @param l das zu bearbeitende Etikett
	 * @return Gibt false zurück, wenn der Dialog abgebrochen wurde.
	 */
	public static boolean edit(PrintLabel l){
		// Only one dialog exists: it is built on the first call and reused after that, so its
		// fields still hold the previous label's text until they are refilled below.
		if (instance == null) instance = new LabelEditDialog();
		
		// The listeners reach the label only through this field, so it must be set before the
		// dialog is shown.
		instance.label = l;
		
		// Vorabausfüllungen
		instance.senderArea.setText(instance.label.field1);
		instance.recipientArea.setText(instance.label.field2);
		// The int count is turned into text, e.g. 3 becomes "3"; the OK listener parses it back.
		instance.countField.setText(""+(instance.label.count));

		// The reset is needed because the instance is reused; otherwise an earlier confirmed edit
		// would make a later cancel return true.
		instance.confirmed = false;
		
		instance.setVisible(true);
		// Blockiert das Programm bis Dialog geschlossen ist!
		
		return instance.confirmed;
	}

	/**
	 * Label being edited; set by edit, then read and changed by the OK listener.
	 */
	PrintLabel label;
	/**
	 * Set to true only by the OK listener after a successful save; edit returns it.
	 */
	boolean confirmed = false;
	
	/**
	 * Create the dialog.
	 */
	public LabelEditDialog() {
		// Owned by the main frame and modal, so setVisible(true) in edit blocks until the dialog
		// is hidden.
		super(WaitCursor.getMainFrame(), true);
		initComponents();
		
		// Runs after initComponents has packed the dialog, so its final size is known when it is
		// centred on screen.
		setLocationRelativeTo(null); // Dialog erscheint mittig
	}

	private void initComponents() {
		contentPanel = new JPanel();
		titleLabel = new JLabel();
		okButton = new JButton();
		cancelButton = new JButton();
		recipientScroll = new JScrollPane();
		recipientArea = new JTextArea();
		senderScroll = new JScrollPane();
		senderArea = new JTextArea();
		senderLabel = new JLabel();
		recipientLabel = new JLabel();
		countLabel = new JLabel();
		countField = new JTextField();

		//======== this ========
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		// Without a title bar the window has no frame, so the thick border below marks its edge
		// and the two buttons are the visible way to close it.
		setUndecorated(true);
		// Gives the recipient area focus when the window first opens.
		addWindowListener(new LabelEditWindowListener(this));
		Container contentPane = getContentPane();

		//======== contentPanel ========
		{
			contentPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 3));

			//---- titleLabel ----
			titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
			titleLabel.setText("Etiketten-Text bearbeiten");

			//---- okButton ----
			okButton.setIcon(new ImageIcon(getClass().getResource("/smp1/ok.png")));
			okButton.setText("OK");
			okButton.addActionListener(new OkButtonListener(this));

			//---- cancelButton ----
			cancelButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png")));
			cancelButton.setText("Abbrechen");
			cancelButton.addActionListener(new CancelButtonListener(this));

			//======== recipientScroll ========
			{

				//---- recipientArea ----
				recipientArea.setColumns(20);
				// The layout below overrides this 20 by 5 preferred size and makes each scroll
				// pane 242 wide and 107 tall.
				recipientArea.setRows(5);
				recipientScroll.setViewportView(recipientArea);
			}

			//======== senderScroll ========
			{

				//---- senderArea ----
				senderArea.setColumns(20);
				senderArea.setRows(5);
				senderScroll.setViewportView(senderArea);
			}

			//---- senderLabel ----
			senderLabel.setText("Absender");

			//---- recipientLabel ----
			recipientLabel.setText("Empf\u00e4nger");

			//---- countLabel ----
			countLabel.setText("Anzahl");

			// Horizontally there is a 20-pixel left margin, followed by the count row, the button
			// row and the two text columns side by side, with each column 242 wide.
			GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
			contentPanel.setLayout(contentPanelLayout);
			contentPanelLayout.setHorizontalGroup(
				contentPanelLayout.createParallelGroup()
					.addGroup(contentPanelLayout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addGroup(contentPanelLayout.createParallelGroup()
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(countLabel)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(countField, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
							.addGroup(contentPanelLayout.createParallelGroup()
								.addGroup(contentPanelLayout.createSequentialGroup()
									.addGroup(contentPanelLayout.createParallelGroup()
										.addGroup(contentPanelLayout.createSequentialGroup()
											.addGap(248, 248, 248)
											.addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE))
										.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))
									.addContainerGap())
								.addGroup(contentPanelLayout.createSequentialGroup()
									.addGroup(contentPanelLayout.createParallelGroup()
										.addComponent(titleLabel)
										.addGroup(contentPanelLayout.createSequentialGroup()
											.addGroup(contentPanelLayout.createParallelGroup()
												.addComponent(senderScroll, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
												.addComponent(senderLabel))
											.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
											.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addComponent(recipientLabel)
												.addComponent(recipientScroll, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE))))
									.addGap(30, 68, Short.MAX_VALUE)))))
					);
			// Linking makes OK as wide as the sender column and Abbrechen as wide as the recipient
			// column, so each button lines up under one text area.
			contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {okButton, senderScroll});
			contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, recipientScroll});
			// Vertically the title, sender label and sender area stack with a 28-pixel gap, and
			// the recipient column is bottom-aligned with them. The count row follows 18 pixels
			// lower, and a gap of at least 31 pushes the buttons to the bottom.
			contentPanelLayout.setVerticalGroup(
				contentPanelLayout.createParallelGroup()
					.addGroup(contentPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(titleLabel)
								.addGap(28, 28, 28)
								.addComponent(senderLabel)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(senderScroll, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(recipientLabel)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(recipientScroll, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)))
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(countLabel)
							.addComponent(countField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
							.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
						.addContainerGap())
			);
			// Both buttons get the same height: the larger of their preferred 39 and 44.
			contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});
		}

		// The 584 by 313 gaps give the content pane its preferred size, and the content panel
		// stretches to fill it.
		GroupLayout contentPaneLayout = new GroupLayout(contentPane);
		contentPane.setLayout(contentPaneLayout);
		contentPaneLayout.setHorizontalGroup(
			contentPaneLayout.createParallelGroup()
				.addGap(0, 584, Short.MAX_VALUE)
				.addGroup(contentPaneLayout.createParallelGroup()
					.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		contentPaneLayout.setVerticalGroup(
			contentPaneLayout.createParallelGroup()
				.addGap(0, 313, Short.MAX_VALUE)
				.addGroup(contentPaneLayout.createParallelGroup()
					.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Packing sizes the dialog to those preferred sizes before the constructor centres it.
		pack();
	}

	private JPanel contentPanel;
	private JLabel titleLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JScrollPane recipientScroll;
	/**
	 * Package-visible so the OK listener can read the recipient text and the window listener can
	 * focus it.
	 */
	JTextArea recipientArea;
	private JScrollPane senderScroll;
	/**
	 * The OK listener reads this as the label's sender text.
	 */
	JTextArea senderArea;
	private JLabel senderLabel;
	private JLabel recipientLabel;
	private JLabel countLabel;
	/**
	 * The OK listener parses this into the label's count.
	 */
	JTextField countField;
	
}
