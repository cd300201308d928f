package system.tools;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

/** Hilfsfunktionen für JavaFX: Fokus, Gruppen, Knoten und Ausführung im FX-Thread. */
public final class TFx {

    private static boolean started;

    private TFx() {
    }

    /** Tab in den Textbereichen springt zum nächsten Feld, statt ein Tabulatorzeichen einzufügen */
    public static void setTabToCycle(TextArea... areas) {
        for (TextArea area : areas) {
            area.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
                if (e.getCode() == KeyCode.TAB && !e.isControlDown()) {
                    e.consume();
                    // Strg+Tab wechselt in einer TextArea das Feld
                    area.fireEvent(new KeyEvent(e.getSource(), e.getTarget(), e.getEventType(), e.getCharacter(),
                            e.getText(), e.getCode(), e.isShiftDown(), true, e.isAltDown(), e.isMetaDown()));
                }
            });
        }
    }

    /** Fasst die Optionsfelder zu einer Gruppe zusammen (nur eines wählbar) */
    public static ToggleGroup setToggleGroup(RadioButton... buttons) {
        ToggleGroup group = new ToggleGroup();
        for (RadioButton b : buttons) {
            b.setToggleGroup(group);
        }
        return group;
    }

    /** Entfernt den Knoten aus seinem Eltern-Element */
    public static void removeNodeFromParent(Node node) {
        Parent parent = node.getParent();
        if (parent instanceof Pane) {
            ((Pane) parent).getChildren().remove(node);
        }
    }

    public static void setDisabled(boolean disabled, Node... nodes) {
        for (Node n : nodes) {
            if (n != null) {
                n.setDisable(disabled);
            }
        }
    }

    /** Macht alle Eingabefelder in den Knoten (samt ihren Unterelementen) editierbar bzw. schreibgeschützt */
    public static void setEditable(boolean editable, Node... nodes) {
        for (Node n : nodes) {
            if (n instanceof TextInputControl) {
                ((TextInputControl) n).setEditable(editable);
            } else if (n instanceof Parent) {
                setEditable(editable, ((Parent) n).getChildrenUnmodifiable().toArray(new Node[0]));
            }
        }
    }

    /** <code>true</code> im JavaFX-Anwendungs-Thread */
    public static boolean isFxThread() {
        return started && Platform.isFxApplicationThread() || "JavaFX Application Thread".equals(Thread.currentThread().getName());
    }

    /**
     * Startet JavaFX, falls noch nicht geschehen (z.B. beim Aufruf aus der Swing-Oberfläche); JavaFX läuft
     * weiter, wenn das letzte JavaFX-Fenster schließt, da die Swing-Oberfläche es wieder braucht.
     */
    public static synchronized void ensureStarted() {
        if (!started) {
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException e) {
                // läuft bereits (z.B. durch ein JFXPanel)
            }
            started = true;
        }
        Platform.setImplicitExit(false);
    }

    /** Führt die Aufgabe im FX-Thread aus und wartet auf ihr Ergebnis */
    public static <T> T runAndWait(Callable<T> task) {
        try {
            ensureStarted();
            if (isFxThread()) {
                return task.call();
            }
            FutureTask<T> future = new FutureTask<>(task);
            Platform.runLater(future);
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
    }
}
