package Control;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The ePOS example's Print button posts its document to the printer URL of the setting and shows the printer's answer. */
class EPosPrinterExampleTest
{
    @Test
    void printPostsToConfiguredPrinter() throws Exception
    {
        StringBuilder received = new StringBuilder();
        HttpServer printer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        printer.createContext("/cgi-bin/epos/service.cgi", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>"
                    + "<response xmlns='http://www.epson-pos.com/schemas/2011/03/epos-print' success='"
                    + received.toString().contains("<cut") + "' code='' status='251658262'/></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        printer.start();
        System.setProperty("epos_url", "http://localhost:" + printer.getAddress().getPort()
                + "/cgi-bin/epos/service.cgi?devid=local_printer&timeout=1000");
        try
        {
            SwingUtilities.invokeAndWait(EPosPrinterExample::new);
            EPosPrinterExample frame = waitFor(() -> showing(EPosPrinterExample.class));
            SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Print").doClick());
            JOptionPane pane = optionPane("true");
            onEdt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
            assertTrue(received.toString().contains("<barcode type=\"ean13\" width=\"2\" height=\"48\">201234567890</barcode>"), received.toString());
        }
        finally
        {
            printer.stop(0);
        }
    }
}
