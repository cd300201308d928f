package Tools.image.db;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Bilder in den Bild-Tabellen der Datenbank (Spalten ID, ID_ITEM, NAME, DATEN), z.B. ARTIKEL_BILDER.
 * Die IDs kommen aus GEN_RECHNUNGSWESEN und sind daher über alle Tabellen eindeutig; {@link #load(int)}
 * findet die Tabelle eines zuvor aufgelisteten Bilds.
 */
public final class ImageStore {

    private static final Map<Integer, String> tables = new HashMap<>();

    private ImageStore() {
    }

    /** Die Bilder eines Datensatzes in Speicher-Reihenfolge. */
    public static Vector<ImageRecord> findImages(String table, int itemId) {
        QueryResult db = Main.getCachedDatabase();
        db.setSql("SELECT ID, ID_ITEM, NAME FROM " + table + " WHERE ID_ITEM=" + itemId + " ORDER BY ID");
        db.executeSql();
        Vector<ImageRecord> images = new Vector<>();
        while (db.next2()) {
            ImageRecord image = new ImageRecord();
            image.id = db.getIntValue("ID");
            image.itemId = db.getIntValue("ID_ITEM");
            image.name = db.getText("NAME");
            images.add(image);
            synchronized (tables) {
                tables.put(image.id, table);
            }
        }
        return images;
    }

    /** Das Bild mit der ID (aus {@link #findImages}), oder null. */
    public static Image load(int id) {
        String table;
        synchronized (tables) {
            table = tables.get(id);
        }
        if (table == null) {
            return null;
        }
        try (PreparedStatement st = Main.getDatabase().getConnection()
                .prepareStatement("SELECT DATEN FROM " + table + " WHERE ID=?")) {
            st.setInt(1, id);
            try (ResultSet rs = st.executeQuery()) {
                byte[] data = rs.next() ? rs.getBytes(1) : null;
                return data == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(data));
            }
        } catch (Exception e) {
            System.err.println("Bild " + id + " nicht lesbar: " + e);
            return null;
        }
    }

    /** Speichert die Bilddatei zum Datensatz; liefert die neue ID oder -1. */
    public static int save(String table, int itemId, File file) {
        try {
            return save(table, itemId, file.getName(), Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            System.err.println("Bild " + file + " nicht gespeichert: " + e);
            return -1;
        }
    }

    /** Lädt das Bild von der Adresse und speichert es unter dem Namen zum Datensatz; liefert die neue ID oder -1. */
    public static int saveImage(URL url, String table, int itemId, String name) {
        try (InputStream in = url.openStream()) {
            return save(table, itemId, name, in.readAllBytes());
        } catch (Exception e) {
            System.err.println("Bild " + url + " nicht gespeichert: " + e);
            return -1;
        }
    }

    private static int save(String table, int itemId, String name, byte[] data) {
        RecordWriter writer = new RecordWriter(0, table);
        writer.set("ID_ITEM", itemId);
        writer.set("NAME", name);
        int id = writer.save();
        if (id <= 0) {
            return -1;
        }
        try (PreparedStatement st = Main.getDatabase().getConnection()
                .prepareStatement("UPDATE " + table + " SET DATEN=? WHERE ID=?")) {
            st.setBytes(1, data);
            st.setInt(2, id);
            st.executeUpdate();
        } catch (Exception e) {
            System.err.println("Bild " + name + " nicht gespeichert: " + e);
            delete(table, id);
            return -1;
        }
        return id;
    }

    /** Löscht ein Bild. */
    public static void delete(String table, int id) {
        Main.getCachedDatabase().runStatement("DELETE FROM " + table + " WHERE ID=" + id);
    }
}
