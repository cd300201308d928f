package app.planning.model;

import Control.Main;
import Control.database.QueryResult;

import java.math.BigDecimal;

/** Entfernung zwischen zwei Objekten (Tabelle R_HM_STRECKEN; Objekt-ID 0 = eigener Standort), in beiden Richtungen gültig. */
public final class Distance {

    public int recordId;
    public int objectId1;
    public int objectId2;
    public BigDecimal km;
    /** Fahrzeit in Minuten */
    public int minutes;

    /** Die erfasste Entfernung zwischen den Objekten oder null. */
    public static Distance find(int fromId, int toId) {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT * FROM R_HM_STRECKEN WHERE COALESCE(ID_OBJEKT1, 0)=" + fromId + " AND COALESCE(ID_OBJEKT2, 0)=" + toId
                + " OR COALESCE(ID_OBJEKT1, 0)=" + toId + " AND COALESCE(ID_OBJEKT2, 0)=" + fromId);
        if (!db.next2()) return null;
        Distance d = new Distance();
        d.recordId = db.getIntValue("ID");
        d.objectId1 = db.getIntValue("ID_OBJEKT1");
        d.objectId2 = db.getIntValue("ID_OBJEKT2");
        d.km = db.getBigDecimal("KM");
        d.minutes = db.getIntValue("MINUTEN");
        return d;
    }
}
