/*
 * Startup window shown when the product runs embedded and visible but has no valid licence. The
 * left column offers a demo start counted by DemoCounter, buying (which sets the start page to the
 * offers page and closes), the web shop and exit. The right column shows DemoPanel or the window
 * created for the demo. The static instance lets close(), which DemoCounter.incrementCount also
 * calls, dispose the frame from outside.
 */
package startup;

import Control.AppStartup;
import Control.Edition;
import Control.Main;
import org.jdesktop.swingx.VerticalLayout;

import app.actions.AppActions;
import app.shop.OffersPage;
import app.ui.OrderFlags;
import app.ui.ParentWindows;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import system.tools.TUrl;

/**
 * Ohne gültige Lizenz. Entweder wird ein anderes Fenster gestartet oder eine bar einzugebene Seriennummer
 */
public final class TrialFrame extends JFrame {

	/**
	 * Set by the constructor and never cleared. A later close() will hide and dispose the same
	 * frame again.
	 */
	private static TrialFrame instance = null;

	/**
	 * Creates new form
	 */
	@SuppressWarnings("this-escape")
	public TrialFrame() {

		// Create and display the form
		this.initComponents();
		// Set before pack, so pack uses 800x620 as the frame size.
		this.setPreferredSize(new Dimension(800, 620));

		// The frame registers itself before anything else runs, so close() can reach it once it is
		// shown.
		instance = this;
		final ImageIcon icon = Main.getTaskRunner().getIcon();
		this.instance.setIconImage(icon.getImage());
		this.setTitle(Main.getProductInfo().getName());


		// Remaining starts are 15 minus the stored count. For example, a count of 12 shows 3, and
		// a count of 15 disables the button. This text replaces the bundle text set in
		// initComponents.
		if (!DemoCounter.hasStartsLeft()) {
			startDemoButton.setEnabled(false);
		}
		this.counterValueLabel.setText(String.valueOf(DemoCounter.remainingStarts()));

		// Created after initComponents. licensePanel is only displayed once refreshContent puts it
		// into the left column.
		licensePanel = new LicensePanel();
		demoPanel = new DemoPanel(this);

		this.pack();

		// mittig positionieren
		this.setLocationRelativeTo(null);

		// Added after pack and centring; the frame size comes from the preferred size set above.
		contentPanel.add(demoPanel);

		// The splash screen is closed before the frame becomes visible, and the demo button gets
		// the focus.
		AppStartup.closeSplash();
		this.startDemoButton.requestFocus();
		this.setVisible(true);
	}

	/**
	 * Replaces the whole left column with the licence panel; updateUI makes the panel lay itself
	 * out and repaint.
	 */
	protected final void refreshContent() {
		leftPanel.removeAll();
		leftPanel.add(licensePanel);
		leftPanel.updateUI();
	}

	/**
	 * The licence is checked only when the program runs embedded and the product is visible. When
	 * it is unlicensed, the frame is shown and close() is skipped. When it is licensed, the
	 * edition is loaded and control falls through to close(), as in every other case.
	 */
	public static void start(final boolean autostartDemo) {
		if (Main.isEmbedded()) {
			if (Main.getProductInfo().isVisible()) {

				boolean licensed = AppActions.isLicensed(Main.getCachedDatabase());
				if (!licensed) {
					new TrialFrame();
					return;
				} else {
					// gültig
					Edition.loadVersion();
				}
			}
		}
		close();
	}

	/**
	 * Leaves the window alone when none was created. WaitCursor.start runs in every case.
	 */
	public static void close() {
		if (instance != null) {
			instance.setVisible(false);
			instance.dispose();
		}
		WaitCursor.start();
	}

// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private JButton startDemoButton;
	private JButton buyButton;
	private JButton shopButton;
	private JButton exitButton;
	private JPanel counterPanel;
	private JLabel counterCaptionLabel;
	private JLabel titleLabel;
	private JLabel counterValueLabel;
    private JLabel infoLabel;
	private JPanel leftPanel;
	JPanel contentPanel;
	private JPanel mainPanel;

	private LicensePanel licensePanel;
	private DemoPanel demoPanel;

    private void initComponents() {//GEN-BEGIN:initComponents
		mainPanel = new JPanel();
		leftPanel = new JPanel();
		titleLabel = new JLabel();
		infoLabel = new JLabel();
		counterPanel = new JPanel();
		counterCaptionLabel = new JLabel();
		counterValueLabel = new JLabel();
		startDemoButton = new JButton();
		buyButton = new JButton();
		shopButton = new JButton();
		contentPanel = new JPanel();
		exitButton = new JButton();

		// Closing the frame from the title bar exits the application.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// One row with two equal columns 20 pixels apart: the buttons on the left, contentPanel on
		// the right.
		mainPanel.setLayout(new GridLayout(1, 2, 20, 0));

		leftPanel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
		VerticalLayout verticalLayout1 = new VerticalLayout();
		verticalLayout1.setGap(20);
		leftPanel.setLayout(verticalLayout1);

		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		titleLabel.setText("Wenn Sie keine Lizenz für die Vollversion besitzen");
		leftPanel.add(titleLabel);

		infoLabel.setText("<html><b>Demoversion:</b><br> <ul><li>vollkommen unverbindlich testen</li> <li>maximal mögliche Aufrufe: 15</li> <li>sonst voller Funktionsumfang</li> <li>Daten können aus der Demo- in die Vollversion<br>übernommen werden</li></html>");
        leftPanel.add(infoLabel);

		counterPanel.setPreferredSize(new Dimension(200, 30));

		counterCaptionLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		counterCaptionLabel.setForeground(new Color(255, 51, 51));
		counterCaptionLabel.setText("Verbleibende Demo-Starts:"); // NOI18N
		counterPanel.add(counterCaptionLabel);

		counterValueLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		counterValueLabel.setForeground(new Color(255, 51, 51));
		ResourceBundle bundle = ResourceBundle.getBundle("Trial/SerialInput"); // NOI18N
		// The constructor replaces this text with the remaining start count.
		counterValueLabel.setText(bundle.getString("SerialInput.aufrufeLabel.text")); // NOI18N
		counterPanel.add(counterValueLabel);

		leftPanel.add(counterPanel);

		startDemoButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		startDemoButton.setIcon(new ImageIcon(getClass().getResource("/global/demo.png"))); // NOI18N
		startDemoButton.setText("Demo-Version starten"); // NOI18N
		startDemoButton.setHorizontalAlignment(SwingConstants.LEFT);
		startDemoButton.setMaximumSize(new Dimension(100, 60));
		startDemoButton.setMinimumSize(new Dimension(100, 60));
		startDemoButton.setPreferredSize(new Dimension(100, 60));

		startDemoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // When no window can be created, a demo start is counted, and incrementCount
                // closes this frame. Otherwise the created window is shown in the right column,
                // and no start is counted here.
                final ParentWindows parent = ParentWindows.create();

				if (parent == null) {
					//Fenster kann nicht erstellt werden

					DemoCounter.incrementCount();

				} else {
					contentPanel.removeAll();
					contentPanel.add(parent);
					contentPanel.updateUI();
				}
            }
        });

		leftPanel.add(startDemoButton);

		buyButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		buyButton.setIcon(new ImageIcon(getClass().getResource("/global/kaufen.png"))); // NOI18N
		buyButton.setText("Programm kaufen");
		buyButton.setHorizontalAlignment(SwingConstants.LEFT);
		buyButton.setMaximumSize(new Dimension(100, 60));
		buyButton.setMinimumSize(new Dimension(100, 60));
		buyButton.setPreferredSize(new Dimension(100, 60));

		buyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				// These flags make startup open OffersPage titled "Bestellen" once this frame has
				// closed.
				OrderFlags.orderRequested = true;
				Main.getProductInfo().startPage = OffersPage.class;
				Main.getProductInfo().startPageTitle = "Bestellen";

				close();
            }
        });

		leftPanel.add(buyButton);

		shopButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		shopButton.setIcon(new ImageIcon(getClass().getResource("/global/shop.png"))); // NOI18N
		shopButton.setText("Zum Web-Shop");
		shopButton.setHorizontalAlignment(SwingConstants.LEFT);
		shopButton.setMaximumSize(new Dimension(100, 60));
		shopButton.setMinimumSize(new Dimension(100, 60));
		shopButton.setPreferredSize(new Dimension(100, 60));

		shopButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Opens the vendor's web shop in the system browser; the frame stays open.
				TUrl.openInBrowser("https://www.vendor.example");
            }
        });

		leftPanel.add(shopButton);

		mainPanel.add(leftPanel);

		contentPanel.setLayout(new BorderLayout());

		mainPanel.add(contentPanel);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		exitButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		exitButton.setIcon(new ImageIcon(getClass().getResource("/ico/exit.png"))); // NOI18N
		exitButton.setText("Programm beenden");
		exitButton.setHorizontalAlignment(SwingConstants.LEFT);

		exitButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Ends the program through Main.shutdown, without closing this frame first.
                Main.shutdown();

            }
        });

		getContentPane().add(exitButton, BorderLayout.SOUTH);

		pack();
    }// </editor-fold>//GEN-END:initComponents
}
