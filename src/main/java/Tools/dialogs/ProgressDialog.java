package Tools.dialogs;

import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Modaler Fortschrittsdialog: führt eine Hintergrundaufgabe aus (SwingWorker oder ActionListener),
 * zeigt Meldung, Status und Fortschritt an, bietet "Abbrechen" und schließt sich, sobald die Aufgabe fertig ist.
 * Alle Setter dürfen aus dem Hintergrund-Thread aufgerufen werden.
 */
public class ProgressDialog extends JDialog {

    private static final int SCALE = 1000;

    private final JLabel messageLabel = new JLabel(" ");
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar(0, SCALE);
    private final JButton cancelButton = new JButton("Abbrechen");

    private SwingWorker worker;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile boolean indeterminate = true;
    private volatile long maximum;
    private volatile long value;
    private volatile String message = " ";
    private volatile String status = " ";
    private volatile String countLabel;
    private boolean refreshPending;

    public ProgressDialog() {
        super(WaitCursor.getMainFrame(), "Bitte warten", true);
        JPanel texts = new JPanel(new GridLayout(0, 1, 0, 4));
        texts.add(messageLabel);
        texts.add(statusLabel);
        texts.add(bar);
        texts.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancelButton);
        cancelButton.addActionListener(e -> cancel());
        getContentPane().add(texts, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        bar.setIndeterminate(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (finished) {
                    dispose(); // Aufgabe war schon vor dem Öffnen fertig
                }
            }

            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        setSize(420, 160);
        setLocationRelativeTo(getOwner());
    }

    /** Aufgabe, die beim Anzeigen gestartet wird; der Dialog schließt sich, wenn sie fertig ist. */
    public void setWorker(SwingWorker task) {
        this.worker = task;
        task.addPropertyChangeListener(e -> {
            if (task.isDone()) {
                finish();
            }
        });
    }

    /** Wie {@link #setWorker}, für eine Aufgabe als ActionListener (läuft im Hintergrund-Thread). */
    public void setTask(ActionListener task) {
        setWorker(new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() {
                task.actionPerformed(new ActionEvent(ProgressDialog.this, ActionEvent.ACTION_PERFORMED, "start"));
                return null;
            }
        });
    }

    /** true zeigt den Dialog modal an (und startet die Aufgabe), false schließt ihn. */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            finish();
            return;
        }
        if (finished) {
            return;
        }
        if (worker != null && worker.getState() == SwingWorker.StateValue.PENDING) {
            worker.execute();
        }
        super.setVisible(true);
    }

    /** true, wenn der Benutzer abgebrochen hat. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** Haupttext über dem Fortschrittsbalken. */
    public void setMessage(String text) {
        message = text;
        refresh();
    }

    /** Statuszeile (aktueller Arbeitsschritt). */
    public void setStatus(String text) {
        status = text;
        refresh();
    }

    /** Name der Aufgabe als Fenstertitel. */
    public void setTaskName(String name) {
        SwingUtilities.invokeLater(() -> setTitle(name));
    }

    /** Gesamtmenge (z.B. Bytes oder Datensätze); schaltet die Anzeige auf bestimmten Fortschritt. */
    public void setMaximum(long max) {
        maximum = max;
        indeterminate = max <= 0;
        refresh();
    }

    /** Text hinter dem Zähler, z.B. "wurden erstellt" ergibt "3 von 10 wurden erstellt". */
    public void setCountLabel(String label) {
        countLabel = label;
        refresh();
    }

    public void setIndeterminate(boolean flag) {
        indeterminate = flag;
        refresh();
    }

    /** Zeigt einen laufenden Balken ohne bekannte Gesamtmenge. */
    public void startIndeterminate() {
        setIndeterminate(true);
    }

    /** Erhöht den Fortschritt um die angegebene Menge. */
    public void addProgress(long amount) {
        value += amount;
        refresh();
    }

    /** Setzt den Fortschritt zurück auf 0 (ohne bekannte Gesamtmenge). */
    public void reset() {
        value = 0;
        setMaximum(0);
    }

    /** Erhöht den Fortschritt um eins. */
    public void step() {
        addProgress(1);
    }

    /** Setzt den Fortschritt. */
    public void setValue(long value) {
        this.value = value;
        refresh();
    }

    /** Meldet das Ende der Aufgabe mit der Anzahl der erledigten Einträge und schließt den Dialog. */
    public void finish(int count) {
        status = count + " erledigt";
        finish();
    }

    private void cancel() {
        cancelled = true;
        finish();
    }

    private void finish() {
        finished = true;
        SwingUtilities.invokeLater(this::dispose);
    }

    /** Überträgt die Werte gesammelt in die Anzeige (höchstens ein ausstehender Auftrag). */
    private synchronized void refresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        SwingUtilities.invokeLater(() -> {
            synchronized (this) {
                refreshPending = false;
            }
            messageLabel.setText(message);
            statusLabel.setText(status);
            bar.setIndeterminate(indeterminate);
            bar.setStringPainted(!indeterminate);
            if (!indeterminate && maximum > 0) {
                long done = Math.min(value, maximum);
                bar.setValue((int) (done * SCALE / maximum));
                bar.setString(countLabel != null ? done + " von " + maximum + " " + countLabel
                        : (done * 100 / maximum) + " %");
            }
        });
    }
}
