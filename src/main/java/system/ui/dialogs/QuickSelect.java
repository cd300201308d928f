/*
 * Shows a modal list of arbitrary objects with a search field and records the one the user picks.
 * open builds the window inside the callable handed to TFx.runAndWait and returns its boolean
 * result. The pick is kept in selected, which getSelectedItem and openAndGetSelected read
 * afterwards. Typing narrows the list, while Enter, a double click or the select button confirm a
 * choice; Escape or the cancel button close without one.
 */
package system.ui.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import system.tools.TColor;
import system.tools.TFx;
import system.tools.TIcons;
import system.tools.TSize;
import system.ui.XButton;

/** Schnellauswahl: Liste mit Suchfeld; die Einträge werden über ihren Text (toString) gefiltert. */
public final class QuickSelect {

    private final String title;
    /**
     * Result of the last open call. It is reset to null at its start, so a cancelled call never
     * reports an earlier pick.
     */
    private Object selected;

    public QuickSelect(String title) {
        this.title = title;
    }

    /**
     * Zeigt die Einträge zur Auswahl.
     *
     * @return <code>true</code>, wenn ein Eintrag gewählt wurde
     */
    public boolean open(List<?> items) {
        selected = null;
        return TFx.runAndWait(() -> {
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle(title);
            FilteredList<Object> filtered = new FilteredList<>(FXCollections.observableArrayList(items));
            ListView<Object> list = new ListView<>(filtered);
            TextField search = new TextField();
            search.setPromptText("Suche");
            search.textProperty().addListener((o, old, text) -> {
                // The text is lowercased, trimmed and split on runs of whitespace, so " Ab  cd"
                // gives ["ab", "cd"]. An empty field gives one empty word, which every item
                // contains, so the full list comes back.
                String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
                filtered.setPredicate(item -> {
                    // An item matches only if its lowercased toString text contains every word, in
                    // any order. For example, "ab cd" matches an item shown as "Cd-Abc".
                    String s = String.valueOf(item).toLowerCase(Locale.ROOT);
                    for (String w : words) {
                        if (!s.contains(w)) {
                            return false;
                        }
                    }
                    return true;
                });
                // Reselecting the first visible row after each filter change keeps Enter in the
                // search field pointing at the top match.
                list.getSelectionModel().selectFirst();
            });
            Runnable choose = () -> {
                selected = list.getSelectionModel().getSelectedItem();
                // With nothing selected, for example when the filtered list is empty, the window
                // stays open and selected stays null.
                if (selected != null) {
                    stage.close();
                }
            };
            search.setOnAction(e -> choose.run());
            search.setOnKeyPressed(e -> {
                if (e.getCode() == KeyCode.DOWN) {
                    list.requestFocus();
                }
            });
            list.setOnMouseClicked(e -> {
                if (e.getClickCount() == 2) {
                    choose.run();
                }
            });
            list.setOnKeyPressed(e -> {
                if (e.getCode() == KeyCode.ENTER) {
                    choose.run();
                }
            });
            XButton ok = new XButton(TIcons.ok, TColor.positive, "Auswählen");
            ok.setOnAction(e -> choose.run());
            Button cancel = new Button("Abbrechen");
            // Escape triggers this button. Closing this way, or through the window frame, leaves
            // selected null, so open returns false.
            cancel.setCancelButton(true);
            cancel.setOnAction(e -> stage.close());
            BorderPane root = new BorderPane(list);
            root.setTop(new ToolBar(ok, cancel, search));
            root.setPadding(new Insets(TSize.spacing.get()));
            root.setPrefSize(TSize.scalePx(500), TSize.scalePx(500));
            list.getSelectionModel().selectFirst();
            stage.setScene(new Scene(root));
            // Focus is moved to the search field only after the stage is shown, so typing filters
            // the list at once.
            stage.setOnShown(e -> search.requestFocus());
            stage.showAndWait();
            return selected != null;
        });
    }

    /** Der gewählte Eintrag oder <code>null</code> */
    public Object getSelectedItem() {
        return selected;
    }

    /** Zeigt die Einträge und liefert den gewählten oder <code>null</code> */
    public Object openAndGetSelected(List<?> items) {
        return open(items) ? selected : null;
    }
}
