/*
 * Resolves every directory and database location the program uses from the working directory, the
 * user's home folder and start-up ini values, and builds the JDBC connection URL from them. All
 * state lives in static fields that init fills once; most path getters go through ensureDirPath,
 * which runs init on first use and creates a missing folder before returning its absolute path
 * with a trailing separator. configure can later override host, file name, folder and credentials,
 * and Main.isServerMode then decides whether the URL uses the configured folder or the local data
 * folders. init reads its overrides through AppStartup.getIniValue, so Main loads the ini files
 * before calling it.
 */
package Control;

import Tools.dialogs.MessageBox;
import Tools.files.FileTools;

import app.actions.AppActions;

import java.io.File;

/**
 * Zentrale Konfiguration von Pfaden und Einstellungen
 */
public final class AppConfig
{
    // Verzeichnisse
    private static File appDir; // moduleDir
    /**
     * Data folder inside the program folder; it holds the shipped database that init copies, and
     * it is the database location whenever no user copy is in use.
     */
    private static File dataDir;
    private static File homeDir;
    /**
     * Root for per-user folders such as temp, print, pdf, export, templates and the error log; it
     * is the program folder unless embedded, in which case it is a folder under the home directory
     * or the ini userdir value.
     */
    private static File baseDir;
    private static File dbDir; // Datenbankverzeichnis im Benutzerverzeichnis
    private static File tempDir;
    private static File helpDir;
    private static File printDir;
    private static File pdfDir;
    private static File datevDir;
    /**
     * Templates shipped in the program folder; init copies them into templateDir on embedded
     * starts.
     */
    private static File templateSourceDir;
    private static File templateDir;

    /**
     * Default credentials; configure replaces each one only when it is given a non-null value.
     */
    private static String dbUser = "SYSDBA";
    private static String dbPassword = "masterkey";

    /**
     * Set by configure when the host name contains a fixed domain fragment; read through
     * isVendorHost.
     */
    private static boolean vendorHost = false;

    /**
     * Start of every URL from getConnectionUrl; the host and a colon follow it.
     */
    private static String jdbcPrefix = "jdbc:firebirdsql:";

    /**
     * Host part of the URL; useEmbeddedDb sets it to embedded, and configure sets it to a server
     * name.
     */
    private static String dbHost = "localhost";

    private static String dbAlias = null;

    private static String dbOptions = null;

    // Erzeugte DB-Daten
    private static String dbFolder;
    /**
     * Database file name, taken from the product definition in init and replaced by configure when
     * one is given.
     */
    private static String dbFileName;
    /**
     * Guards init against running twice; ensureDirPath checks it so that the first path request
     * triggers init.
     */
    private static boolean initialized = false;


    /**
     * Query string appended to every URL from getConnectionUrl, selecting the connection encoding
     * and character set.
     */
    public static String getCharsetParams()
    {
        return "?encoding=NONE&charSet=ISO-8859-15";
    }


    /**
     * Opens the setup executable in the program folder without checking that it exists;
     * setupNetworkVersion is the variant that checks for it, asks first and passes the user
     * folder.
     */
    public static void startNetworkSetup()
    {
        // Netzwerk-Einrichtungs-Assistent im Programmordner
        system.tools.TRun.openFile(new File(getUserDirPath() + "nwSetup.exe").toPath());
    }


    /**
     * Sucht die Vorlage 'name' im Verzeichnis 'bereich'
     *
     * @param bereich String
     * @param name    String
     * @return {@link File}
     */
    public static File findPrintTemplate(String bereich, String name)
    {
        // getTemplatesPath creates the area folder if it is missing, so only the file itself can
        // be absent here.
        File test = new File(getTemplatesPath(bereich) + name);

        // Anything that is not a regular file, including a folder of that name, yields null after
        // a message on standard error, so callers must handle null.
        if (!test.isFile())
        {
            System.err.println("Druckvorlage nicht gefunden: " + test.getAbsolutePath());

            return null;
        }

        return test;
    }


    public static File getHelpFile(String datei)
    {
        // ensureDirPath creates the help folder if it is missing; the file itself is not checked.
        return new File(AppConfig.ensureDirPath(helpDir) + datei);
    }


    public static File getHelpDir()
    {
        // Returns the raw field, which is null until init has run, because this getter does not go
        // through ensureDirPath.
        return helpDir;
    }


    /**
     * Liefert Absoluten Pfad für Eine Template-Datei Bereich ist das
     * Unterverzeichnis "buchhaltung", "rechnungswesen", "faktura"
     *
     * @param bereich String
     * @return String
     */
    public static String getTemplatesPath(String bereich)
    {
        // A null area resolves to the template root; for example "Faktura" gives templateDir plus
        // Faktura with a trailing separator, and the folder is created on the spot.
        if (bereich == null)
        {
            bereich = "";
        }

        File file = new File(ensureDirPath(templateDir) + bereich);

        return ensureDirPath(file);
    }


    public static String getTempDirPath()
    {
        return ensureDirPath(tempDir);
    }


    /**
     * Liefert Absoluten Pfad für Eine Datei im Temp-Verzeichnis der Session
     *
     * @param datei String
     * @return String
     */
    public static String getTempPath(String datei)
    {
        // The name is treated as a folder: ensureDirPath creates it under the temp directory if
        // missing and returns it with a trailing separator, so getTempPath("print") yields
        // temp/print/.
        final File file = new File(ensureDirPath(tempDir) + datei);

        return ensureDirPath(file);
    }


    /**
     * Liefert Absoluten Pfad für Eine Datei im Druck-Verzeichnis
     *
     * @param datei String
     * @return String
     */
    public static String getPrintPath(String datei)
    {
        // As in getTempPath, the argument becomes a created subfolder of printDir rather than a
        // file.
        final File file = new File(ensureDirPath(printDir) + datei);

        return ensureDirPath(file);
    }


    /**
     * PDF Benutzerverzeichnis Pfad
     *
     * @return String
     */
    public static String getPdfDirPath()
    {
        // pdfDir may come from the ini value pdf; the first ensureDirPath creates it, and the
        // second only adds the separator again.
        File file = new File(ensureDirPath(pdfDir));

        return ensureDirPath(file);
    }


    public static String getDatevExportPath()
    {
        // Same pattern for the export folder, which lies under baseDir unless its ini key names
        // another path.
        File file = new File(ensureDirPath(datevDir));

        return ensureDirPath(file);
    }


    /**
     * Temporäres Druck-Verzeichnis der Session
     *
     * @return String
     */
    public static String getTempPrintPath()
    {
        return getTempPath("print");
    }


    /**
     * Temporäres Verzeichnis für abgelegte Bild-Dateien
     *
     * @return String
     */
    public static String getPictureDirPath()
    {
        // The leading slash does no harm because java.io.File collapses the doubled separator, so
        // this creates and returns temp/print/Pictures/.
        return getTempPath("/print/Pictures");
    }


    /**
     * Druck Benutzerverzeichnis Pfad
     *
     * @return String
     */
    public static String getPrintDirPath()
    {
        return ensureDirPath(printDir);
    }


    /**
     * Liefert Pfad und Namen der Error-Log-Datei
     *
     * @return {@link File}
     */
    public static File getErrorLogFile()
    {
        // The error log sits directly in baseDir; the file is not created here.
        return new File(ensureDirPath(baseDir) + "error.log");
    }


    private static String getDbBasePath()
    {
        // In server mode the configured folder is returned as it is, without a check or creation,
        // and it is null if configure never received a folder.
        if (Main.isServerMode())
        {
            return dbFolder;
        }
        else
        {
            // dbExists creates dbDir as a side effect through getDbFile; the user copy is used
            // only when embedded, and otherwise the program data folder is the database location.
            if (dbExists() && Main.isEmbedded())
            {
                return ensureDirPath(dbDir);
            }

            return ensureDirPath(dataDir);
        }
    }


    public static String getDbFilePath()
    {
        // Plain concatenation works because the local branches of getDbBasePath end with a
        // separator; a server folder given together with a file name is used exactly as
        // configured.
        return getDbBasePath() + dbFileName;
    }


    /**
     * Liefert Absoluten Pfad des Programm-Verzeichnisses
     *
     * @return String
     */
    public static String getUserDirPath()
    {
        // After init appDir is always set; the fallback below only serves calls made before init
        // and does not create the folder.
        if (appDir != null)
        {
            return ensureDirPath(appDir);
        }

        File file = new File(System.getProperty("user.dir"));

        return file.getAbsolutePath() + File.separator;
    }


    public static String getBaseDirPath()
    {
        return ensureDirPath(baseDir);
    }


    /**
     * Liefert Pfad des DB-Verzeichnisses
     *
     * @return {@link File}
     */
    public static File getDbFolder()
    {
        // Creates baseDir/DB if it is missing and returns it as a File.
        File file = new File(ensureDirPath(baseDir) + "DB");

        return new File(ensureDirPath(file));
    }


    /**
     * Prüft ein Verzeichnis auf Existenz und legt es bei Bedarf an
     *
     * @param dirFile {@link File}
     * @return String
     */
    private static String ensureDirPath(final File dirFile)
    {
        // Lazy init: any getter called before init triggers it, and because init sets initialized
        // first, its own calls to this method do not recurse.
        if (!initialized)
        {
            init();
        }

        // A null folder means init did not set that field; the program shows an error box and
        // exits with status 0 instead of going on with a missing path.
        if (dirFile == null)
        {
            System.err.println("Directory nicht initialisiert");

            try
            {
                throw new Exception("Dir Init Exc");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

                MessageBox.show("ERROR");

                System.exit(0);
            }
        }

        // A failure to create the folder is only logged; the path is still returned, so later file
        // access on it fails.
        if (!dirFile.isDirectory())
        {
            System.out.println("Directory wird angelegt: " + dirFile.getAbsolutePath());

            if (!dirFile.mkdirs())
            {
                System.err.println("Directory konnte nicht angelegt werden.");
            }
        }

        // The trailing separator lets callers append a name directly, for example baseDir plus
        // error.log.
        return dirFile.getAbsolutePath() + File.separator;
    }


    /**
     * Datenbank-Datei im Daten-Verzeichnis des Benutzers
     *
     * @return {@link File}
     */
    private static File getDbFile()
    {
        // dbDir is created if it is missing, even when the file itself is absent.
        return new File(AppConfig.ensureDirPath(dbDir) + dbFileName);
    }


    /**
     * Initialisiert Konfigurationsdaten
     */
    public static void init()
    {
        // Repeated calls return at once.
        if (initialized)
        {
            return; // Nicht mehrfach initialisieren
        }

        // Set before any path work, because every ensureDirPath call below would otherwise
        // re-enter init.
        initialized = true;
        // appDir is set first because getUserDirPath on the next lines depends on it.
        appDir = new File(System.getProperty("user.dir") + File.separator);

        // normale db befindet sich im module verzeichnis
        dataDir = new File(getUserDirPath() + "data");
        helpDir = new File(getUserDirPath() + "help");

        homeDir = new File(System.getProperty("user.home"));

        // Verzeichnisse für Standalone
        if (Main.isEmbedded())
        {
            // Embedded installs keep user data outside the program folder: under the ini userdir
            // value, or else under a fixed company folder plus the product short name in the home
            // directory.
            final String glbUserdir = AppStartup.getIniValue("userdir");

            if (glbUserdir != null)
            {
                // A colon is taken as a drive letter, so "D:\Daten" is used as it stands while
                // "Firma" becomes home/Firma.
                if (glbUserdir.contains(":")) // absoluter Pfad mit Laufwerksangabe
                {
                    baseDir = new File(glbUserdir);
                }
                else
                {
                    baseDir = new File(ensureDirPath(homeDir) + "/" + glbUserdir);
                }
            }
            else
            {
                baseDir = new File(
                        ensureDirPath(homeDir) + "/ExampleSoft/" + Main.getProductInfo().getShortName());
            }

            dbDir = new File(ensureDirPath(baseDir) + "/data");
        }
        else
        {
            // Otherwise user data and the database stay in the program folder.
            baseDir = appDir;
            dbDir = dataDir;
        }

        // Each of the following folders lies under baseDir unless its ini key (print, pdf, datev,
        // templates) names another path; an ini path is used literally and created on first use.
        tempDir = new File(AppConfig.ensureDirPath(baseDir) + "/temp");

        final String glbPrint = AppStartup.getIniValue("print");

        if (glbPrint == null)
        {
            printDir = new File(AppConfig.ensureDirPath(baseDir) + "/print");
        }
        else
        {
            printDir = new File(glbPrint);
        }

        final String glbPdf = AppStartup.getIniValue("pdf");

        if (glbPdf == null)
        {
            pdfDir = new File(AppConfig.ensureDirPath(baseDir) + "/pdf");
        }
        else
        {
            pdfDir = new File(glbPdf);
        }

        final String glbDatev = AppStartup.getIniValue("datev");

        if (glbDatev == null)
        {
            datevDir = new File(AppConfig.ensureDirPath(baseDir) + "/DATEV-Export");
        }
        else
        {
            datevDir = new File(glbDatev);
        }

        // ensureDirPath here also creates the program data folder if it is missing.
        final File updateDir = new File(AppConfig.ensureDirPath(dataDir) + "/update");

        // The file name must be set before dbExists below, which builds the path from it.
        dbFileName = Main.getProductInfo().getDbFile();
        templateSourceDir = new File(getUserDirPath() + "templates");

        final String templateSetting = AppStartup.getIniValue("templates");

        if (templateSetting == null)
        {
            templateDir = new File(ensureDirPath(baseDir) + "templates");
        }
        else
        {
            templateDir = new File(templateSetting);
        }

        boolean copied;

        // On a first start with no user database, the shipped copy in the program data folder is
        // copied to dbDir; a failed copy is only logged, and getDbBasePath then keeps using the
        // program data folder.
        if (!dbExists())
        {
            AppStartup.drawSplashProgress(0, 0, "Datenbank wird eingerichtet...", null);
            System.err.println("DB im User-Dir existiert nicht, Kopie wird erstellt...");

            copied = FileTools.copyFile(new File(getUserDirPath() + "data/" + dbFileName),
                                        getDbFile(), false);

            if (copied)
            {
                System.err.println("Kopie wurde erstellt");
            }
            else
            {
                System.err.println("Kopie konnte nicht erstellt werden");
            }
        }

        // Druckvorlagen einrichten
        if (Main.isEmbedded())
        {
            // On each embedded start the shipped templates are copied into the user template
            // folder, with one file name passed in the exclusion array.
            AppStartup.drawSplashProgress(0, 0, "Druckvorlagen werden eingerichtet...", null);

            // Druckvorlagen kopieren
            FileTools.copyFolder(templateSourceDir, templateDir, false, new String[]{"Rechnung bl.odt"});

            // Vorlage "Rechnung bl.odt" aus dem Faktura-Verzeichnis entfernen
            final File asset = new File(getTemplatesPath("Faktura") + "/Rechnung bl.odt");

            // If that file exists in the Faktura area it is deleted; the return value of delete is
            // ignored.
            if (asset.isFile())
            {
                asset.delete();
            }
        }
    }


    public static void setupNetworkVersion()
    {
        // Unlike startNetworkSetup, this checks for the executable, asks for confirmation and
        // hands the user folder to it.
        final File test = new File(getUserDirPath() + "nwSetup.exe");

        if (test.isFile())
        {
            boolean ja = AppActions.confirm("Netzwerk-Version",
                                                                "Wollen Sie die Netzwerk-Version jetzt einrichten oder anpassen?");

            if (!ja)
            {
                return;
            }

            String userDir = ensureDirPath(baseDir);

            // ensureDirPath always ends with File.separator; the trailing backslash is cut so the
            // argument ends in the folder name, for example C:\Users\x\App\ becomes
            // C:\Users\x\App.
            if (userDir.endsWith("\\"))
            {
                userDir = userDir.substring(0, userDir.length() - 1);
            }

            final Process process = FileTools.runCommand(test.getAbsolutePath(), userDir, true, true,
                                                         true);

            // A started process ends this program with status 0; a null process falls through to
            // the error message.
            if (process != null)
            {
                System.exit(0);
            }

            AppActions.showMessage((String) null, "Das Hilfs-Programm zur Netzwerkeinrichtung konnte nicht gestartet werden.");
        }
        else
        {
            AppActions.showMessage((String) null, "Das Netzwerk-Einrichtungsprogramm wurde nicht gefunden.");
        }
    }


    private static boolean dbExists()
    {
        // Checks the user copy in dbDir, not the program data folder, and creates dbDir as a side
        // effect.
        File test = getDbFile();

        return test.isFile();
    }


    /**
     * Liefert die Verbindungsangaben für die Gewählte Datenbank
     *
     * @return String
     */
    public static String getConnectionUrl()
    {
        // Server mode joins prefix, host, a colon, the configured folder, the file name and the
        // charset query; for example host srv, folder C:\Firma\data\ and file x.fdb give
        // jdbc:firebirdsql:srv:C:\Firma\data\x.fdb followed by getCharsetParams().
        if (Main.isServerMode())
        {
            StringBuilder url = new StringBuilder();

            url.append(jdbcPrefix);
            url.append(dbHost);
            url.append(":" + dbFolder);
            url.append(dbFileName);
            url.append(getCharsetParams());
            return url.toString();
        }
        else
        {
            // Local mode uses the same shape with getDbBasePath; after useEmbeddedDb the host is
            // embedded, which gives jdbc:firebirdsql:embedded: followed by the local folder and
            // file name.
            StringBuilder url = new StringBuilder();

            url.append(jdbcPrefix);
            url.append(dbHost + ":");
            url.append(getDbBasePath() + dbFileName);
            url.append(getCharsetParams());
            return url.toString();
        }
    }


    public static String buildDbUrl(String dbName)
    {
        StringBuilder builder = new StringBuilder();

        // Unlike getConnectionUrl, this ignores jdbcPrefix, dbHost, server mode and the charset
        // query, and always resolves dbName in the program data folder; only the host part depends
        // on isEmbedded.
        builder.append("jdbc:firebirdsql:");

        File databaseFile;

        if (Main.isEmbedded())
        {
            builder.append("embedded:");
            databaseFile = new File(ensureDirPath(dataDir) + File.separator + dbName);
        }
        else // Connection via JDCBC
        {
            builder.append("localhost:");
            databaseFile = new File(ensureDirPath(dataDir) + File.separator + dbName);
        }
        builder.append(databaseFile.getAbsolutePath());
        return builder.toString();
    }


    /**
     * Switches getConnectionUrl to the embedded host name; Main calls it only when embedded and
     * not in server mode.
     */
    public static void useEmbeddedDb()
    {
        jdbcPrefix = "jdbc:firebirdsql:";
        dbHost = "embedded";
    }


    /**
     * @param host                String
     * @param alias               String
     * @param options             String
     * @param folder             String
     * @param fileName            String
     * @param user                String
     * @param password            String
     */
    public static void configure(String host,
                                 String alias,
                                 String options,
                                 String folder,
                                 String fileName,
                                 String user,
                                 String password)
    {
        // A non-null host switches the whole program to server mode and sets vendorHost when the
        // lower-cased name contains the fixed domain fragment; a null host leaves both unchanged.
        if (host != null)
        {
            dbHost = host;
            Main.setServerMode(true);

            if (host.toLowerCase().contains("examplesoft.example"))
            {
                vendorHost = true;
            }
        }

        // Alias and options are stored even when null, which overwrites earlier values.
        dbAlias = alias;
        dbOptions = options;

        if (fileName != null)
        {
            dbFileName = fileName;
        }

        if (user != null)
        {
            dbUser = user;
        }

        if (password != null)
        {
            dbPassword = password;
        }

        // Without a file name the folder is treated as an install root and \data\ is appended, so
        // C:\Firma becomes C:\Firma\data\; with a file name the folder is used unchanged.
        if (folder != null)
        {
            if (fileName == null)
            {
                folder += "\\data\\";
            }

            dbFolder = folder;
        }
    }


    /**
     * Info-Modus (start.ini: info=true): Anzeige ohne Tipp-Suche
     */
    public static boolean isInfoMode()
    {
        // Null, a missing key or any value other than true in any letter case gives false.
        return "true".equalsIgnoreCase(AppStartup.getIniValue("info"));
    }


    public static boolean isVendorHost()
    {
        return vendorHost;
    }


    public static String getDbUser()
    {
        return dbUser;
    }


    public static String getDbPassword()
    {
        return dbPassword;
    }


    /**
     * Löscht das Temp-Verzeichnis der Session
     */
    public static void clearTempDir()
    {
        // Main calls this only after AppConfig.init, which sets tempDir.
        FileTools.deleteDirectory(tempDir, true);
    }


    public static String getDbHost()
    {
        return dbHost;
    }


    /**
     * Liefert Referenz auf Datei auf dem Desktop
     *
     * @param datei String
     * @return {@link File}
     */
    public static File getDesktopFile(String datei)
    {
        // Built from the home directory with a fixed Desktop subfolder; nothing is checked or
        // created, and a null name returns the Desktop folder itself.
        String path = System.getProperty("user.home") + "/Desktop";

        if (datei != null)
        {
            path += "/" + datei;
        }

        return new File(path);
    }
}
