/*
 * Assembles an external program call from a program path and a list of arguments, starts it with
 * ProcessBuilder and can wait for it. runAndWait starts the process through start2 and hands it to
 * a StdoutReader and a StderrReader, each on its own thread, which fill the output buffers.
 * Problems such as a missing file or a failed start are collected in the shared MessageLog. The
 * static helpers openFile and openFolder pick a launcher for the platform, based on the file
 * separator, and start it on a given path.
 */
package Tools.files;

import java.io.File;
import java.util.ArrayList;

import app.actions.AppActions;

import system.tools.TList;
import system.tools.TString;

final public class CommandLine {

    private final String program;
    private final ArrayList arguments = new ArrayList();
    final MessageLog log = new MessageLog();
    StringBuilder output = null;
    StringBuilder errorOutput = null;
    boolean echo = true;
    private boolean quoteArguments = false;

    /**
     * Runs the command through CMD /C. The opening quote is stored as an ordinary argument, and
     * start2 appends the matching closing quote because quoteArguments is true.
     */
    public CommandLine() {
        this.quoteArguments = true;
        this.program = "CMD";
        this.addArgument("/C", false);
        this.addArgument("\"", false);
        this.quoteArguments = true;
    }

    public CommandLine(String program) {
        this.program = program;
    }

    /**
     * A missing file is only written to the log. The absolute path is kept as the program either
     * way.
     */
    public CommandLine(File path) {
        this.program = path.getAbsolutePath();
        if (!path.isFile()) {
            log.add("Datei nicht gefunden: " + path);
        }

    }

    public final void addFile(File path) {
        if (path == null) {
            log.add("als Argument uebergebenes File ist null");
            return;
        }
        this.addArgument(path.getAbsolutePath(), true);
    }

    /**
     * Null or empty text is dropped. Quoting happens only where the separator is a backslash: C:\a
     * b becomes "C:\a b", while on other systems the text is stored unchanged.
     */
    public final void addArgument(String s, boolean quote) {
        if (TString.isEmpty(s)) {
            return;
        }
        if (quote && File.separatorChar == '\\') {
            s = '\"' + s + '\"';
        }
        this.arguments.add(s);
    }

    public final void addArgument(String s) {
        this.addArgument(s, false);
    }

    /**
     * Returns the started process, or null when the log already reports errors or the start
     * throws. The stored argument list itself is never changed here.
     */
    public final Process start2() {
        if (log.hasErrors()) {
            return null;
        }
        ArrayList list = new ArrayList();
        list.add(this.program);
        String s = TList.listToString(this.arguments, " ", true);
        // On other systems each stored argument stays a single entry. On backslash systems the
        // joined text is split at every space, so an argument that contains spaces ends up as
        // several entries.
        if (File.separatorChar != '\\') {
            list.addAll(this.arguments);
        } else if (s != null) {
            appendSplit(list, s);
        }

        // the closing quote only goes into the assembled command, not into the stored arguments
        if (this.quoteArguments) {
            list.add("\"");
        }

        ProcessBuilder builder = new ProcessBuilder(list);
        try {
            Process process = builder.start();
            return process;
        } catch (Exception e) {
            System.err.println("Process-Builder-Exception; " + e.getMessage() + "\n" + builder.command());
            log.add(e.toString());
            return null;
        }

    }

    /**
     * Returns the exit status of the process, or -1 when it could not be started or the wait was
     * interrupted. In the interrupted case the process is destroyed.
     */
    public final int runAndWait() {
        Process p = this.start2();
        if (p == null) {
            return -1;
        }
        // The buffers must exist before the reader threads start, because both readers append to
        // them directly.
        this.output = new StringBuilder();
        this.errorOutput = new StringBuilder();

        StdoutReader reader1 = new StdoutReader(this, p);
        StderrReader reader2 = new StderrReader(this, p);

        Thread thread1 = new Thread(reader1);
        thread1.start();
        Thread thread2 = new Thread(reader2);
        thread2.start();

        try {
            // The reader threads are not joined. They keep appending until their streams close.
            int status = p.waitFor();
            return status;
        } catch (InterruptedException e) {
            log.add(e.toString());
            if (p != null) {
                p.destroy();
            }
            return -1;
        }
    }

    private static void appendSplit(ArrayList list, String items) {
        if (items == null) {
            return;
        }
        String[] parts = items.split(" ");
        for (String part : parts) {
            list.add(part);
        }
    }

    @Override
    public final String toString() {
        String s = "\"" + this.program + "\" "
                + TList.listToString(this.arguments, " ", false);
        return s;
    }

    public final String logCommand() {
        String s = "TCUrl-Command:\n" + this.program + "\nArgumente:\n"
                + TList.listToString(this.arguments, "\n", true) + "\nBefehl:\n"
                + this.toString();
        System.out.println(s);
        return s;
    }

    /**
     * Returns true as soon as the file exists. The result of start2 is not checked, so a failed
     * start still yields true.
     */
    static final public boolean openFile(File file) {
        if (!file.isFile()) {
            System.err.println("Datei nicht gefunden: " + file);
            return false;
        }
        CommandLine cmd = File.separatorChar == '\\' ? new CommandLine() : new CommandLine("xdg-open");
        cmd.addFile(file);
        cmd.start2();
        return true;
    }

    /**
     * Unlike openFile, this returns false when the launcher process could not be started.
     */
    static final public boolean openFolder(File file) {
        if (file == null || !file.isDirectory()) {
            AppActions.showMessage("Ordner oeffnen", "Ordner nicht gefunden:\n" + file);
            return false;
        }
        CommandLine commandLine = new CommandLine(File.separatorChar == '\\' ? "explorer.exe" : "xdg-open");
        commandLine.addFile(file.getAbsoluteFile());
        Process process = commandLine.start2();
        if (process == null) {
            return false;
        } else {
            return true;
        }
    }

}
