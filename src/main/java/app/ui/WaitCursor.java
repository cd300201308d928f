/*
 * Holds the application's single main frame. A JDesktopPane receives every module window that
 * Launcher.open creates, through addModule. The constructor builds four menus from the product
 * definition, the ModuleDefinition list and the edition. getInstance creates the object lazily.
 * start shows the frame and opens the start page or the product module. setBusy switches the wait
 * cursor on the main frame or on a component's window. Closing the window and the exit item both
 * run the automatic backup first and then Main.shutdown.
 */
package app.ui;

import Control.Main;

import app.article.ArticleEditor;
import app.invoice.InvoiceSettings;
import app.modules.ModuleDefinition;
import app.shop.OffersPage;
import app.ui.backup.BackupSettingsPanel;
import app.ui.input.VehicleFrame;
import app.ui.settings.GlobalSettingsPanel;

import Tools.dialogs.ActionRunner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ui.statistics.StatisticsFrame;

/**
 * Anwendungs-Kontext und Hauptfenster: Desktop für die Modul-Fenster, Modul-Menü und Warte-Cursor.
 */
public final class WaitCursor
{
    /**
     * Set by the first getInstance call; every later call returns this same object.
     */
    private static WaitCursor instance = null;

    private final JFrame frame = new JFrame();

    /**
     * Parent of all module windows that addModule adds; it fills the center of the frame.
     */
    private final JDesktopPane desktop = new JDesktopPane();

    /**
     * Kept as a field because addModuleItem and the invoice-only block both append to it while the
     * constructor runs.
     */
    private final JMenu moduleMenu = new JMenu("Module");

    /**
     * Reads the product info and the task runner from Main, so Main must provide both before the
     * first getInstance.
     */
    private WaitCursor()
    {
        ModuleDefinition product = Main.getProductInfo();
        frame.setTitle(product.getName() + " " + product.getVersion());
        ImageIcon icon = Main.getTaskRunner().getIcon();

        if (icon != null)
        {
            frame.setIconImage(icon.getImage());
        }

        // The frame never closes by itself. The listener takes over so the backup runs before
        // Main.shutdown, the same order the exit item uses.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                BackupSettingsPanel.runAutoBackupIfDue(); // automatisches Backup beim Beenden
                Main.shutdown();
            }
        });

        JMenu programMenu = new JMenu("Programm");
        JMenuItem exitItem = new JMenuItem("Programm beenden");
        exitItem.addActionListener(e -> { BackupSettingsPanel.runAutoBackupIfDue(); Main.shutdown(); });
        programMenu.add(exitItem);

        // Only definitions that are visible and have a module class get an item. addModuleItem
        // still adds inaccessible ones, but disabled.
        for (ModuleDefinition definition : ModuleDefinition.getAll())
        {
            if (definition.isVisible() && definition.moduleClass != null)
            {
                addModuleItem(definition);
            }
        }

        // Compares by identity: the catalogue, label, ledger and ebay items appear only when the
        // current product is the INVOICE constant itself and is accessible.
        if (product == ModuleDefinition.INVOICE && product.isAccessible())
        {   // Artikel-/Leistungskatalog der Faktura
            JMenuItem articlesItem = new JMenuItem("Artikel / Leistungen");
            articlesItem.addActionListener(e -> Launcher.open(ArticleEditor.class, true));
            moduleMenu.add(articlesItem);
            JMenuItem labelsItem = new JMenuItem("Etiketten");   // Artikel- und Adress-Etiketten
            labelsItem.addActionListener(e -> Launcher.open(app.label.ui.LabelOptionsPanel.class, true));
            moduleMenu.add(labelsItem);
            JMenuItem ledgerItem = new JMenuItem("Buchhaltung");   // Zusatzmodul 11 (Demo: 50 Buchungen)
            ledgerItem.addActionListener(e -> Launcher.open(app.accounting.ui.LedgerView.class, true));
            moduleMenu.add(ledgerItem);
            // Zusatzmodul ebay-Schnittstelle: das Modul-Fenster prüft die Modul-Lizenz selbst
            JMenuItem ebayItem = new JMenuItem("ebay-Modul");
            ebayItem.addActionListener(e -> Launcher.open(newmod.ebay.sales.EbayModuleWindow.class, true));
            moduleMenu.add(ebayItem);
            // Inside the invoice block, the vehicle item also needs hasInvoicing.
            if (InvoiceSettings.hasInvoicing())
            {   // Fahrzeugverwaltung der Fahrzeug-Editionen
                JMenuItem vehiclesItem = new JMenuItem("Fahrzeuge");
                vehiclesItem.addActionListener(e -> Launcher.open(VehicleFrame.class, true));
                moduleMenu.add(vehiclesItem);
            }
            // The object and tour items appear only for edition versions 4, 5, 6 and 9.
            if (java.util.List.of(4, 5, 6, 9).contains(Control.Edition.getVersion()))
            {   // Objekte und Touren der Hausmeister-, Handwerker-, Gebäudereinigungs- und Gartenbau-Edition
                JMenuItem objectsItem = new JMenuItem("Objektverwaltung");
                objectsItem.addActionListener(e -> Launcher.open(app.planning.ui.ObjectPlanner.class, true));
                moduleMenu.add(objectsItem);
                JMenuItem toursItem = new JMenuItem("Touren");
                toursItem.addActionListener(e -> Launcher.open(app.planning.ui.TourInternalFrame.class, true));
                moduleMenu.add(toursItem);
            }
        }

        JMenu adminMenu = new JMenu("Verwaltung");
        JMenuItem ownDataItem = new JMenuItem("Stammdaten");
        ownDataItem.addActionListener(e -> Launcher.open(ui.company.CompanyDataFrame.class, true));
        adminMenu.add(ownDataItem);

        JMenu extrasMenu = new JMenu("Extras");
        JMenuItem offersItem = new JMenuItem("Zusatzmodule & Schulungen");
        offersItem.addActionListener(e -> Launcher.open(OffersPage.class, true));
        extrasMenu.add(offersItem);
        JMenuItem updatesItem = new JMenuItem("Updates");
        updatesItem.addActionListener(e -> Launcher.open(app.signup.BackupController.class, true));
        extrasMenu.add(updatesItem);
        // Einstellungen, Datensicherung und Programm-Informationen im Programm-Menü, Statistik unter Extras
        JMenuItem settingsItem = new JMenuItem("Globale Einstellungen");
        // Settings go through ActionRunner with a new panel on each click, not through Launcher,
        // so no instance is kept between clicks.
        settingsItem.addActionListener(e -> ActionRunner.run(new GlobalSettingsPanel()));
        JMenuItem backupItem = new JMenuItem("Datensicherung (Backup)");
        backupItem.addActionListener(e -> Launcher.open(BackupSettingsPanel.class, true));
        JMenuItem infoItem = new JMenuItem("Programm-Informationen");
        // Each click creates a new InfoDialog.
        infoItem.addActionListener(e -> new InfoDialog());
        JMenuItem statisticsItem = new JMenuItem("Statistik");
        statisticsItem.addActionListener(e -> Launcher.open(StatisticsFrame.class, true));
        // Inserting at positions 0 to 2 places settings, backup and info above the exit item added
        // earlier, in that order.
        programMenu.insert(settingsItem, 0);
        programMenu.insert(backupItem, 1);
        programMenu.insert(infoItem, 2);
        extrasMenu.add(statisticsItem);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(programMenu);
        menuBar.add(moduleMenu);
        menuBar.add(adminMenu);
        menuBar.add(extrasMenu);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        // 1200 by 800 pixels; setLocationRelativeTo(null) centers the frame on the screen.
        frame.setSize(1200, 800);
        frame.setLocationRelativeTo(null);
    }

    private void addModuleItem(ModuleDefinition definition)
    {
        JMenuItem item = new JMenuItem(definition.title);
        // getResource resolves the icon path against this class. A null URL just leaves the item
        // without an icon.
        java.net.URL iconUrl = getClass().getResource(definition.icon);

        if (iconUrl != null)
        {
            item.setIcon(new ImageIcon(iconUrl));
        }

        // An inaccessible module keeps its item, but disabled, with the suffix " (nicht
        // verfügbar)" and no action listener.
        if (definition.isAccessible())
        {
            item.addActionListener(e -> Launcher.open(definition.moduleClass, true));
        }
        else
        {
            item.setText(definition.title + " (nicht verfügbar)");
            item.setEnabled(false);
        }

        moduleMenu.add(item);
    }

    /**
     * Creates the object lazily with no locking. Launcher.open reaches the desktop through this
     * method, so the first module opened also builds the frame if it does not exist yet.
     */
    public static WaitCursor getInstance()
    {
        if (instance == null)
        {
            instance = new WaitCursor();
        }

        return instance;
    }

    /**
     * Öffnet das Hauptfenster mit der Startseite (falls gesetzt) oder dem Modul des Programms
     */
    public static void start()
    {
        WaitCursor context = getInstance();
        // The frame is shown before any module window is opened on its desktop.
        context.frame.setVisible(true);

        ModuleDefinition product = Main.getProductInfo();

        // A start page takes precedence over the product module. Its title is overridden only if
        // the page was created and startPageTitle is set. Without a start page, the product module
        // opens only when it is accessible; otherwise the desktop stays empty.
        if (product.startPage != null)
        {
            ModulePanel page = Launcher.open(product.startPage, true);

            if (page != null && product.startPageTitle != null)
            {
                page.setTitle(product.startPageTitle);
            }
        }
        else if (product.moduleClass != null && product.isAccessible())
        {
            Launcher.open(product.moduleClass, true);
        }
    }

    void addModule(ModulePanel module)
    {
        // Package-private; Launcher.open calls it once for each newly created module.
        desktop.add(module);
    }

    public static JFrame getMainFrame()
    {
        return getInstance().frame;
    }

    /**
     * Warte-Cursor für das Hauptfenster
     */
    public static void setBusy(boolean busy)
    {
        setBusy(getMainFrame(), busy);
    }

    /**
     * Warte-Cursor für das Fenster einer Komponente
     */
    public static void setBusy(Component component, boolean busy)
    {
        // Chooses the window: the main frame for a null component, the component itself when it is
        // a Window, otherwise its window ancestor.
        Window window = component == null ? getMainFrame()
                : component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        // A component that has no window ancestor yet gets the cursor set on itself.
        Component target = window != null ? window : component;

        if (target != null)
        {
            target.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        }
    }
}
