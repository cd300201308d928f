package system.ui.dialogs;

import Tools.dialogs.MessageBox;

import java.awt.Component;

import system.status.Status;

/**
 * Zeigt eine Meldung zusammen mit den Fehlern, Warnungen und Hinweisen eines {@link Status}.
 */
public final class MsgStatus {

    private MsgStatus() {
    }

    /** Fehlermeldung, wenn der Status Fehler enthält, sonst ein Hinweis. */
    public static void msg(Component owner, String text, Status status) {
        String message = text + "\n\n" + status;
        if (status.hasErrors()) {
            MessageBox.showError(owner, message);
        } else {
            MessageBox.show(owner, message);
        }
    }
}
