/*
 * Starts a local ePOS printer on a free port, points the epos_url property at it, opens the
 * example frame, clicks Print and checks the lines the printer recorded.
 */
package Control;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import epos.printer.EposPrinter;

/** The ePOS example's Print button posts its document to the printer URL of the setting (the printer stand-in) and shows the printer's answer. */
class EPosPrinterExampleTest
{
    @Test
    void printPostsToConfiguredPrinter() throws Exception
    {
        EposPrinter printer = new EposPrinter(0);
        // The property is set before the frame is created, so the example already uses this
        // printer URL.
        System.setProperty("epos_url", "http://localhost:" + printer.getPort()
                + "/cgi-bin/epos/service.cgi?devid=local_printer&timeout=1000");
        try
        {
            SwingUtilities.invokeAndWait(EPosPrinterExample::new);
            EPosPrinterExample frame = waitFor(() -> showing(EPosPrinterExample.class));
            // invokeLater is used because the click opens a modal answer box, and waiting for the
            // click would block the test thread.
            SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Print").doClick());
            JOptionPane pane = optionPane("true");
            // Pressing OK closes the answer box so the test can go on.
            onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
            assertEquals(List.of("Intelligent Printer", "[Barcode ean13] 201234567890", "[Schnitt]"), printer.printed);
        }
        finally
        {
            // Runs in finally, so the printer is stopped even when an assertion fails.
            printer.stop();
        }
    }
}
