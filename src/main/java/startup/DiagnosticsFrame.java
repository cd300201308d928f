/*
 * Opens a diagnostics window that shows the product name, the version and the error text of a
 * Status in a read-only text pane. In server mode a toolbar button is shown that starts the
 * network setup through AppConfig. Closing the window ends the application.
 */
package startup;

import Control.AppConfig;
import Control.Main;

import Tools.gui.PaneHelper;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

import system.status.Status;

/**
 * Zeigt Programmname, Version und die Fehlermeldungen eines Status an
 */
public final class DiagnosticsFrame extends JFrame {



	/**
	 * initComponents must run first, because logPane and networkSetupButton stay null until it has
	 * built them.
	 */
	public DiagnosticsFrame(Status status) {
		initComponents();

		setMinimumSize(new Dimension(640, 480));
		// Called after the minimum size is set, so the window is centred on the screen at its
		// final size.
		setLocationRelativeTo(null);

		StringBuilder builder = new StringBuilder();
		builder.append(Main.getProductInfo().getName());
		builder.append("\nVersion ");
		builder.append(Main.getProductInfo().getVersion());
		builder.append("\n\n");
		builder.append(status.getErrorString());

		PaneHelper.applyDefaults(logPane);

		logPane.setText(builder.toString());
		setIconImage(Main.getTaskRunner().getIcon().getImage());

		// The network setup button is shown only in server mode.
		if (!Main.isServerMode()) {
			networkSetupButton.setVisible(false);
		}
	}

// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private JButton networkSetupButton;
	private JTextPane logPane;
	private JScrollPane scrollPane;
	private JToolBar toolBar;

    private void initComponents() {//GEN-BEGIN:initComponents
		scrollPane = new javax.swing.JScrollPane();
		logPane = new javax.swing.JTextPane();
		toolBar = new javax.swing.JToolBar();
		networkSetupButton = new javax.swing.JButton();

		// Closing this window exits the whole JVM, not just the frame.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Diagnose");

		logPane.setEditable(false);
		logPane.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		scrollPane.setViewportView(logPane);

		getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

		toolBar.setRollover(true);

		networkSetupButton.setText("Netzwerk-Einrichtung anpassen");
		networkSetupButton.setFocusable(false);
		networkSetupButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		networkSetupButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		networkSetupButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				AppConfig.setupNetworkVersion();
			}
		});
		toolBar.add(networkSetupButton);

		getContentPane().add(toolBar, java.awt.BorderLayout.PAGE_END);

		// pack sizes the frame to its content; the constructor then raises it to at least 640x480.
		pack();
    }// </editor-fold>//GEN-END:initComponents
}
