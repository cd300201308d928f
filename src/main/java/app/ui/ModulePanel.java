package app.ui;

import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Basis aller Modul-Fenster: ein internes Fenster im Hauptfenster, das der Launcher öffnet.
 */
public abstract class ModulePanel extends JInternalFrame
{
    private boolean loaded = false;

    protected ModulePanel()
    {
        super("", true, true, true, true);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosing(InternalFrameEvent e)
            {
                onHide();
            }
        });
    }

    /** Name des Moduls im Menü und in der Titelleiste */
    protected abstract String getModuleName();

    /** Lädt die Daten beim ersten Öffnen */
    protected abstract void loadData();

    /** Wird bei jedem weiteren Anzeigen aufgerufen */
    protected void refreshIfDirty()
    {
    }

    /** Wird beim Schließen des Moduls aufgerufen */
    protected void onHide()
    {
    }

    /** Schaltet die Aktionen des Moduls frei oder sperrt sie */
    public void setActionsEnabled(boolean enabled)
    {
    }

    /** Zeigt das Modul an: beim ersten Mal mit loadData, danach mit refreshIfDirty */
    final void showModule(boolean enabled)
    {
        if (getTitle() == null || getTitle().isEmpty())
        {
            setTitle(getModuleName());
        }

        if (!loaded)
        {
            loaded = true;
            loadData();
        }
        else
        {
            refreshIfDirty();
        }

        setActionsEnabled(enabled);
        setVisible(true);
    }
}
