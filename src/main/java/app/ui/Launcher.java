package app.ui;

import java.beans.PropertyVetoException;
import java.util.HashMap;

/**
 * Öffnet Modul-Fenster im Hauptfenster; jedes Modul gibt es nur einmal.
 */
public final class Launcher
{
    private static final HashMap<Class, ModulePanel> modules = new HashMap<>();

    /**
     * Erstellt das Modul beim ersten Aufruf, zeigt es im Hauptfenster an und holt es nach vorn
     *
     * @param moduleClass Klasse des Moduls
     * @param enabled     Aktionen des Moduls freigeben
     * @return das Modul oder null, wenn es nicht erstellt werden konnte
     */
    public static ModulePanel open(Class moduleClass, boolean enabled)
    {
        ModulePanel module = modules.get(moduleClass);

        if (module == null)
        {
            try
            {
                module = (ModulePanel) moduleClass.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException | ClassCastException ex)
            {
                System.err.println("Modul konnte nicht erstellt werden: " + moduleClass + " " + ex);
                return null;
            }

            modules.put(moduleClass, module);
            WaitCursor.getInstance().addModule(module);
        }

        module.showModule(enabled);

        try
        {
            module.setSelected(true);
            module.setMaximum(true);
        }
        catch (PropertyVetoException ex)
        {
            // Auswahl abgelehnt: Modul bleibt im Hintergrund
        }

        return module;
    }
}
