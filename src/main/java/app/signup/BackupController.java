/*
 * Builds the Updateclub page: a status line at the top, a single column of seven buttons and an
 * underlined link at the bottom. The status comes from the shared MembershipInfo instance and is
 * set in loadData. ModulePanel runs loadData on first display, and the membership check and a paid
 * sign-up that returns true run it again. Each static handler receives the page as owner; most
 * ignore it and the event and open browser pages, dialogs or the offers module, while the close
 * handler hides the frame.
 */
package app.signup;

import Control.Main;

import Tools.dialogs.ActionRunner;
import Tools.dialogs.TextDialog;
import Tools.files.MembershipInfo;

import app.actions.AppActions;
import app.shop.OffersPage;
import app.ui.Launcher;
import app.ui.ModulePanel;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import system.tools.TC;
import system.tools.TUrl;

/**
 * Seite "Updates" (Extras): Mitgliedschaft im Updateclub. Zeigt den Stand der Mitgliedschaft und führt zur
 * Anmeldung mit Zahlungsdaten ({@link PaymentStepPanel}), zu den Vertragsbedingungen, den Angeboten und der
 * Freischaltung per Serien-Nr.
 */
public final class BackupController extends ModulePanel
{
	/** Jahresbeitrag des Updateclubs (12 Monate, inkl. MwSt.) */
	static final BigDecimal FEE = new BigDecimal("59.00");

	/**
	 * Stays empty after construction; its text is set only in loadData.
	 */
	private final JLabel statusLabel = new JLabel();

	public BackupController()
	{
		// Zero rows lets the grid grow with each added button, in one column with 6 pixels between
		// rows.
		JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 6));
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addButton(buttons, "Zahlungspflichtig anmelden", new PaidSignUpListener(this));
		addButton(buttons, "Vertragsbedingungen", new ClubTermsListener(this));
		addButton(buttons, "Angebote für Erweiterungen & Schulungen", new OpenOffersListener(this));
		addButton(buttons, "Serien-Nr. eingeben", new EnterSerialListener(this));
		addButton(buttons, "Video-Anleitung", new VideoGuideListener(this));
		addButton(buttons, "Mitgliedschaft prüfen", new CheckMembershipListener(this));
		addButton(buttons, "Schließen", new ClosePageListener(this));

		// The HTML only underlines the text; the hand cursor and mouse listener are what make it
		// act as a link.
		JLabel linkLabel = new JLabel("<html><u>Mehr zum Updateclub im Internet</u></html>");
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new ReleaseListener(this));
		statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		getContentPane().add(statusLabel, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.CENTER);
		getContentPane().add(linkLabel, BorderLayout.SOUTH);
		// pack sizes the frame to the finished layout, so it must follow all the add calls.
		pack();
	}

	/**
	 * Buttons appear top to bottom in the order this is called.
	 */
	private static void addButton(JPanel panel, String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		panel.add(button);
	}

	@Override
	protected String getModuleName()
	{
		return "Updateclub";
	}

	@Override
	protected void loadData()
	{
		// Checked in order: an active membership wins over any expiry state, and the fee text
		// appears only when neither applies.
		MembershipInfo membership = MembershipInfo.getInstance();
		if (membership.isActive())
			statusLabel.setText("Ihre Mitgliedschaft im Updateclub ist aktiv.");
		else if (membership.isExpired())
			statusLabel.setText("Ihre Mitgliedschaft ist seit " + membership.getDaysExpired() + " Tagen abgelaufen.");
		else
			statusLabel.setText("Sie sind nicht Mitglied im Updateclub. Jahresbeitrag: " + TC.toStringCurrency(FEE, "Euro"));
	}

	static void onOpenWikiLink(BackupController owner, MouseEvent event)
	{
		TUrl.openInBrowser(Main.getProductInfo().getWikiUrl());
	}

	static void onPaidSignUp(BackupController owner, ActionEvent event)
	{
		// Only a true result from ActionRunner.run re-reads the status; otherwise the label stays
		// as it was.
		if (ActionRunner.run(new PaymentStepPanel(true, FEE, null)))
			owner.loadData();
	}

	static void onClubTerms(BackupController owner, ActionEvent event)
	{
		ActionRunner.run(new TextDialog("Bedingungen Updateclub", AppActions.getTermsText(), null, null));
	}

	static void onOpenOffers(BackupController owner, ActionEvent event)
	{
		Launcher.open(OffersPage.class, true);
	}

	static void onEnterSerial(BackupController owner, ActionEvent event)
	{
		AppActions.checkLicenceDialog(WaitCursor.getMainFrame());
	}

	static void onVideoGuide(BackupController owner, ActionEvent event)
	{
		TUrl.openInBrowser(Main.getProductInfo().getVideoUrl());
	}

	static void onCheckMembership(BackupController owner, ActionEvent event)
	{
		owner.loadData();
	}

	static void onClosePage(BackupController owner, ActionEvent event)
	{
		// With HIDE_ON_CLOSE from ModulePanel, this hides the frame and fires the closing event
		// that calls onHide. Launcher keeps the instance, so reopening calls refreshIfDirty, which
		// this page does not override, and the status is not re-read.
		owner.doDefaultCloseAction();
	}
}
