/*
 * Runs subclass work on a daemon background thread while a modal progress window mirrors the
 * task's title, message and progress. start builds the window on the JavaFX thread, binds its
 * labels and bar to the task properties, installs the success and failure handlers and then
 * launches the thread. When the work ends, the window closes and either onSuccess runs or the
 * exception is reported through MsgStatus.
 */
package system.ui.wait;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import system.status.Status;
import system.tools.TFx;
import system.tools.TSize;
import system.ui.dialogs.MsgStatus;

/**
 * Hintergrund-Aufgabe mit Warte-Fenster (Titel, Meldung, Fortschritt). {@link #call()} läuft in einem
 * eigenen Thread, {@link #onSuccess()} danach im JavaFX-Thread.
 */
public abstract class WaitTask extends Task<Object> {

    @Override
    protected abstract Object call();

    /** Nach erfolgreichem Ende im JavaFX-Thread; das Ergebnis liefert {@link #getValue()} */
    protected abstract void onSuccess();

    /**
     * Task declares these update methods protected; overriding them as public lets code outside
     * the subclass report progress as well.
     */
    @Override
    public void updateMessage(String message) {
        super.updateMessage(message);
    }

    @Override
    public void updateTitle(String title) {
        super.updateTitle(title);
    }

    @Override
    public void updateProgress(long done, long max) {
        super.updateProgress(done, max);
    }

    /** Zeigt das Warte-Fenster und startet die Aufgabe (aus jedem Thread aufrufbar) */
    public void start() {
        TFx.ensureStarted();
        // When called from another thread, start reposts itself to the JavaFX thread and returns
        // at once, so the stage is always created there.
        if (!TFx.isFxThread()) {
            Platform.runLater(this::start);
            return;
        }
        Stage stage = new Stage(StageStyle.UTILITY);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Bitte warten");
        stage.setOnCloseRequest(e -> e.consume()); // schließt erst mit dem Ende der Aufgabe
        Label title = new Label();
        title.textProperty().bind(titleProperty());
        title.setStyle("-fx-font-weight: bold;");
        Label message = new Label();
        message.textProperty().bind(messageProperty());
        ProgressBar bar = new ProgressBar();
        // Task progress starts at -1, which the bar shows as indeterminate until updateProgress is
        // first called.
        bar.progressProperty().bind(progressProperty());
        bar.setPrefWidth(TSize.scalePx(360));
        VBox box = new VBox(TSize.spacing.get(), title, message, bar);
        box.setPadding(new Insets(2 * TSize.spacing.get()));
        stage.setScene(new Scene(box));
        setOnSucceeded(e -> {
            stage.close();
            onSuccess();
        });
        setOnFailed(e -> {
            stage.close();
            Status status = new Status();
            status.addError(String.valueOf(getException()));
            MsgStatus.msg("Die Aufgabe wurde mit einem Fehler abgebrochen", status);
        });
        stage.show();
        Thread thread = new Thread(this, "WaitTask");
        thread.setDaemon(true);
        thread.start();
    }
}
