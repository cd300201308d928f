package app.ui2;

/** Wird benachrichtigt, wenn ein Konto (z.B. ein Mailkonto) angelegt oder geändert wurde. */
public interface AccountCallback
{
    void refresh();
}
