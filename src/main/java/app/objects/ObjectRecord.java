package app.objects;

import Control.Main;
import Control.database.QueryResult;

import app.modules.DbRecord;

import java.util.ArrayList;

/** Objekt (z.B. Haus oder Anlage, Tabelle R_HM_OBJEKTE), dem Belegpositionen zugeordnet werden. */
public final class ObjectRecord extends DbRecord {

    public String name;
    /** Kontakt (Ansprechpartner) des Objekts. */
    public int contactId;

    /** Lädt das Objekt mit der ID oder liefert null. */
    public static ObjectRecord findById(int id) {
        if (id <= 0) return null;
        QueryResult r = Main.getCachedDatabase();
        r.runStatement("SELECT ID, NAME, ID_KONTAKT FROM R_HM_OBJEKTE WHERE ID=" + id);
        if (!r.next2()) return null;
        ObjectRecord o = new ObjectRecord();
        o.id = r.getIntValue("ID");
        o.name = r.getText("NAME");
        o.contactId = r.getIntValue("ID_KONTAKT");
        return o;
    }

    /** Die Objekte, denen Positionen des Belegs zugeordnet sind, nach Namen sortiert. */
    public static ArrayList listForDocument(int documentId) {
        ArrayList list = new ArrayList();
        QueryResult r = Main.getCachedDatabase();
        r.runStatement("SELECT ID, NAME, ID_KONTAKT FROM R_HM_OBJEKTE WHERE ID IN"
                + " (SELECT ID_OBJEKT FROM R_POSITIONEN WHERE ID_DOKUMENT=" + documentId + ") ORDER BY NAME");
        while (r.next2()) {
            ObjectRecord o = new ObjectRecord();
            o.id = r.getIntValue("ID");
            o.name = r.getText("NAME");
            o.contactId = r.getIntValue("ID_KONTAKT");
            list.add(o);
        }
        return list;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
