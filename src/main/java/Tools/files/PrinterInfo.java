/*
 * Wraps every print service found by the Java print lookup, with no flavor or attribute filter, in
 * a PrinterInfo whose text form is the service name.
 */
package Tools.files;

import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

final public class PrinterInfo {

    private PrintService service;

    /**
     * The list holds one PrinterInfo per service found, and is empty when none is found.
     */
    final static public ArrayList listServices() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        ArrayList list = new ArrayList();
        for (PrintService p : services) {
            PrinterInfo info = new PrinterInfo();
            info.service = p;
            list.add(info);
        }
        return list;
    }

    @Override
    public final String toString() {
        return service.getName();
    }

}
