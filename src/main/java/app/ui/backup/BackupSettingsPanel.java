/*
 * Builds a module panel for making and reading backups by hand, for setting the automatic backup
 * taken on program exit, and for deleting the database. The automatic backup is set by a frequency
 * and a target folder, stored under the Settings keys AutoBackupAlleXTage and AutoBackupOrdner.
 * loadData reads those keys into static fields and the combo box, then refreshIfDirty shows the
 * database size, or hides and disables the actions when the database file is not on this machine.
 * The static runAutoBackupIfDue and isBackupDue read the same keys plus AutoBackupLetzterTermin
 * without a panel instance. Because targetFolder, intervalDays and the calendars are static, every
 * instance and both static methods share and overwrite them.
 */
package app.ui.backup;

import Control.AppConfig;
import Control.AppStartup;
import Control.Main;

import Control.database.QueryResult;
import Control.database.Settings;

import Layouts.FormularLayout;

import Tools.dates.DateShifter;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;

import app.actions.AppActions;

import app.ui.InfoMessageWindow;
import app.ui.ModulePanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.layout.GroupLayout;

import system.tools.TC;
import system.tools.TCal;

/**
 * The constructor only builds the widgets; their values are filled in later by loadData.
 */
public class BackupSettingsPanel extends ModulePanel {
    JButton targetFolderButton;
    private JButton deleteDatabaseButton;
    JButton applyButton;
    private JButton restoreButton;
    private JButton backupButton;
    JComboBox frequencyComboBox;
    private JLabel frequencyLabel;
    private JLabel targetFolderLabel;
    private JLabel lastBackupLabel;
    private JLabel lastBackupValueLabel;
    private JLabel sizeLabel;
    private JLabel requiredSpaceLabel;
    private JPanel autoBackupPanel;
    private JPanel optionsPanel;
    private JPanel backupTabPanel;
    private JTabbedPane tabbedPane;
    /**
     * Chosen folder path; the folder button's handler sets it but only the apply button persists
     * it, so an unapplied choice stays in memory and is replaced on the next loadData.
     */
    static String targetFolder;
    /**
     * Last recorded backup time, overwritten by both runAutoBackupIfDue and isBackupDue each time
     * they run.
     */
    private static Calendar lastBackupCalendar;
    /**
     * Next due time computed by runAutoBackupIfDue; it is kept between calls because it is static.
     */
    private static Calendar nextBackupCalendar;
    /**
     * Interval in days: 0 means never, otherwise 1, 2, 7, 14 or 30, matching the six combo entries
     * in order.
     */
    static int intervalDays;

    public BackupSettingsPanel() {
        // The local alias lets the anonymous listeners below reach this instance's widgets.
        BackupSettingsPanel panel = this;
        tabbedPane = new JTabbedPane();
        panel.backupTabPanel = new JPanel();
        panel.backupButton = new JButton();
        panel.restoreButton = new JButton();
        panel.requiredSpaceLabel = new JLabel();
        panel.sizeLabel = new JLabel();
        panel.autoBackupPanel = new JPanel();
        panel.optionsPanel = new JPanel();
        panel.frequencyLabel = new JLabel();
        panel.frequencyComboBox = new JComboBox<>();
        panel.targetFolderLabel = new JLabel();
        panel.targetFolderButton = new JButton();
        panel.lastBackupLabel = new JLabel();
        panel.lastBackupValueLabel = new JLabel();
        panel.applyButton = new JButton();
        panel.deleteDatabaseButton = new JButton();
        // Font style 1 is Font.BOLD; the same style is used on the restore and delete buttons.
        panel.backupButton.setFont(new Font("Tahoma", 1, 14));
        panel.backupButton.setIcon(new ImageIcon(panel.getClass().getResource("/smp1/export.png")));
        panel.backupButton.setText("Backup erstellen");
        panel.backupButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                File file;
                // Today's date goes into the suggested file name, giving "Backup <date> <product
                // name>.ssb".
                String dateText = AppActions.formatIsoDate(Calendar.getInstance());
                if ((file = FileTools.chooseSaveFileInDirectory("Backup speichern", null, "Backup " + dateText + " " + Main.getProductInfo().getName() + ".ssb", "Backup")) != null) {
                    // Runs only when the chooser returned a file; a cancelled dialog does nothing.
                    // The second argument is false here, while the automatic path passes true.
                    FileTools.createBackup(file, false);
                }
            }
        });
        panel.restoreButton.setFont(new Font("Tahoma", 1, 14));
        panel.restoreButton.setIcon(new ImageIcon(panel.getClass().getResource("/smp1/einfuegen.png")));
        panel.restoreButton.setText("Backup einlesen");
        panel.restoreButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Restore has no confirmation or file choice of its own here; everything is
                // handled inside FileTools.restoreBackup.
                FileTools.restoreBackup();
            }
        });
        // Font style 2 is Font.ITALIC, so the caption is italic and the size value next to it is
        // bold.
        panel.requiredSpaceLabel.setFont(new Font("Tahoma", 2, 11));
        panel.requiredSpaceLabel.setText("Benötigter Speicherplatz für Backup:");
        panel.sizeLabel.setFont(new Font("Tahoma", 1, 12));
        panel.sizeLabel.setText("---");
        panel.autoBackupPanel.setBorder(BorderFactory.createTitledBorder("Beim Beenden des Programms automatisch Backup anlegen"));
        panel.optionsPanel.setLayout(new FormularLayout());
        // Alignment 4 is SwingConstants.RIGHT, so each caption is right-aligned next to its field
        // in the FormularLayout grid.
        panel.frequencyLabel.setHorizontalAlignment(4);
        panel.frequencyLabel.setText("Häufigkeit");
        panel.optionsPanel.add(panel.frequencyLabel);
        // The order of these entries must stay in step with the index-to-days mapping in the apply
        // handler and the days-to-index mapping in loadData.
        panel.frequencyComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"niemals", "täglich", "jeden zweiten Tag", "wöchentlich", "jede zweite Woche", "monatlich"}));
        panel.optionsPanel.add(panel.frequencyComboBox);
        panel.targetFolderLabel.setHorizontalAlignment(4);
        panel.targetFolderLabel.setText("Ziel-Ordner");
        panel.optionsPanel.add(panel.targetFolderLabel);
        // Alignment 2 is SwingConstants.LEFT, so the folder path shown as the button text starts
        // at the left edge.
        panel.targetFolderButton.setHorizontalAlignment(2);
        panel.targetFolderButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                File file;
                // A cancelled chooser or a selection that is not a directory leaves the current
                // folder unchanged.
                if ((file = FileTools.chooseOpenFile("Ziel-Ordner für autom. Backup wählen", null, true)) != null && file.isDirectory()) {
                    targetFolder = file.getAbsolutePath();
                    panel.targetFolderButton.setText(targetFolder);
                }
            }
        });
        panel.optionsPanel.add(panel.targetFolderButton);
        panel.lastBackupLabel.setHorizontalAlignment(4);
        panel.lastBackupLabel.setText("letztes Backup");
        panel.optionsPanel.add(panel.lastBackupLabel);
        panel.lastBackupValueLabel.setText("-");
        panel.optionsPanel.add(panel.lastBackupValueLabel);
        panel.applyButton.setIcon(new ImageIcon(panel.getClass().getResource("/smp1/ok.png")));
        panel.applyButton.setText("Übernehmen");
        panel.applyButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Without a folder nothing is saved, so the frequency cannot be stored on its own
                // either.
                if (targetFolder == null) {
                    AppActions.showError((String)null, "Kein Ziel-Ordner für das automatische Backup gewählt.");
                    return;
                }
                Settings.saveValue("AutoBackupOrdner", targetFolder);
                // combo index -> interval in days (0 = never)
                int selectedIndex;
                // Indices 0 to 2 equal their day counts; for example index 3 ("wöchentlich") gives
                // 7, index 4 gives 14 and index 5 gives 30.
                if ((selectedIndex = panel.frequencyComboBox.getSelectedIndex()) <= 2) {
                    intervalDays = selectedIndex;
                } else if (selectedIndex == 3) {
                    intervalDays = 7;
                } else if (selectedIndex == 4) {
                    intervalDays = 14;
                } else if (selectedIndex == 5) {
                    intervalDays = 30;
                }
                // The interval is saved as a number and read back in loadData as a string that is
                // converted to an int.
                Settings.saveValue("AutoBackupAlleXTage", intervalDays);
                InfoMessageWindow.show("Einstellungen wurden gespeichert", panel.applyButton);
            }
        });
        GroupLayout layout = new GroupLayout(panel.autoBackupPanel);
        panel.autoBackupPanel.setLayout(layout);
        // In this layout -2 and -1 stand for GroupLayout PREFERRED_SIZE and DEFAULT_SIZE, and
        // 32767 is an unbounded maximum, so the fixed pixel sizes are preferred sizes.
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(2, layout.createSequentialGroup().add(0, 0, 32767).add(panel.applyButton, -2, 164, -2).add(55, 55, 55)).add(layout.createSequentialGroup().add(panel.optionsPanel, -2, 669, -2).addContainerGap(-1, 32767)))));
        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(50, 50, 50).add(panel.optionsPanel, -2, 103, -2).add(43, 43, 43).add(panel.applyButton, -2, 40, -2).addContainerGap(-1, 32767)));
        panel.deleteDatabaseButton.setFont(new Font("Tahoma", 1, 14));
        panel.deleteDatabaseButton.setIcon(new ImageIcon(panel.getClass().getResource("/smp1/loeschen.png")));
        panel.deleteDatabaseButton.setText("Datenbank löschen");
        panel.deleteDatabaseButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                boolean confirmed;
                // Nothing happens unless the user confirms; the message warns that the data is
                // lost and the program must be activated again.
                if (confirmed = AppActions.confirm(null, "Soll die Datenbank wirklich gelöscht werden?\nDabei gehen alle Daten verloren und eine leere Datenbank wird\nwiederhergestellt.\n(erneute Freischaltung erforderlich)")) {
                    File file = new File(AppConfig.getDbFilePath());
                    // Called before the delete so that open query results are closed before the
                    // database file is removed.
                    QueryResult.closeAll();
                    boolean delete;
                    if (delete = file.delete()) {
                        AppActions.showMessage(null, "Datenbank wurde gelöscht. Programm wird neu gestartet.");
                    } else {
                        AppActions.showError((String)null, "Datenbank konnte nicht gelöscht werden");
                    }
                    // The restart runs whether or not the delete succeeded, so a failed delete is
                    // reported and the program restarts anyway.
                    FileTools.restartProgram(null);
                }
            }
        });
        GroupLayout layout2 = new GroupLayout(panel.backupTabPanel);
        panel.backupTabPanel.setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(1).add(layout2.createSequentialGroup().add(23, 23, 23).add(layout2.createParallelGroup(1).add(panel.deleteDatabaseButton, -2, 326, -2).add(layout2.createSequentialGroup().add(panel.requiredSpaceLabel).addPreferredGap(1).add(panel.sizeLabel)).add(layout2.createSequentialGroup().add(panel.backupButton, -2, 326, -2).add(60, 60, 60).add(panel.restoreButton, -2, 279, -2)).add(panel.autoBackupPanel, -2, -1, -2)).addContainerGap(152, 32767)));
        // linkSize with 1 and then 2 makes the backup and restore buttons the same width and the
        // same height.
        layout2.linkSize(new Component[]{panel.restoreButton, panel.backupButton}, 1);
        layout2.setVerticalGroup(layout2.createParallelGroup(1).add(layout2.createSequentialGroup().add(28, 28, 28).add(layout2.createParallelGroup(3).add(panel.backupButton, -2, 43, -2).add(panel.restoreButton, -2, 49, -2)).addPreferredGap(0).add(layout2.createParallelGroup(3).add(panel.requiredSpaceLabel).add(panel.sizeLabel)).add(18, 18, 18).add(panel.autoBackupPanel, -2, -1, -2).add(27, 27, 27).add(panel.deleteDatabaseButton, -2, 43, -2).addContainerGap(210, 32767)));
        layout2.linkSize(new Component[]{panel.restoreButton, panel.backupButton}, 2);
        panel.tabbedPane.addTab("Datensicherung", panel.backupTabPanel);
        GroupLayout layout3 = new GroupLayout(panel.getContentPane());
        panel.getContentPane().setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(1).add(panel.tabbedPane));
        layout3.setVerticalGroup(layout3.createParallelGroup(1).add(panel.tabbedPane, -1, 694, 32767));
        // pack sizes the panel from the preferred sizes given in the layouts above.
        panel.pack();
    }

    @Override
    protected final String getModuleName() {
        return "Backup";
    }

    @Override
    protected final void loadData() {
        // Here the value is parsed with NumberFormatter.toInt, while runAutoBackupIfDue parses the
        // same key with TC.toInt.
        intervalDays = NumberFormatter.toInt(Settings.getStringOrDefault("AutoBackupAlleXTage", true));
        targetFolder = Settings.getStringOrDefault("AutoBackupOrdner", true);
        // A stored value outside 0, 1, 2, 7, 14 and 30 leaves the combo selection unchanged.
        if (intervalDays == 0) {
            this.frequencyComboBox.setSelectedIndex(0);
        } else if (intervalDays == 1) {
            this.frequencyComboBox.setSelectedIndex(1);
        } else if (intervalDays == 2) {
            this.frequencyComboBox.setSelectedIndex(2);
        } else if (intervalDays == 7) {
            this.frequencyComboBox.setSelectedIndex(3);
        } else if (intervalDays == 14) {
            this.frequencyComboBox.setSelectedIndex(4);
        } else if (intervalDays == 30) {
            this.frequencyComboBox.setSelectedIndex(5);
        }
        this.targetFolderButton.setText(targetFolder);
        // A client that is in server mode but not on the local host cannot delete the database, so
        // the button is hidden.
        if (Main.isServerMode() && !AppStartup.isLocalHost()) {
            this.deleteDatabaseButton.setVisible(false);
        }
        // Called last so that the size display and visibility rules are applied on top of the
        // loaded settings.
        refreshIfDirty();
    }

    @Override
    protected final void refreshIfDirty() {
        File file;
        // If the database file exists here, its length is shown in readable form; otherwise every
        // local backup action is hidden or disabled.
        if ((file = new File(AppConfig.getDbFilePath())).isFile()) {
            this.sizeLabel.setText(TC.toStringFileSize(file.length()));
        } else {
            this.requiredSpaceLabel.setText("Datenbank ist nicht auf diesem PC vorhanden");
            this.sizeLabel.setText("Backups können nur auf dem Server erstellt werden.");
            this.autoBackupPanel.setVisible(false);
            this.restoreButton.setEnabled(false);
            this.backupButton.setEnabled(false);
            this.deleteDatabaseButton.setVisible(false);
        }
        // Remote clients in server mode never see the automatic backup settings and skip the
        // last-backup date below.
        if (Main.isServerMode() && !AppStartup.isLocalHost()) {
            this.autoBackupPanel.setVisible(false);
            return;
        }
        // Reads the time the last automatic backup was recorded and shows it formatted as a date.
        Calendar calendar = Settings.getCalendar("AutoBackupLetzterTermin");
        this.lastBackupValueLabel.setText(AppActions.formatDate(calendar));
    }

    public static void runAutoBackupIfDue() {
        // Automatic backups only run on a standalone install or on the server's own host.
        if (Main.isServerMode() && !AppStartup.isLocalHost()) {
            return;
        }
        // All three settings are read again on every call, so changes saved through the panel take
        // effect on the next check.
        intervalDays = TC.toInt(Settings.getStringOrDefault("AutoBackupAlleXTage", true));
        lastBackupCalendar = Settings.getCalendar("AutoBackupLetzterTermin");
        targetFolder = Settings.getStringOrDefault("AutoBackupOrdner", true);
        // An interval of 0 ("niemals") turns the automatic backup off before any date is computed.
        if (intervalDays == 0) {
            return;
        }
        // next due date: last backup plus the configured interval
        if (lastBackupCalendar == null) {
            // With no recorded backup, the due time is today at midnight, which is already past,
            // so the first backup is due at once.
            nextBackupCalendar = Calendar.getInstance();
            DateShifter.clearTime(nextBackupCalendar);
        } else if (intervalDays == 1) {
            nextBackupCalendar = DateShifter.shift(lastBackupCalendar, 1, 5);
        } else if (intervalDays == 2) {
            nextBackupCalendar = DateShifter.shift(lastBackupCalendar, 2, 5);
        } else if (intervalDays == 7) {
            nextBackupCalendar = DateShifter.shift(lastBackupCalendar, 7, 5);
        } else if (intervalDays == 14) {
            nextBackupCalendar = DateShifter.shift(lastBackupCalendar, 14, 5);
        } else if (intervalDays == 30) {
            // The last argument is a java.util.Calendar field number: 5 is DAY_OF_MONTH and 2 is
            // MONTH. So "monthly" moves one calendar month ahead, not 30 days; for example, the
            // 31st of January moves into February.
            nextBackupCalendar = DateShifter.shift(lastBackupCalendar, 1, 2);
        }
        // The backup runs only if the due time is not in the future and the program is embedded;
        // the server-mode check repeats the guard at the top.
        if (nextBackupCalendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis() && Main.isEmbedded() && (!Main.isServerMode() || AppStartup.isLocalHost())) {
            // A folder that is missing or no longer a directory shows an error and skips the
            // backup, leaving the last-backup time as it was.
            if (targetFolder == null || !new File(targetFolder).isDirectory()) {
                AppActions.showError("Automatisches Backup", "Der Ziel-Ordner für das autom. Backup ist ungültig oder nicht vorhanden.");
                return;
            }
            // The SQL-style date of today goes into the name "AutoBackup <date> <product
            // name>.ssb", so a second run on the same day targets the same file name.
            String dateText = TCal.toStringSql(LocalDate.now());
            String fileName = "AutoBackup " + dateText + " " + Main.getProductInfo().getName() + ".ssb";
            File file;
            // The second argument is true here, while the manual backup button passes false.
            FileTools.createBackup(file = new File(targetFolder + File.separator + fileName), true);
        }
    }

    @Override
    public final void setActionsEnabled(boolean enabled) {
        this.restoreButton.setEnabled(enabled);
        this.backupButton.setEnabled(enabled);
        this.deleteDatabaseButton.setEnabled(enabled);
        this.applyButton.setEnabled(enabled);
    }

    // true if no backup was recorded yet or the last one is more than six days old
    public static boolean isBackupDue() {
        // Also stores the last backup time in the static field that runAutoBackupIfDue uses.
        if ((BackupSettingsPanel.lastBackupCalendar = Settings.getCalendar("AutoBackupLetzterTermin")) == null) {
            return true;
        }
        Calendar last = BackupSettingsPanel.lastBackupCalendar;
        Calendar now = Calendar.getInstance();
        int five = 5;
        int one = 1;
        Calendar nowCal = now;
        Calendar lastCal = last;
        double days;
        // Both calendars are non-null at this point, so the days value is always computed from the
        // two times.
        if (last != null && nowCal != null) {
            long timeInMillis = lastCal.getTimeInMillis();
            long nowMillis;
            long diffMillis;
            long absMillis;
            double seconds;
            double minutes;
            double hours;
            // The absolute millisecond difference is divided down to fractional days; for example,
            // 7 days and 1 hour gives about 7.04, and a recorded time in the future counts the
            // same as one in the past.
            days = (hours = (minutes = (seconds = (absMillis = Math.abs((diffMillis = (nowMillis = nowCal.getTimeInMillis()) - timeInMillis))) / 1000L) / 60.0) / 60.0) / 24.0;
            double unusedDays = days;
        } else {
            days = 0.0;
        }
        double elapsedDays = days;
        // The test is strictly greater: exactly 6.0 days returns false, and 6 days plus one second
        // returns true.
        if (days > 6.0) {
            return true;
        }
        return false;
    }
}
