/*
 * Builds a question dialog whose choices are stacked, full-width buttons and returns the integer
 * key of the clicked choice. Options are collected with addOption or addOptionCancel. getOption
 * then creates the window inside the callable given to TFx.runAndWait and returns that callable's
 * result. A choice marked through XOption.requestFocus becomes the default button.
 */
package system.ui.dialogs;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import system.tools.TFx;
import system.tools.TSize;
import system.tools.TStyle;

/**
 * Auswahl-Dialog: eine Frage und untereinander die Wahlmöglichkeiten als Schaltflächen.
 * Kann aus jedem Thread benutzt werden; das Fenster entsteht erst in {@link #getOption(String)}.
 */
public final class XOptions {

    /** Schlüssel der Abbrechen-Möglichkeit und des geschlossenen Fensters */
    public static final int CANCEL = -1;

    private final String title;
    private final ArrayList<XOption> options = new ArrayList<>();
    /**
     * Optional parent window. Its presence decides between window-modal and application-modal in
     * getOption.
     */
    private Window owner;

    public XOptions(String title) {
        this.title = title;
    }

    public void setOwner(Window owner) {
        this.owner = owner;
    }

    public XOption addOption(int key, String text, String description) {
        XOption option = new XOption(key, text, description);
        options.add(option);
        return option;
    }

    /** Abbrechen-Möglichkeit (Text <code>null</code>: "Abbrechen") */
    public XOption addOptionCancel(String text) {
        return addOption(CANCEL, text == null ? "Abbrechen" : text, null);
    }

    /**
     * Zeigt die Frage und wartet auf die Wahl.
     *
     * @return Schlüssel der gewählten Möglichkeit, {@link #CANCEL} bei Abbruch
     */
    public int getOption(String message) {
        return TFx.runAndWait(() -> {
            // A one-element array lets the button handlers inside the lambda write the result. It
            // starts as CANCEL, which is also what closing the window through its frame returns.
            int[] chosen = {CANCEL};
            Stage stage = new Stage();
            stage.initOwner(owner);
            stage.initModality(owner != null ? Modality.WINDOW_MODAL : Modality.APPLICATION_MODAL);
            stage.setTitle(title);
            double gap = TSize.spacing.get();
            VBox box = new VBox(gap);
            box.setPadding(new Insets(2 * gap));
            box.setFillWidth(true);
            Label question = new Label(message);
            box.getChildren().add(question);
            Button focus = null;
            // Buttons appear in the order the options were added. Keys need not be unique, so two
            // options with the same key return the same value.
            for (XOption o : options) {
                Label text = new Label(o.text);
                TStyle.getDefaultButtonStyle().apply(text);
                VBox content = new VBox(text);
                if (o.description != null) {
                    content.getChildren().add(new Label(o.description));
                }
                Button b = new Button(null, content);
                b.setAlignment(Pos.CENTER_LEFT);
                // An unbounded maximum width, together with fillWidth on the box, stretches every
                // button to the full width of the box.
                b.setMaxWidth(Double.MAX_VALUE);
                b.setCancelButton(o.key == CANCEL);
                b.setOnAction(e -> {
                    chosen[0] = o.key;
                    stage.close();
                });
                box.getChildren().add(b);
                if (o.focused) {
                    // If several options requested focus, the last one in the list wins.
                    focus = b;
                }
            }
            box.setMinWidth(TSize.scalePx(400));
            stage.setScene(new Scene(box));
            if (focus != null) {
                // The value is copied into a new local because focus is reassigned in the loop and
                // therefore cannot be captured by the lambda.
                Button f = focus;
                f.setDefaultButton(true);
                stage.setOnShown(e -> f.requestFocus());
            }
            stage.showAndWait();
            return chosen[0];
        });
    }
}
