/*
 * UI tests that drive the demo program against a local VendorShop server, a fresh one per test,
 * fed from a CSV of offers. start writes the shop's port into start.ini after prepare and before
 * startDemo, and stop shuts the shop down. Pages are opened from the main window's menu at index
 * 3. Clicks that may raise a modal message go through invokeLater, and answer then closes that
 * message from the test thread. The shop's requests list shows what the program sent.
 */
package app.shop;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import app.actions.AppActions;
import app.signup.BackupController;
import app.signup.PaymentStepPanel;
import app.ui.WaitCursor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Control.Main;
import vendor.shop.VendorShop;

/** "Programm kaufen"/Extras: offers of the vendor shop stand-in, the order and the Updateclub sign-up; nothing gets paid. */
class ShopOrderTest
{
    /**
     * Created in start and stopped in stop, so each test sees its own empty request list.
     */
    private VendorShop shop;

    @BeforeEach
    void start() throws Exception
    {
        // The first argument is 0, and the port actually in use is read back with getPort for
        // start.ini.
        shop = new VendorShop(0, Path.of("stubs/vendor/shop/angebote.csv").toAbsolutePath());
        Path root = prepare();
        Files.writeString(root.resolve("app/start.ini"), "vendor_url=http://localhost:" + shop.getPort() + "/\n");
        startDemo();
    }

    @AfterEach
    void stop()
    {
        shop.stop();
    }

    @Test
    void orderOfTwoVariantsIsSentAndStaysUnpaid()
    {
        OffersPage page = open("Zusatzmodule & Schulungen", OffersPage.class);
        // The offers list is read on the EDT, where the page builds it.
        java.util.List<Offer> offers = onEdt(() -> page.offers);
        assertEquals(3, offers.size());
        // Offer ids 1 and 3 come from the CSV; the licence offer must come with exactly two
        // variants.
        Offer licence = offers.stream().filter(o -> o.offerId == 1).findFirst().get();
        Offer cash = offers.stream().filter(o -> o.offerId == 3).findFirst().get();
        assertEquals(2, licence.variants.size());

        // the licence needs a variant: ordering without one is refused before the payment step
        onEdt(() -> { find(cash.getPanel(), JCheckBox.class, c -> true).setSelected(true); return null; });
        // If onEdt were used here, a modal message box opened by the click would block the EDT
        // call until answered, and the test thread could never answer it.
        SwingUtilities.invokeLater(() -> find(page.getContentPane(), JButton.class, b -> true).doClick());
        answer("Bitte wählen Sie eine Programm-Variante aus.");
        // After the variant at index 2 is chosen, the panel's price must read 129.
        onEdt(() -> { licence.getPanel().variantCombo.setSelectedIndex(2); return null; });
        assertEquals("129", onEdt(() -> licence.getPanel().getPrice().toPlainString()));

        SwingUtilities.invokeLater(() -> find(page.getContentPane(), JButton.class, b -> true).doClick());
        PaymentStepPanel form = waitFor(() -> dialogForm("Service-Angebot buchen"));
        // The payment step's cost label must contain 178 for the two selected offers.
        assertTrue(onEdt(() -> label(form, "Kosten: ").getText().contains("178")));
        fillAddress(form);
        SwingUtilities.invokeLater(() -> button(form.getRootPane(), "Zahlungspflichtig bestellen").doClick());
        answer("Die Bestellung war erfolgreich.");

        // The confirmation comes only after exactly one request reached the shop.
        assertEquals(1, shop.requests.size());
        Map<String, String> order = shop.requests.get(0);
        assertEquals("shopBestellung.php", order.get("script"));
        // Each entry pairs an offer id with a variant id, and the regex accepts both orders of the
        // two entries.
        assertTrue(order.get("id_angebote").matches("1:12, 3:31|3:31, 1:12"), order.get("id_angebote"));
        assertEquals("1", order.get("zahlungsart"));
        assertEquals("Muster GmbH", order.get("firma"));
        // Sending the order must not license the program.
        assertFalse(AppActions.isLicensed(Main.getCachedDatabase()));
    }

    @Test
    void signUpRefusesMissingTermsAndBadIban()
    {
        // The Updates page is a BackupController found on the desktop pane.
        BackupController page = open("Updates", BackupController.class);
        SwingUtilities.invokeLater(() -> button(page.getContentPane(), "Zahlungspflichtig anmelden").doClick());
        PaymentStepPanel form = waitFor(() -> dialogForm("Anmeldung Updateclub"));
        fillAddress(form);
        set(form, "Konto-Inhaber", "Erika Muster");
        set(form, "IBAN", "DE89 3704 0044 0532 0130 01");

        // The submit button is looked up once and clicked again for each attempt.
        javax.swing.AbstractButton submit = onEdt(() -> button(form.getRootPane(), "Zahlungspflichtig anmelden"));
        SwingUtilities.invokeLater(submit::doClick);
        // The first refusal comes because the terms checkbox is not ticked yet.
        answer("Bitte besätigen Sie");
        onEdt(() -> { find(form, JCheckBox.class, c -> c.getText().equals("Ich akzeptiere die")).setSelected(true); return null; });
        SwingUtilities.invokeLater(submit::doClick);
        // With the terms accepted, the IBAN ending in 01 is refused by its checksum.
        answer("IBAN-Prüfsumme ist falsch");

        // a valid IBAN passes the checks; the vendor registers only a licensed program (demo: no serial)
        set(form, "IBAN", "DE89 3704 0044 0532 0130 00");
        SwingUtilities.invokeLater(submit::doClick);
        // The IBAN ending in 00 passes, but the demo has no serial number, so the sign-up is
        // refused before any request is sent and the form stays open.
        answer("Serien-Nr. fehlt");
        assertTrue(shop.requests.isEmpty());
        assertTrue(onEdt(form::isShowing));

        // the terms are shipped; after "Schließen" Extras → "Updates" opens the page again
        SwingUtilities.invokeLater(() -> button(form, "Vertragsbedingungen").doClick());
        // The terms open in their own dialog, so all windows are searched for a showing dialog
        // whose text area mentions Jahresbeitrag.
        JTextArea terms = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JTextArea.class, t -> t.getText().contains("Jahresbeitrag")) != null)
                    return find((JDialog) w, JTextArea.class, t -> true);
            return null;
        });
        // Both dialogs are disposed on the EDT before the page is closed.
        onEdt(() -> { SwingUtilities.getWindowAncestor(terms).dispose(); SwingUtilities.getWindowAncestor(form).dispose(); return null; });
        onEdt(() -> { button(page.getContentPane(), "Schließen").doClick(); return null; });
        // assertSame requires the reopened page to be the very same instance.
        assertSame(page, open("Updates", BackupController.class));
    }

    /**
     * Returns the first visible component of the given type on the main window's desktop pane,
     * polled until the menu click has opened it.
     */
    private static <T extends Component> T open(String menuItem, Class<T> type)
    {
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(3), JMenuItem.class,
                i -> menuItem.equals(i.getText())));
        SwingUtilities.invokeLater(item::doClick);
        JDesktopPane desktop = onEdt(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        return waitFor(() -> find(desktop, type, p -> p.isVisible()));
    }

    /**
     * Returns null until a showing dialog has exactly this title, so waitFor keeps polling.
     */
    private static PaymentStepPanel dialogForm(String title)
    {
        JDialog dialog = showing(JDialog.class);
        return dialog != null && title.equals(dialog.getTitle()) ? find(dialog.getContentPane(), PaymentStepPanel.class, p -> true) : null;
    }

    /**
     * The postcode label is matched with its trailing blank, because set compares label texts
     * exactly.
     */
    private static void fillAddress(PaymentStepPanel form)
    {
        set(form, "Organisation", "Muster GmbH");
        set(form, "Name", "Muster");
        set(form, "E-Mail", "erika@example.org");
        set(form, "Straße", "Hauptstr. 1");
        set(form, "PLZ ", "12345");
        set(form, "Ort", "Berlin");
    }

    /**
     * Labels without text are skipped so startsWith is never called on null.
     */
    private static JLabel label(Container root, String prefix)
    {
        return find(root, JLabel.class, l -> l.getText() != null && l.getText().startsWith(prefix));
    }

    /** The text field beside the label <code>text</code> (forms lay out label, field) */
    private static void set(Container root, String text, String value)
    {
        // Runs on the EDT and fills the component right after the label in its parent; it throws
        // if no label matches or if that component is not a JTextField.
        onEdt(() -> {
            JLabel label = find(root, JLabel.class, l -> text.equals(l.getText()));
            Component[] row = label.getParent().getComponents();
            for (int i = 0; i < row.length; i++)
                if (row[i] == label) ((JTextField) row[i + 1]).setText(value);
            return null;
        });
    }

    /**
     * Waits for the option pane showing the message, then sets OK as its value, which closes it.
     */
    private static void answer(String message)
    {
        JOptionPane pane = optionPane(message);
        onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
    }
}
