/*
 * Small Swing window whose single Print button sends a fixed print job to a network printer as a
 * SOAP request over HTTP and shows the printer's reply. actionPerformed streams the request body
 * with a StAX writer straight into the POST connection, then parses the response into a DOM and
 * displays the success attribute of its response element. The target URL comes from the system
 * property epos_url and falls back to a built-in address.
 */
package Control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EPosPrinterExample extends JFrame implements ActionListener
{
	private static String printerUrl = System.getProperty("epos_url", "http://192.168.192.168/cgi-bin/epos/service.cgi?devid=local_printer&timeout=1000");
	private static String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
	private static String eposNamespace = "http://www.epson-pos.com/schemas/2011/03/epos-print";

	public EPosPrinterExample()
	{
		JButton buttonPrint = new JButton("Print");
		buttonPrint.addActionListener(this);

        setSize(300, 300);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationByPlatform(true);
        add(buttonPrint);
        setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			URL targetUrl = new URL(printerUrl);
			HttpURLConnection connection = (HttpURLConnection)targetUrl.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// An empty quoted SOAPAction header is sent.
			connection.setRequestProperty("SOAPAction", "\"\"");

			XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
			// The writer targets the connection's output stream, so the body is written as it is
			// produced and is complete once the writer is closed, before getInputStream is called
			// below.
			XMLStreamWriter sw = outputFactory.createXMLStreamWriter(connection.getOutputStream(), "utf-8");
			sw.writeStartDocument("utf-8", "1.0");
			sw.writeStartElement("Envelope");
			// Declaring a default namespace right after a start element puts that element and its
			// children in that namespace: first the envelope namespace, then the print namespace
			// from the print element down.
			sw.writeDefaultNamespace(soapNamespace);
			sw.writeStartElement("Body");
			sw.writeStartElement("epos-print");
			sw.writeDefaultNamespace(eposNamespace);
			sw.writeStartElement("text");
			sw.writeAttribute("lang", "en");
			sw.writeAttribute("smooth", "true");
			sw.writeCharacters("Intelligent Printer\n");
			sw.writeEndElement();
			sw.writeStartElement("barcode");
			sw.writeAttribute("type", "ean13");
			sw.writeAttribute("width", "2");
			sw.writeAttribute("height", "48");
			sw.writeCharacters("201234567890");
			sw.writeEndElement();
			sw.writeStartElement("feed");
			sw.writeAttribute("unit", "24");
			sw.writeEndElement();
			sw.writeStartElement("image");
			sw.writeAttribute("width", "8");
			sw.writeAttribute("height", "48");
			sw.writeCharacters("8PDw8A8PDw/w8PDwDw8PD/Dw8PAPDw8P8PDw8A8PDw/w8PDwDw8PD/Dw8PAPDw8P");
			sw.writeEndElement();
			// The three end calls after the empty cut element close the print element, Body and
			// Envelope, in that order.
			sw.writeEmptyElement("cut");
			sw.writeEndElement();
			sw.writeEndElement();
			sw.writeEndElement();
			sw.writeEndDocument();
			sw.close();

			// This literal is only printed to standard output; the bytes sent are the ones the
			// stream writer wrote above.
			String requestXml = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body><epos-print xmlns='http://www.epson-pos.com/schemas/2011/03/epos-print'><text lang='en' smooth='true'>Intelligent Printer&#10;</text><barcode type='ean13' width='2' height='48'>201234567890</barcode><feed unit='24' /><image width='8' height='48'>8PDw8A8PDw/w8PDwDw8PD/Dw8PAPDw8P8PDw8A8PDw/w8PDwDw8PD/Dw8PAPDw8P</image><cut /></epos-print></s:Body></s:Envelope>";

			System.out.println(requestXml);
			connection.connect();

			// getInputStream returns the printer's reply, and the identity Transformer copies it
			// into a DOM tree.
			StreamSource source = new StreamSource(connection.getInputStream());
			DOMResult result = new DOMResult();
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.transform(source, result);

	        Document doc = (Document)result.getNode();
	        // Takes the first response element in the print namespace; if there is none, item(0)
	        // is null and the resulting exception lands in the catch block, which only prints the
	        // stack trace.
	        Element element = (Element)doc.getElementsByTagNameNS(eposNamespace, "response").item(0);
	        JOptionPane.showMessageDialog(null, element.getAttribute("success"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		new EPosPrinterExample();
	}
}
