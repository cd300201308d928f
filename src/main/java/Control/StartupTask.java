/*
 * Runs the final start-up steps on the event thread: it applies the stored skin and options,
 * closes the splash screen and calls TrialFrame.start.
 */
package Control;

import startup.TrialFrame;

final class StartupTask implements Runnable
{
    private Main owner;


    StartupTask(Main main)
    {
        owner = main;
    }


    public final void run()
    {
        SkinManager.applySkin(null);

        AppStartup.closeSplash();

        TrialFrame.start(false);
    }
}
