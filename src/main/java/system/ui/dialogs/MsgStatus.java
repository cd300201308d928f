package system.ui.dialogs;

import Tools.dialogs.MessageBox;

import java.awt.Component;

import javafx.stage.Window;

import system.status.Status;
import system.tools.TFx;
import system.tools.TMsg;

/**
 * Zeigt eine Meldung zusammen mit den Fehlern, Warnungen und Hinweisen eines {@link Status}.
 */
public final class MsgStatus {

    private MsgStatus() {
    }

    /** Fehlermeldung, wenn der Status Fehler enthält, sonst ein Hinweis. */
    public static void msg(Component owner, String text, Status status) {
        if (owner == null && TFx.isFxThread()) {
            msg((Object) null, text, status); // aus JavaFX-Fenstern: JavaFX-Meldung
            return;
        }
        String message = text + "\n\n" + status;
        if (status.hasErrors()) {
            MessageBox.showError(owner, message);
        } else {
            MessageBox.show(owner, message);
        }
    }

    /** Wie oben über einem JavaFX-Fenster (<code>owner</code>: Window oder <code>null</code>; Swing-Komponenten wie oben) */
    public static void msg(Object owner, String text, Status status) {
        if (owner instanceof Component) {
            msg((Component) owner, text, status);
        } else if (status.hasErrors()) {
            TMsg.error((Window) owner, null, text, status.toString());
        } else {
            TMsg.info(owner, null, text, status.toString());
        }
    }

    public static void msg(String text, Status status) {
        msg((Object) null, text, status);
    }

    /**
     * Meldung nur bei Fehlern.
     *
     * @return <code>true</code>, wenn der Status Fehler enthält
     */
    public static boolean msgOnError(Window owner, String text, Status status) {
        if (!status.hasErrors()) {
            return false;
        }
        msg(owner, text, status);
        return true;
    }

    /**
     * Erfolgsmeldung nur, wenn der Status keine Fehler enthält.
     *
     * @return <code>true</code> bei Erfolg
     */
    public static boolean msgOnSuccess(String text, Status status) {
        if (status.hasErrors()) {
            return false;
        }
        msg(text, status);
        return true;
    }
}
