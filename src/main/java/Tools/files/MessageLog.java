package Tools.files;

import java.util.ArrayList;

/**
 * Sammelt die Fehlermeldungen einer Prüfung oder eines Vorgangs.
 */
public final class MessageLog
{
    private final ArrayList<String> messages = new ArrayList<>();
    private boolean fatal = false;

    public void add(String message)
    {
        messages.add(message);
    }

    public boolean hasErrors()
    {
        return !messages.isEmpty();
    }

    /** Kennzeichnet die Fehler als so schwer, dass nicht fortgefahren werden kann */
    public void markFatal()
    {
        fatal = true;
    }

    /** Alle Meldungen, je eine Zeile */
    public String getMessages()
    {
        return String.join("\n", messages);
    }
}
