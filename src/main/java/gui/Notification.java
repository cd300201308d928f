package gui;

import app.ui.InfoMessageWindow;

import java.awt.Component;

/**
 * Kurze Meldung, die sich nach wenigen Sekunden selbst ausblendet (über {@link InfoMessageWindow}).
 */
public final class Notification {

    private Notification() {
    }

    /** Zeigt die Meldung über der Komponente. */
    public static void show(String message, Component parent) {
        InfoMessageWindow.show(message, parent);
    }
}
