package system.db;

/** Ergebnis eines über {@link Conn#exec} ausgeführten Befehls. */
public final class ConStatus {

    private final int updateCount;
    private final String error;

    public ConStatus(int updateCount, String error) {
        this.updateCount = updateCount;
        this.error = error;
    }

    /** <code>true</code>, wenn der Befehl fehlerfrei ausgeführt wurde */
    public boolean isOk() {
        return error == null;
    }

    /** <code>true</code>, wenn der Befehl mindestens eine Zeile geändert hat */
    public boolean isUpdated() {
        return isOk() && updateCount > 0;
    }

    /** Anzahl der geänderten Zeilen; -1 bei Fehler */
    public int getUpdateCount() {
        return updateCount;
    }
}
