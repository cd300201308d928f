/*
 * Drains the standard error stream of a process line by line until it ends, on whatever thread
 * runs it. Each line is echoed to System.err when there is no owner or the owner's echo flag is
 * set. With an owner, each line is also appended to the owner's errorOutput, which must already
 * have been created, as runAndWait does. A read failure goes to the console and the owner's log.
 */
package Tools.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class StderrReader implements Runnable {

    private Process process;
    private CommandLine owner;

    StderrReader(CommandLine owner, Process p) {
        this.owner = owner;
        this.process = p;
    }

    /** Liest nur mit (Ausgabe auf der Konsole), ohne CommandLine als Empfaenger. */
    StderrReader(Process p) {
        this(null, p);
    }

    @Override
    final public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(process.getErrorStream());
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (this.owner == null || this.owner.echo) {
                    System.err.println(line);
                }
                if (this.owner != null) {
                    this.owner.errorOutput.append(line + "\n");
                }
            }
        } catch (IOException e) {
            System.err.println(e);
            if (this.owner != null) {
                this.owner.log.add(e.toString());
            }
        }
    }
}
