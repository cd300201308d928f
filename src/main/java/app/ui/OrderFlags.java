package app.ui;

/**
 * Merker für eine beim Start angeforderte Bestellung ("Programm kaufen" im Lizenzfenster).
 */
public final class OrderFlags
{
    public static boolean orderRequested = false;
}
