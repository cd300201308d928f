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

    /** Speichert den Inhalt der Datei zum (angelegten) Eintrag; ohne Dateinamen gilt der der Datei. */
    public void storeFile(java.io.File file) {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            writeData(id, fileName == null ? file.getName() : fileName, in);
        } catch (Exception e) {
            System.err.println("Datei nicht archiviert: " + file + " " + e);
        }
    }

    /** Legt einen Eintrag der Kategorie zum Datensatz an und speichert den gelesenen Inhalt (size ist nur ein Hinweis). */
    public static int store(java.io.InputStream in, int size, String name, String category, int itemId, String description) throws Exception {
        FileStore file = new FileStore();
        file.fileName = name;
        file.title = category;
        file.articleId = itemId;
        file.description = description;
        writeData(file.create(), name, in);
        return file.id;
    }

    /** Schreibt die Datei des Eintrags <code>id</code> unter ihrem Namen in den Ordner; null, wenn es sie nicht gibt. */
    public static java.io.File store(java.io.File directory, int id) {
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement(
                "SELECT DATEINAME, FILE_DATA FROM FILE_ARCHIVE WHERE ID=?")) {
            st.setInt(1, id);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                String name = rs.getString(1);
                java.io.File target = new java.io.File(directory, name == null || name.isEmpty() ? "anhang_" + id : new java.io.File(name).getName());
                directory.mkdirs();
                byte[] data = rs.getBytes(2);
                java.nio.file.Files.write(target.toPath(), data == null ? new byte[0] : data);
                return target;
            }
        } catch (Exception e) {
            System.err.println("Datei nicht gespeichert: " + e);
            return null;
        }
    }

    private static void writeData(int id, String name, java.io.InputStream in) throws Exception {
        try (PreparedStatement st = Main.getDatabase().getConnection().prepareStatement(
                "UPDATE FILE_ARCHIVE SET FILE_DATA=?, DATEINAME=? WHERE ID=?")) {
            st.setBytes(1, in.readAllBytes());
            st.setString(2, name);
            st.setInt(3, id);
            st.execute();
        }
    }

    /** Entfernt alle Dateien der Kategorie zum Datensatz. */
    public static void removeAll(int itemId, String category) {
        Main.getCachedDatabase().runStatement("DELETE FROM FILE_ARCHIVE WHERE ID_ITEM=" + itemId
                + " AND KATEGORIE='" + QueryResult.escape(category) + "'");
    }

}
