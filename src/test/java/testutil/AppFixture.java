/*
 * Builds a fresh Firebird database in a new temporary folder, points user.dir and user.home there,
 * and starts Control.Main in this JVM or in a child JVM. prepare sets up the folders that later
 * calls run against, so it comes first; runInNewJvm reads both properties back. Every probe of
 * Swing state goes through onEdt, which runs it on the event dispatch thread and hands back its
 * result. waitFor repeats such a probe until it yields something, and showing, find, button and
 * frame search the open windows and component trees.
 */
package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Startet das Programm wie Control.Main auf einer frischen Datenbank in einem temporären Arbeits- und Benutzerverzeichnis.
 */
public final class AppFixture
{
    /** Legt data/SFW.FDB aus dem Schema an und setzt user.dir/user.home auf temporäre Ordner */
    public static Path prepare(String... sql) throws Exception
    {
        // Each call makes a new root, laid out as root/app (the working folder, with
        // data/SFW.FDB), root/home, and root/child.log after a child run.
        Path root = Files.createTempDirectory("faktura");
        Path fdb = root.resolve("app/data/SFW.FDB");
        Files.createDirectories(fdb.getParent());
        // Runs the schema script with app as its working folder; the embedded connection below
        // opens data/SFW.FDB, so the script must leave the database there.
        Process p = new ProcessBuilder("sh", "-c", "cd '" + root.resolve("app") + "' && '"
                + Path.of("src/main/resources/db/create-db.sh").toAbsolutePath() + "'").inheritIO().start();
        // A non-zero exit stops the test before any connection attempt; inheritIO puts the
        // script's output in the test log.
        if (p.waitFor() != 0) throw new IllegalStateException("create-db.sh failed");
        // Opens the new file through the embedded protocol with ISO 8859-1 encoding;
        // try-with-resources closes statement and connection before prepare returns.
        try (Connection c = DriverManager.getConnection("jdbc:firebirdsql:embedded:" + fdb + "?encoding=ISO8859_1", "SYSDBA", "masterkey");
             Statement st = c.createStatement())
        {
            // the invoice module's setup wizard (InvoiceSettings.migrateDocuments) counts as done; a test may delete this row
            st.execute("INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-1, 0, 'ShowStartUp', '0')");
            // Extra statements run after the ShowStartUp row and in the given order, so they may
            // rely on it or delete it; under JDBC's default auto-commit each is committed as it
            // runs.
            for (String s : sql) st.execute(s);
        }
        Files.createDirectories(root.resolve("home"));
        // Makes the repository's templates folder reachable under the new working folder without
        // copying it.
        Files.createSymbolicLink(root.resolve("app/templates"), Path.of("templates").toAbsolutePath());
        // Set only after the files exist; runInNewJvm reads both values back to hand them to the
        // child.
        System.setProperty("user.dir", root.resolve("app").toString());
        System.setProperty("user.home", root.resolve("home").toString());
        return root;
    }

    /**
     * Führt die main-Methode von <code>main</code> (z.B. einen ersten Programmlauf vor einem Neustart) in einer eigenen JVM
     * mit den Ordnern von {@link #prepare} aus; ihre Ausgabe steht in child.log neben dem Arbeitsordner
     * @return Exit-Code
     */
    public static int runInNewJvm(Class<?> main) throws Exception
    {
        // The working folder comes from user.dir, so prepare must have run. The child gets the
        // same classpath and both folder properties and runs inside app.
        Path dir = Path.of(System.getProperty("user.dir"));
        // Uses the launcher of the running JVM when process info reports it, else plain java from
        // the PATH.
        Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"),
                "-Duser.dir=" + dir, "-Duser.home=" + System.getProperty("user.home"), main.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolveSibling("child.log").toFile()).start();
        // A child still running after 300 seconds is killed and awaited, so exitValue below does
        // not throw; the exit code of the killed process is then returned.
        if (!p.waitFor(300, java.util.concurrent.TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
        // child.log sits beside app in the prepare root and is echoed here, so the child's output
        // appears in the test output.
        System.out.println(Files.readString(dir.resolveSibling("child.log"), java.nio.charset.StandardCharsets.ISO_8859_1));
        return p.exitValue();
    }

    /**
     * Calls Control.Main.main in this JVM with no arguments and does not wait for any window, so
     * callers follow it with waitFor.
     */
    public static void start()
    {
        Control.Main.main(new String[0]);
    }

    /** Startet das Programm und klickt im Lizenzfenster "Demo-Version starten" und "Demo starten" */
    public static javax.swing.JFrame startDemo()
    {
        start();
        // Each click waits for its target first: the licence window, then a ParentWindows
        // container inside it holding "Demo starten", then the main frame. A step that never
        // appears fails after waitFor's 30 seconds.
        Window trial = waitFor(() -> showing(startup.TrialFrame.class));
        onEdt(() -> { button(trial, "Demo-Version starten").doClick(); return null; });
        Container confirm = waitFor(() -> find(trial, app.ui.ParentWindows.class, p -> true));
        onEdt(() -> { button(confirm, "Demo starten").doClick(); return null; });
        waitFor(() -> app.ui.WaitCursor.getMainFrame().isShowing());
        return app.ui.WaitCursor.getMainFrame();
    }

    /** Wartet auf eine offene, noch nicht beantwortete Rückfrage (JOptionPane), deren Text <code>message</code> enthält */
    public static javax.swing.JOptionPane optionPane(String message)
    {
        // Searches only showing windows. A pane whose value is no longer UNINITIALIZED_VALUE
        // counts as answered and is skipped, so a later call does not find an old dialog again.
        return waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                if (!w.isShowing()) continue;
                // String.valueOf lets non-string messages match through their toString, and a null
                // message match only a search text contained in "null".
                javax.swing.JOptionPane p = find(w, javax.swing.JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(message)
                        && o.getValue() == javax.swing.JOptionPane.UNINITIALIZED_VALUE);
                if (p != null) return p;
            }
            return null;
        });
    }

    /**
     * Polls probe on the event dispatch thread every 100 ms for up to 30 seconds and returns the
     * first result that is neither null nor Boolean.FALSE. A Boolean probe such as isShowing works
     * as a condition and returns TRUE, while a found object is handed back itself. A timeout
     * throws AssertionError, which fails the test, and an interrupt becomes IllegalStateException.
     */
    public static <T> T waitFor(Supplier<T> probe)
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            T value = onEdt(probe);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs task through invokeAndWait and passes its result out through a one-element array,
     * because the lambda cannot assign a local. Any exception, including one thrown by task and
     * wrapped in InvocationTargetException, becomes IllegalStateException. Calling this from the
     * event dispatch thread itself makes invokeAndWait throw an Error instead.
     */
    public static <T> T onEdt(Supplier<T> task)
    {
        Object[] result = new Object[1];
        try { SwingUtilities.invokeAndWait(() -> result[0] = task.get()); }
        catch (Exception e) { throw new IllegalStateException(e); }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * Returns the first showing window of the type in Window.getWindows order, or null; hidden or
     * disposed instances are skipped.
     */
    public static <W extends Window> W showing(Class<W> type)
    {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        return null;
    }

    /**
     * Depth-first search that returns the first descendant, in child order, of the given type that
     * match accepts, or null; the root itself is never tested. The items of a JMenu live in its
     * popup, so the search uses getMenuComponents there, which lets a search from a JMenuBar reach
     * menu items.
     */
    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> match)
    {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children)
        {
            if (type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container)
            {
                C found = find((Container) c, type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * AbstractButton also covers menu items; the text must be equal, not merely contained.
     */
    public static AbstractButton button(Container root, String text)
    {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    public static Frame frame(String title)
    {
        // Frame.getFrames also lists frames that were never shown or were hidden, hence the
        // isShowing check.
        for (Frame f : Frame.getFrames()) if (f.isShowing() && title.equals(f.getTitle())) return f;
        return null;
    }
}
