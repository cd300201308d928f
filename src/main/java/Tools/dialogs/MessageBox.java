package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Meldungs- und Rückfragefenster des Programms (über dem Hauptfenster, auch aus Hintergrund-Threads aufrufbar).
 */
public final class MessageBox {

    private MessageBox() {
    }

    /** Zeigt einen Hinweis über dem Hauptfenster. */
    public static void show(String text) {
        show(null, text);
    }

    /** Zeigt einen Hinweis über dem angegebenen Fenster (null = Hauptfenster). */
    public static void show(Component owner, String text) {
        message(owner, text, "Hinweis", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Zeigt eine Information mit Info-Symbol über dem Hauptfenster. */
    public static void info(String text) {
        message(null, text, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Zeigt eine Warnung mit Warn-Symbol über dem Hauptfenster. */
    public static void warn(String text) {
        message(null, text, "Warnung", JOptionPane.WARNING_MESSAGE);
    }

    /** Zeigt eine Fehlermeldung. */
    public static void showError(String text) {
        showError(null, text);
    }

    /** Zeigt eine Fehlermeldung über dem angegebenen Fenster. */
    public static void showError(Component owner, String text) {
        message(owner, text, "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    /** Stellt eine Ja/Nein-Frage; true bei "Ja". */
    public static boolean confirm(String text) {
        return confirm(null, text);
    }

    /** Stellt eine Ja/Nein-Frage über dem angegebenen Fenster (null = Hauptfenster); true bei "Ja". */
    public static boolean confirm(Component owner, String text) {
        Integer answer = onEdt(() -> JOptionPane.showConfirmDialog(owner(owner), text, "Frage",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
        return answer != null && answer == JOptionPane.YES_OPTION;
    }

    private static void message(Component owner, String text, String title, int type) {
        onEdt(() -> {
            JOptionPane.showMessageDialog(owner(owner), text, title, type);
            return null;
        });
    }

    private static Component owner(Component owner) {
        return owner != null ? owner : WaitCursor.getMainFrame();
    }

    /** Führt einen Dialog im Event-Dispatch-Thread aus und wartet auf sein Ergebnis. */
    static <T> T onEdt(Callable<T> dialog) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return dialog.call();
            }
            Object[] result = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = dialog.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            @SuppressWarnings("unchecked")
            T t = (T) result[0];
            return t;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }
}
