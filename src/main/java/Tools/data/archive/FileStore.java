package Tools.data.archive;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Eine im Datei-Archiv (FILE_ARCHIVE) gespeicherte Datei zu einem Datensatz, eingeordnet nach Kategorie
 * (z.B. "Artikel-HTML-Vorlage"); der Inhalt steht in FILE_DATA.
 */
public final class FileStore {

    public int id;
    public String fileName;
    /** Datensatz, zu dem die Datei gehört */
    public int articleId;
    /** Kategorie */
    public String title;
    public String description;
    /** Inhalt als Text (nur mit {@link #findFiles}(..., true) geladen) */
    public String content;

    /** Legt den Archiv-Eintrag (ohne Inhalt) an; danach ist {@link #id} gesetzt. */
    public int create() {
        RecordWriter writer = new RecordWriter(id, "FILE_ARCHIVE");
        writer.set("ID_ITEM", articleId);
        writer.set("KATEGORIE", title);
        writer.set("DATEINAME", fileName);
        writer.set("BESCHREIBUNG", description);
        return id = writer.save();
    }

    /** Die Dateien der Kategorie zum Datensatz, älteste zuerst; mit withContent samt Inhalt. */
    public static List<FileStore> findFiles(String category, int itemId, boolean withContent) {
        List<FileStore> files = new ArrayList<>();
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement(
                "SELECT ID, ID_ITEM, KATEGORIE, DATEINAME, BESCHREIBUNG" + (withContent ? ", FILE_DATA" : "")
                + " FROM FILE_ARCHIVE WHERE KATEGORIE=? AND ID_ITEM=? ORDER BY ID")) {
            st.setString(1, category);
            st.setInt(2, itemId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    FileStore file = new FileStore();
                    file.id = rs.getInt("ID");
                    file.articleId = rs.getInt("ID_ITEM");
                    file.title = rs.getString("KATEGORIE");
                    file.fileName = rs.getString("DATEINAME");
                    file.description = rs.getString("BESCHREIBUNG");
                    file.content = withContent ? rs.getString("FILE_DATA") : null;
                    files.add(file);
                }
            }
        } catch (Exception e) {
            System.err.println("Datei-Archiv nicht lesbar: " + e);
        }
        return files;
    }

    /** Entfernt alle Dateien der Kategorie zum Datensatz. */
    public static void removeAll(int itemId, String category) {
        Main.getCachedDatabase().runStatement("DELETE FROM FILE_ARCHIVE WHERE ID_ITEM=" + itemId
                + " AND KATEGORIE='" + QueryResult.escape(category) + "'");
    }

    /** wie {@link #removeAll} (eine geleerte Vorlage wird entfernt) */
    public static void showMessage(int itemId, String category) {
        removeAll(itemId, category);
    }
}
