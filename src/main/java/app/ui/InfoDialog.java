/*
 * Builds and shows a modal, tabbed program-information dialog: system and database details, the
 * error log with clipboard copy and a maintenance console, licensed extensions, network-version
 * configuration and icon credits. The constructor assembles every tab, then drops the network or
 * extensions tab depending on embedded mode, the setup program's presence and the license state.
 * It then fills the info pane through DetailBuilder, loads the log and shows itself, returning
 * only after the modal dialog closes. Extension rows are filled lazily by ShownListener when their
 * tab appears and refreshed by SyncListener after a server sync.
 */
package app.ui;

import Control.AppConfig;
import Control.AppStartup;
import Control.Main;
import Control.Edition;
import Control.database.QueryResult;

import Layouts.FormularLayout;

import Tools.Strings;
import Tools.widgets.ToolBarPanel;
import Tools.dialogs.MessageBox;
import Tools.files.DetailBuilder;
import Tools.files.FileTools;
import Tools.dialogs.InputDialog;

import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.modules.ModuleAccess;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import system.global.Global;
import system.tools.TString;
import startup.SettingsDao;

final public class InfoDialog extends JDialog {

    /**
     * Package-private so SyncListener can disable it after a sync attempt.
     */
    JButton updateButton;
    private JButton licenseButton;
    private JButton networkButton;
    private JButton consoleButton;
    private JButton copyButton;
    private JPanel extensionPanel;
    private JTextPane sourcesPane;
    private JTextPane networkPane;
    /**
     * Package-private; loadLog writes the error-log text here and copyLog reads it back.
     */
    JTextArea logArea;
    private JTextPane infoPane;
    private JLabel extensionLabel;
    private JPanel licensePanel;
    private JScrollPane logScroll;
    private JScrollPane sourcesScroll;
    private JPanel logPanel;
    private JPanel extensionsPanel;
    private JPanel infoPanel;
    private JPanel sourcesPanel;
    private JPanel networkPanel;
    private JScrollPane infoScroll;
    private JScrollPane networkScroll;
    private JTabbedPane tabs;
    private ToolBarPanel toolbar;

    /**
     * Static and reassigned on every construction; here it only decides whether the network tab
     * stays.
     */
    private static File setupFile;

    public InfoDialog() {
        // Owned by the main frame and modal, so the setVisible(true) at the end of this
        // constructor blocks until the dialog is closed.
        super(WaitCursor.getMainFrame(), true);
        
        tabs = new JTabbedPane();
        infoPanel = new JPanel();
        infoScroll = new JScrollPane();
        infoPane = new JTextPane();
        toolbar = new ToolBarPanel();
        licensePanel = new JPanel();
        licenseButton = new JButton();
        logPanel = new JPanel();
        logScroll = new JScrollPane();
        logArea = new JTextArea();
        copyButton = new JButton();
        consoleButton = new JButton();
        extensionsPanel = new JPanel();
        updateButton = new JButton();
        extensionPanel = new JPanel();
        extensionLabel = new JLabel();
        networkPanel = new JPanel();
        networkScroll = new JScrollPane();
        networkPane = new JTextPane();
        networkButton = new JButton();
        sourcesPanel = new JPanel();
        sourcesScroll = new JScrollPane();
        sourcesPane = new JTextPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Programm-Informationen");
        setModal(true);
        // Font style 1 is Font.BOLD; the same bold 14-point font is used for the main buttons
        // below.
        tabs.setFont(new Font("Tahoma", 1, 14));
        infoPanel.setLayout(new BorderLayout());

        infoPane.setEditable(false);
        infoPane.setContentType("text/html");
        infoScroll.setViewportView(infoPane);

        infoPanel.add(infoScroll, BorderLayout.CENTER);

        toolbar.setRollover(true);
        infoPanel.add(toolbar, BorderLayout.NORTH);

        licensePanel.setLayout(new GridLayout(1, 0));

        licenseButton.setText("Lizenz \u00e4ndern / Programm neu freischalten");
        licenseButton.addActionListener(this::changeLicense);
        licensePanel.add(licenseButton);

        infoPanel.add(licensePanel, BorderLayout.SOUTH);

        // Tab titles use HTML so a line break can split them over two lines.
        tabs.addTab("<html>Programm-<br>Informationen</html>",
                infoPanel);

        logPanel.setLayout(new BorderLayout());

        logArea.setColumns(20);
        logArea.setEditable(false);
        logArea.setRows(5);
        logScroll.setViewportView(logArea);

        logPanel.add(logScroll, BorderLayout.CENTER);

        copyButton.setFont(new Font("Tahoma", 1, 14));
        copyButton.setIcon(new ImageIcon(
                getClass().getResource("/globalicons/clipboard.png")));
        copyButton.setText("In die Zwischenablage kopieren");
        copyButton.setFocusable(false);
        copyButton.addActionListener(this::copyLog);
        logPanel.add(copyButton, BorderLayout.SOUTH);

        consoleButton.setText("Wartungs-Konsole");
        consoleButton.setFocusable(false);
        // 0 and 3 are the SwingConstants values CENTER and BOTTOM: the text is centred
        // horizontally and placed below any icon.
        consoleButton.setHorizontalTextPosition(0);
        consoleButton.setVerticalTextPosition(3);
        consoleButton.addActionListener(this::runConsoleCommand);
        // PAGE_START puts the console button above the log; the copy button sits below it.
        logPanel.add(consoleButton, BorderLayout.PAGE_START);
        tabs.addTab("<html>Fehler-Protokoll<br>(error.log)</html>", logPanel);
        // The listener refills the extension rows each time this tab becomes visible, so they are
        // not built during construction.
        extensionsPanel.addComponentListener(new ShownListener(this));
        extensionsPanel.setLayout(new BorderLayout());

        updateButton.setFont(new Font("Tahoma", 1, 14));
        updateButton.setText("Erweiterungs-Liste aktualisieren");
        updateButton.addActionListener(new SyncListener(this));
        extensionsPanel.add(updateButton, BorderLayout.SOUTH);

        FormularLayout layout;
        (layout = new FormularLayout()).setLabelWidth(160);

        // Extension entries are later added as name/value label pairs into this layout.
        extensionPanel.setLayout(layout);
        extensionsPanel.add(extensionPanel, BorderLayout.CENTER);

        extensionLabel.setText("Erweiterungen zu Ihrer Lizenz:");
        extensionsPanel.add(extensionLabel, BorderLayout.PAGE_START);
        tabs.addTab("Erweiterungen", extensionsPanel);

        networkPanel.setLayout(new BorderLayout());

        networkPane.setEditable(false);
        networkScroll.setViewportView(networkPane);

        networkPanel.add(networkScroll, BorderLayout.CENTER);

        networkButton.setFont(new Font("Tahoma", 1, 14));
        networkButton.setIcon(new ImageIcon(
                getClass().getResource("/global/netzwerk.png")));
        networkButton.setText("Netzwerk-Einrichtungs-Assistent starten");
        networkButton
                .addActionListener(this::startNetworkSetup);
        networkPanel.add(networkButton, BorderLayout.PAGE_END);

        tabs.addTab("<html>Netzwerk-<br>Version</html>",
                networkPanel);
        sourcesPanel.setLayout(new BorderLayout());

        sourcesScroll.setEnabled(false);

        sourcesPane.setEditable(false);
        sourcesPane.setText("Icons u.A. von:\n" + "\n"
                + "designed by \"Freepic\" from Flaticon");
        sourcesScroll.setViewportView(sourcesPane);

        sourcesPanel.add(sourcesScroll, BorderLayout.CENTER);

        tabs.addTab("<html>Quellen-Angaben</html>", sourcesPanel);

        getContentPane().add(tabs, BorderLayout.CENTER);

        pack();

        Global glob = Global.get();

        // Built by plain concatenation, so getUserDirPath must already end with a path separator
        // for the file to resolve inside that directory.
        setupFile = new File(AppConfig.getUserDirPath() + "nwSetup.exe");

        // Fehlt das Install-Programm?
        if (Main.isEmbedded()) {
            // In embedded mode the network tab is removed when the setup program is not a regular
            // file.
            if (!setupFile.isFile()) {
                tabs.remove(networkPanel);
            }
        }

        // Unlicensed embedded installs lose the extensions tab and the network pane stays empty;
        // in every other case the pane shows the contents of Netzwerkversion.ini.
        if (Main.isEmbedded() && !AppActions.isLicensed(Main.getCachedDatabase())) {
            tabs.remove(extensionsPanel);
        } else {
            File file = new File(AppConfig.getUserDirPath()
                    + "Netzwerkversion.ini");

            String text=FileTools.readTextFile(file,null);
            String s = text;
            // An empty read result falls back to a notice, so the pane never appears blank.
            if (TString.isEmpty(s)) {
                s = "Keine Konfiguration für die Netzwerk-Version vorhanden.";
            }
            
            networkPane.setText(s);
        }

        // fill InfoPane
        DetailBuilder db = new DetailBuilder(4);
        String ods = null;
        String dbv;
        
        // header
        db.addLabel("Programm-Informationen:");
        db.addGap();

        // jerepath
        db.addRow("Java JRE-Pfad",
                (Object)System.getProperty("sun.boot.library.path"));

        // jeversion
        db.addRow("Java-Version",
                (Object)(System.getProperty("java.runtime.version") + " ["
                + System.getProperty("os.arch") + "]"));

        // VM-Options
        db.addRow("VM-Options", (Object)AppStartup.getJvmArguments());
        //dpi
        db.addRow("DPI", java.awt.Toolkit.getDefaultToolkit().getScreenResolution());
        db.addGap();

        // Netzwerk
        if (Main.isServerMode()) {
            db.addRow("Netzwerkversion", (Object)"aktiv");
        } else {
            db.addRow("Netzwerkversion", (Object)"nicht aktiv");
            // db name for local use
            db.addRow("Genutzte Datenbank", (Object)AppConfig.getDbFilePath());
        }
        
        // url
        db.addRow("Datenbank-URL", (Object)AppConfig.getConnectionUrl());

        // ODS version of the database
        Integer[] info = null;
        QueryResult q=Main.getCachedDatabase();
        
        // Reads the major and minor ODS numbers from the database's monitoring table through the
        // shared cached connection.
        q.executeStatement("SELECT MON$ODS_MAJOR AS V1, MON$ODS_MINOR AS V2" +
                " FROM MON$DATABASE",false);
        // Both slots stay null when the query yields no row, which the check below turns into n/a.
        Integer[] result = new Integer[2];

        if (q.next2()) {
            result[0] = q.getIntValue("V1");
            result[1] = q.getIntValue("V2");
        }
        
        info = result;

        db.addGap();
        // ODS version
        if (info[0] == null) {
            ods = "n/a";
        } else {
            ods = info[0] + "." + info[1];
        }

        db.addRow("ODS-Version", (Object)ods);

        // The stored database version is read through SettingsDao under the key global_version.
        dbv = SettingsDao.readSetting(Main.getCachedDatabase(),
                "global_version", "DB-Version", true);

        db.addRow("DB-Version", (Object)dbv);
        db.addGap();

        // Report-Ordner
        db.addRow("Druckvorlagen-Ordner",
                (Object)AppConfig.getTemplatesPath(""));
        db.addGap();
        // All rows are collected first and written to the info pane in one step.
        db.writeTo(infoPane);
        
        // Log
        loadLog();

        // Fenstergröße
        setSize(800, 600);
        setLocationRelativeTo(null);
        // Blocks here until the user closes the modal dialog.
        setVisible(true);
    }

    /**
     * Reads the error log only in embedded mode; otherwise, or when the read yields null, the log
     * area keeps its current text. Called at construction and after each console command.
     */
    final void loadLog() {
        String log = null;
        if (Main.isEmbedded()) {
            log = FileTools.readTextFile(AppConfig.getErrorLogFile(), null);
        }
        if (log != null) {
            logArea.setText(log);
        }
    }

    /**
     * Rebuilds the extension rows from the current module state. removeAll comes first because
     * this runs on each showing of the tab and after each sync, which would otherwise stack
     * duplicate rows. ext holds first the network mask, then the basic mask; only positive values
     * produce a row, so a network value of 3 gives "Netzwerkversion" with "bis zu 3
     * Arbeitsplätze".
     */
    final void fillExtensions() {
        int ext = ModuleAccess.getNetworkModuleMask();
        extensionPanel.removeAll();
        // Netzwerk
        if (ext > 0) {
            addEntry("Netzwerkversion",
                    "bis zu " + ext + " Arbeitsplätze");
        }

        // Mandanten
        if ((ext = ModuleAccess.getBasicModuleMask()) > 0) {
            addEntry("Mehrmandanten-Lösung",
                    "bis zu " + ext + " Datenbanken");
        }

        // Buchhaltung
        if (ModuleAccess.hasAccountingModule()) {
            addEntry("Buchhaltung", "aktiv");
        }
        if (ModuleAccess.hasCashDeskModule()) {
            addEntry("Kasse", "aktiv");
        }
        if (ModuleAccess.hasAnimalModule()) {
            addEntry("DATEV-Export", "aktiv");
        }
        // ohne?
        if (extensionPanel.getComponentCount() == 0) {
            extensionPanel.add(new Label("keine"));
        }
    }

    /**
     * Adds one row as two labels, name then value, arranged by the panel's FormularLayout.
     */
    private void addEntry(String name, String value) {
        extensionPanel.add(new Label(name));
        extensionPanel.add(new Label(value));
    }

    // Lizenz wechseln: nach Bestaetigung Lizenz zuruecksetzen und Programm neu starten
    void changeLicense(ActionEvent evt) {
        // The confirmation text lists each edition's display text, one per line. Only after
        // confirmation does it inform the user, reset the license and restart; the reset comes
        // before the restart so the restarted program has to be unlocked again with a serial
        // number.
        if (MessageBox.confirm("Diese Funktion dient dazu, Ihre Programmversion zu \u00e4ndern.\nZur Auswahl stehen:\n"
                + ((List<?>) Edition.getEditionList()).stream().map(e -> ((ComboBoxUtil) e).text).collect(Collectors.joining("\n"))
                + "\nSie bent\u00f6igen eine g\u00fcltige Serien-Nr. f\u00fcr die gew\u00fcnschte Programmversion.\nDer bisher angelegte Datenbestand bleibt beim Wechsel erhalten.\n\nFortsetzen?")) {
            MessageBox.info("Das Programm wird jetzt neu gestartet.\nAnschlie\u00dfend muss das Programm mit einer Serien-Nr. f\u00fcr die gew\u00fcnschten Version freigeschaltet werden.\n\nWenn Sie Mitglied im Updateclub sind und Ihre Mitgliedschaft auf die neue Serien-Nr. \u00fcbertragen m\u00f6chten,\nwenden Sie sich bitte per E-Mail ( info@vendor.example ) oder \u00fcber das Kontaktformular auf www.vendor.example an uns.");
            AppActions.resetLicense();
            FileTools.restartProgram(null);
        }
    }

    /**
     * Copies the whole text currently in the log area to the system clipboard.
     */
    void copyLog(ActionEvent evt) {
        Strings.copyToClipboard(logArea.getText());
    }

    // Wartungs-Konsole: Zahl > 0 startet die Reparatur, sonst wird die Eingabe als Befehl ausgefuehrt
    void runConsoleCommand(ActionEvent evt) {
        String command = InputDialog.ask("Befehl eingeben", null, null, 0);
        // die Reparatur-Schritte (Zahl > 0) gehoeren nicht zu diesem Build: jede Eingabe wird als Befehl ausgefuehrt
        Main.getCachedDatabase().executeStatement(command, true);
        // Refreshes the log tab after the statement has run.
        loadLog();
    }

    /**
     * Delegates entirely to AppConfig; the dialog's contents are not changed afterwards.
     */
    void startNetworkSetup(ActionEvent evt) {
        AppConfig.startNetworkSetup();
    }
}
