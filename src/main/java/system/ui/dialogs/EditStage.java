package system.ui.dialogs;

import javafx.scene.Scene;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;

import system.status.Status;
import system.tools.TColor;
import system.tools.TIcons;
import system.ui.XButton;

/**
 * Bearbeitungsfenster für ein Objekt: Werkzeugleiste mit OK/Abbrechen oben, Inhalt im {@link #basePane}.
 * {@link #open(Object)} baut das Fenster über die Hooks auf und liefert, ob mit OK geschlossen wurde.
 */
public abstract class EditStage extends BaseStage {

    protected final BorderPane basePane = new BorderPane();
    /** Fehler beim Aufbau ({@link #onInit}) verhindern das Öffnen */
    protected Status status = new Status();
    private final ToolBar toolBar = new ToolBar();
    private final XButton okButton = new XButton(TIcons.ok, TColor.positive, "OK");
    private final XButton cancelButton = new XButton("Abbrechen");
    private Object item;
    private boolean okClicked;

    protected EditStage() {
        toolBar.getItems().addAll(okButton, cancelButton);
        BorderPane root = new BorderPane(basePane);
        root.setTop(toolBar);
        setScene(new Scene(root));
        okButton.setOnAction(e -> {
            if (onOkClicked(item)) {
                okClicked = true;
                close();
            }
        });
        cancelButton.setOnAction(e -> {
            if (onCancelClicked(item)) {
                close();
            }
        });
        setOnCloseRequest(e -> {
            if (!onCancelClicked(item)) {
                e.consume();
            }
        });
    }

    /** Baut den Inhalt für das Objekt auf; Fehler in {@link #status} eintragen */
    protected abstract void onInit(Object item, BorderPane basePane);

    /** Ergänzt die Werkzeugleiste (OK und Abbrechen sind schon enthalten) */
    protected abstract void onInitToolBar(Object item, ToolBar toolBar);

    /** OK: Eingaben übernehmen/speichern; <code>true</code> schließt das Fenster */
    protected abstract boolean onOkClicked(Object item);

    /** Abbrechen oder Schließen des Fensters; <code>true</code> schließt es */
    protected boolean onCancelClicked(Object item) {
        return true;
    }

    /** <code>true</code>: modal öffnen und warten; <code>false</code>: nur anzeigen */
    protected boolean doShowAndWait() {
        return true;
    }

    /**
     * Öffnet das Fenster für das Objekt.
     *
     * @return <code>true</code>, wenn es mit OK geschlossen wurde (ohne Warten immer <code>false</code>)
     */
    public boolean open(Object item) {
        this.item = item;
        okClicked = false;
        status = new Status();
        onInit(item, basePane);
        if (status.hasErrors()) {
            MsgStatus.msg(getOwner(), "Das Fenster kann nicht geöffnet werden", status);
            return false;
        }
        onInitToolBar(item, toolBar);
        applyTitleAndSize();
        if (!doShowAndWait()) {
            show();
            return false;
        }
        if (getModality() == Modality.NONE) {
            initModality(getOwner() != null ? Modality.WINDOW_MODAL : Modality.APPLICATION_MODAL);
        }
        showAndWait();
        return okClicked;
    }

    public Object getItem() {
        return item;
    }

    protected void setItem(Object item) {
        this.item = item;
    }

    public XButton getOkButton() {
        return okButton;
    }

    public XButton getCancelButton() {
        return cancelButton;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public BorderPane getBasePane() {
        return basePane;
    }

    /** Nur eine Schaltfläche "Schließen" statt OK/Abbrechen */
    protected void setCloseToolBar() {
        okButton.setVisible(false);
        okButton.setManaged(false);
        cancelButton.setText("Schließen");
    }
}
