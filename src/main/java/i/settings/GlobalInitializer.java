/*
 * Provides application values for the Global base: the version and window icon come from the
 * product info of Main, the title is fixed, and debug mode is on whenever the app is not embedded.
 * It also defines the folders for logs, print output, temporary files and templates. Log, print
 * and temp paths sit under one fixed folder chain in the user's home, while templates sit under
 * the working directory.
 */
package i.settings;

import Control.Main;

import java.nio.file.Path;

import system.global.Global;

public final class GlobalInitializer extends Global {
    
    public final String getVersion() {
        return Main.getProductInfo().getVersion();
    }
    
    public final String getAppTitle() {
        return "Fieldsoft";
    }
    
    /**
     * Debug is on exactly when Main.isEmbedded() returns false.
     */
    public final boolean isDebug() {
        return !Main.isEmbedded();
    }

    @Override
    protected final String getWindowIconString() {
        return Main.getProductInfo().icon;
    }

    public final Path getLogFilePath() {
        return getUserHomePath().resolve("Fieldsoft").resolve("XAdmin").resolve("log.txt");
    }
    
    /**
     * Delegates to getTempPath, so userDir "u" yields the temp folder followed by print/u, and a
     * null userDir stops at print.
     */
    public final Path getPrintTempPath(String userDir) {
        Path tempPath = getTempPath("print");
        if (userDir != null) {
            tempPath = tempPath.resolve(userDir);
        }
        return tempPath;
    }

    public final Path getPrintDocPath(String userDir) {
        Path path = getUserHomePath().resolve("Fieldsoft").resolve("XAdmin").resolve("print");
        if (userDir != null) {
            path = path.resolve(userDir);
        }
        return path;
    }

    public final Path getTempPath(String userDir) {
        Path path = getUserHomePath().resolve("Fieldsoft").resolve("XAdmin").resolve("temp");
        if (userDir != null) {
            path = path.resolve(userDir);
        }
        return path;
    }
    
    public final Path getTemplatePath(String folder) {
        Path path = getWorkingDir().resolve("templates");
        if (folder != null) {
            path = path.resolve(folder);
        }
        return path;
    }

    public final Class getPropertyDbConf() {
        return null;
    }
}
