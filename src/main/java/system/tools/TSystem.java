package system.tools;

/**
 * Systemnahe Hilfen.
 */
public final class TSystem {

    private TSystem() {
    }

    /** Wartet die angegebene Zeit in Millisekunden (Unterbrechung beendet das Warten). */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
