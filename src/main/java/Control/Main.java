/*
 * Starts the application: the constructor runs the start-up steps in a fixed order, connects to
 * the database and then hands UI start-up to the Swing event thread. Static fields keep the main
 * connection, a lazily made duplicate, the session id and the server-mode flag, which other
 * classes read through the static getters; shutdown closes the connections and ends the process.
 * AppConfig and AppStartup do the path, ini and splash work for it.
 */
package Control;

import Tools.files.ParameterSetter;

import app.invoice.ShippingUtils;
import app.modules.ModuleDefinition;
import app.ui.WaitCursor;

import Control.database.DbType;
import Control.database.QueryResult;

import app.user.session.SessionService;

import i.settings.GlobalInitializer;

import Tools.Classic.ClassicTools;

import startup.DiagnosticsFrame;

import javax.swing.SwingUtilities;

import org.pushingpixels.substance.api.SubstanceCortex;
import org.pushingpixels.substance.flamingo.SubstanceFlamingoPlugin;
import org.pushingpixels.substance.swingx.SubstanceSwingxPlugin;

import system.db.Dbcp;
import system.global.Global;
import system.status.Status;

/**
 * Main Starter
 */
public class Main
{
    /**
     * Public and true by default; it decides whether temp cleanup, the error log, the user data
     * folders and the embedded database host are used.
     */
    public static boolean embedded = true;

    private static final ModuleDefinition productInfo = ModuleDefinition.INVOICE;

    /**
     * Connections
     */
    private static QueryResult database;

    /**
     * Cached Connections
     */
    private static QueryResult cachedDatabase;

    private static int sessionId;

    /**
     * Switched on by AppConfig.configure when a host is given; it decides which URL form AppConfig
     * builds.
     */
    private static boolean serverMode = false;

    private static final ShippingUtils taskRunner = productInfo.getSettings();


    // ---------------------- Konstruktor -------------------------------------------------------------

    public Main()
    {
        Global.init(new GlobalInitializer());

        if (!embedded)
        {
            Edition.setVersion(0);
        }

        // Ini files load before AppConfig.init because init reads its folder overrides from them.
        AppStartup.loadIniFiles();
        AppStartup.configureSystemProperties();

        AppConfig.init();
        AppStartup.loadNetworkConfig();

        if (embedded)
        {
            AppConfig.clearTempDir();
        }

        if (embedded)
        {
            AppStartup.createErrorLog();
        }

        // Checked only after the network configuration step; when serverMode is set, the host from
        // configure is kept instead of the embedded one.
        if (embedded && !serverMode)
        {
            AppConfig.useEmbeddedDb();
        }

        AppStartup.restoreBackup();

        AppStartup.drawSplashProgress(0, 0, "Datenbank-Verbindung aufbauen...", null);

        // URL and file path are read only now, after the embedded switch and network setup,
        // because both change what AppConfig returns.
        database = new QueryResult(DbType.FIREBIRD);
        database.setDatabaseFile(AppConfig.getDbFilePath());
        database.setUrl(AppConfig.getConnectionUrl());
        database.setCredentials(AppConfig.getDbUser(), AppConfig.getDbPassword());

        Status status = new Status();

        // On failure a diagnostics window shows the collected status and the constructor returns,
        // so no session is opened and the UI start task is never queued.
        if (!database.connect(status))
        {
            DiagnosticsFrame diag = new DiagnosticsFrame(status);

            diag.setVisible(true);

            return; // Fehlerhaftes Laden abbrechen
        }

        ParameterSetter.setParameters();

        sessionId = SessionService.openSession(database);
        ClassicTools.init();


        // The UI part runs on the event dispatch thread once all blocking start-up work is done.
        SwingUtilities.invokeLater(new StartupTask(this));
    }


    /**
     * Startet das Programm
     *
     * @param args {@link String}[]
     */
    public static void main(String[] args)
    {
        // Component plugins are registered before any skin is set, which happens later in
        // StartupTask.
        SubstanceCortex.GlobalScope.registerComponentPlugin(new SubstanceSwingxPlugin());
        SubstanceCortex.GlobalScope.registerComponentPlugin(new SubstanceFlamingoPlugin());

        new Main();
    }


    public static void shutdown()
    {
        AppStartup.closeErrorLog();

        if (database != null)
        {
            database.close();
        }

        if (cachedDatabase != null)
        {
            cachedDatabase.close();
        }

        // Closes both known connections first, then whatever QueryResult and the pool still track,
        // before exiting with status 0.
        QueryResult.closeAll();
        Dbcp.closeAll();

        System.exit(0);
    }


    public static String getUserDir()
    {
        return AppConfig.getUserDirPath();
    }


    public static QueryResult getDatabase()
    {
        return database;
    }


    public static QueryResult getCachedDatabase()
    {
        // Created on first request as a duplicate of the main connection and kept for later calls;
        // shutdown closes it.
        if (cachedDatabase == null)
        {
            cachedDatabase = database.duplicate();
        }

        return cachedDatabase;
    }


    public static int getSessionId()
    {
        return sessionId;
    }


    public static WaitCursor getAppContext()
    {
        return WaitCursor.getInstance();
    }


    public static ShippingUtils getTaskRunner()
    {
        return taskRunner;
    }


    public static ModuleDefinition getProductInfo()
    {
        return productInfo;
    }


    public static boolean isEmbedded()
    {
        return embedded;
    }


    public static boolean isServerMode()
    {
        return serverMode;
    }


    public static void setServerMode(boolean flag)
    {
        serverMode = flag;
    }
}
