package Tools.gui.forms;

import Tools.dialogs.MessageBox;

import app.actions.AppActions;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modaler Bearbeitungsdialog für einen Datensatz mit Reiter-Seiten ({@link FormTab}) und Speichern/Abbrechen.
 * Unterklassen legen Reiter, Titel und das Speichern fest; geöffnet wird er mit
 * {@link #open(Component, Class, Object, boolean, Class, Object)}.
 */
public abstract class DialogLauncher {

    private final List<FormTab> pages = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel accessories = new JPanel();
    private JDialog dialog;
    private FormTab current;
    private Component owner;
    private Object record;
    private Object context;
    private boolean isNew;
    private boolean direct;
    private boolean saved;
    private boolean deleted;
    private final JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /** Legt die Reiter mit {@link #addTab} an (der Datensatz ist schon gesetzt). */
    protected abstract void addTabs();

    /** Titel des Dialogs. */
    protected abstract String getDialogTitle();

    /** Speichert den Datensatz, nachdem die Seiten ihre Eingaben übernommen haben; false lässt den Dialog offen. */
    protected abstract boolean save();

    /** Nach dem Schließen (gespeichert oder nicht). */
    protected void onClose() {
    }

    /** Ob der Datensatz nur angezeigt wird (Speichern gesperrt, Seiten melden isWritable() == false). */
    protected boolean isReadOnly() {
        return false;
    }

    /**
     * Öffnet den Dialog der Klasse modal für den Datensatz.
     *
     * @param owner     Komponente, aus der heraus geöffnet wird (ihr Fenster wird Eltern-Fenster)
     * @param formClass Dialog-Klasse mit parameterlosem Konstruktor
     * @param isNew     true für einen neu angelegten Datensatz
     * @param extraTab  null, eine Seiten-Klasse (wird zuerst gezeigt; angehängt, wenn der Dialog keine solche
     *                  Seite hat) oder eine andere Komponenten-Klasse (Zusatz-Anzeige neben den Reitern)
     * @param context   Kontext für die Seiten ({@link FormTab#getContext()}); ein Fenster wird Eltern-Fenster
     * @return true, wenn gespeichert wurde
     */
    public static boolean open(Component owner, Class<? extends DialogLauncher> formClass, Object record,
            boolean isNew, Class<?> extraTab, Object context) {
        DialogLauncher form = create(formClass);
        form.record = record;
        form.isNew = isNew;
        form.context = context;
        form.owner = owner;
        Window window = owner == null ? null : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        // direkt bearbeitet, wenn nicht aus einem anderen Dialog heraus geöffnet
        form.direct = !(window instanceof Dialog);
        if (context instanceof Window) {
            window = (Window) context;
        }
        return form.show(window != null ? window : WaitCursor.getMainFrame(), extraTab);
    }

    private static <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Kann " + type.getName() + " nicht erzeugen", e);
        }
    }

    private boolean show(Window parent, Class<?> extraTab) {
        dialog = new JDialog(parent, getDialogTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addTabs();
        FormTab first = null;
        if (extraTab != null && FormTab.class.isAssignableFrom(extraTab)) {
            for (FormTab page : pages) {
                if (page.getClass() == extraTab) {
                    first = page;
                }
            }
            if (first == null) {
                first = (FormTab) create(extraTab);
                addTab(first);
            }
        } else if (extraTab != null) {
            addAccessory((Component) create(extraTab));
        }
        for (FormTab page : pages) {
            if (page.isReminderType()) {
                tabs.addTab("<html><center>" + page.getTitle().replace("\n", "<br>") + "</center></html>", page);
            }
        }
        tabs.addChangeListener(e -> select());
        if (first != null && tabs.indexOfComponent(first) >= 0) {
            tabs.setSelectedComponent(first);
        }
        select();

        JButton saveButton = new JButton("Speichern");
        saveButton.setEnabled(!isReadOnly());
        saveButton.addActionListener(e -> saveAndClose());
        JButton cancelButton = new JButton("Abbrechen");
        cancelButton.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(actions, BorderLayout.WEST);
        south.add(buttons, BorderLayout.EAST);
        dialog.getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        accessories.setLayout(new BoxLayout(accessories, BoxLayout.Y_AXIS));
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(accessories, BorderLayout.EAST);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        dialog.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        dialog.setSize(new Dimension(Math.min(Math.max(dialog.getWidth(), 800), screen.width),
                Math.min(Math.max(dialog.getHeight(), 600), screen.height)));
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return saved;
    }

    /** Aktiviert die gewählte Seite und meldet der verlassenen den Wechsel. */
    private void select() {
        Component selected = tabs.getSelectedComponent();
        if (selected == current || !(selected instanceof FormTab)) {
            return;
        }
        if (current != null) {
            current.onHide();
        }
        current = (FormTab) selected;
        current.activate();
    }

    /** Fügt eine Reiter-Seite hinzu (in {@link #addTabs}). */
    public final void addTab(FormTab page) {
        page.form = this;
        pages.add(page);
    }

    /** Fügt links unten einen Aktions-Knopf hinzu (in {@link #addTabs}). */
    public final void addAction(String text, String iconPath, ActionListener action) {
        JButton button = new JButton(text);
        if (iconPath != null && getClass().getResource(iconPath) != null) {
            button.setIcon(new ImageIcon(getClass().getResource(iconPath)));
        }
        button.addActionListener(action);
        actions.add(button);
    }

    /** Löscht nach Rückfrage die Zeile des Datensatzes aus der Tabelle und schließt den Dialog ({@link #isDeleted()}). */
    protected final void deleteRecord(String table, int id) {
        if (id > 0 && MessageBox.confirm("Datensatz wirklich löschen?")) {
            AppActions.deleteRecord(table, id);
            deleted = true;
            close();
        }
    }

    /** true, wenn der Datensatz im Dialog gelöscht wurde. */
    public final boolean isDeleted() {
        return deleted;
    }

    /** Fügt neben den Reitern eine Zusatz-Anzeige hinzu. */
    public final void addAccessory(Component accessory) {
        accessories.add(accessory);
        accessories.revalidate();
    }

    /** Die Zusatz-Anzeige mit der Klasse, oder null. */
    public final Component getAccessory(Class<?> type) {
        for (Component c : accessories.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Sucht ein Objekt der Klasse im Umfeld des Dialogs: den Dialog selbst, seine Seiten, Zusatz-Anzeigen und
     * die Komponente (samt ihren umgebenden Fenstern/Panels), aus der er geöffnet wurde; sonst null.
     */
    public final Object find(Class<?> type) {
        if (type.isInstance(this)) {
            return this;
        }
        for (FormTab page : pages) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        Component accessory = getAccessory(type);
        if (accessory != null) {
            return accessory;
        }
        for (Component c = owner; c != null; c = c.getParent()) {
            if (type.isInstance(c)) {
                return c;
            }
        }
        return null;
    }

    /** Übernimmt die Eingaben aller bisher gezeigten Seiten in den Datensatz. */
    public final void collectData() {
        for (FormTab page : pages) {
            if (page.loaded) {
                page.saveData();
            }
        }
    }

    private void saveAndClose() {
        collectData();
        if (save()) {
            saved = true;
            close();
        }
    }

    private void close() {
        if (current != null) {
            current.onHide();
        }
        dialog.dispose();
        onClose();
    }

    /** Zeigt einen anderen (gespeicherten) Datensatz im offenen Dialog. */
    public void open(Object other) {
        record = other;
        isNew = false;
        for (FormTab page : pages) {
            page.loaded = false;
        }
        if (current != null) {
            current.activate();
        }
    }

    /** Der bearbeitete Datensatz. */
    public final Object getModel() {
        return record;
    }

    /** Kontext, mit dem der Dialog geöffnet wurde. */
    public final Object getContext() {
        return context;
    }

    /** true, wenn ein vorhandener (nicht neu angelegter) Datensatz bearbeitet wird. */
    public final boolean isRecordEdit() {
        return !isNew;
    }

    /** true, wenn der Dialog nicht aus einem anderen Dialog heraus geöffnet wurde (Änderungen gelten direkt). */
    public final boolean isDirectEdit() {
        return direct;
    }

    /** Das Dialog-Fenster (null, solange es nicht geöffnet ist). */
    public final JDialog getDialog() {
        return dialog;
    }
}
