package Control.database;

/** Ergebnis eines INSERT-Befehls: erzeugter Schlüssel oder Fehlermeldung. */
public final class InsertResult {

    public int generatedKey = -1;
    private String errorMessage;

    public void setErrorMessage(String message) {
	errorMessage = message;
    }

    public String getErrorMessage() {
	return errorMessage;
    }
}
