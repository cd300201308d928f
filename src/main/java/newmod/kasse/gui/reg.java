/*
 * Runs the reg tool with a query on a fixed registry key and prints its standard and error output.
 * It then prints the part of the output that the regex helper cuts out between double quotes,
 * labelled as a path; a nonzero exit code ends it with no output.
 */
package newmod.kasse.gui;

import system.tools.TRegex;
import system.tools.TRun;

public class reg {

    public static void main(String[] args) {

        String key = "HKEY_CLASSES_ROOT\\Software\\Adobe\\Acrobat\\Exe";

        TRun run = new TRun("reg");
        run.addArg("query");
        run.addArg(key, true);

        int returnCode = run.runAndWait();

        if (returnCode != 0) {
            return;
        }

        String out = run.getOutput();
        String err = run.getErrorOutput();

        System.out.println(out);
        System.err.println(err);

        out = TRegex.getStringBetweenStrings(out, "\"", "\"");

        System.out.println("PATH: " + out);
    }
}
