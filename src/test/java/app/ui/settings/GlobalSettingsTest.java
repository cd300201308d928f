/*
 * Drives the global settings dialog across two JVM runs and checks that the choices are still
 * there afterwards. The test prepares the fixture and runs main in a fresh JVM. That run picks a
 * skin and the UK locale, clears two checkboxes, confirms with OK and quits, and only an exit code
 * of 0 counts as success. Back in the test JVM the demo starts again, and the reopened dialog, the
 * active skin and the stored type-search flag must all show those choices.
 */
package app.ui.settings;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.pushingpixels.substance.api.SubstanceCortex;

/** Skin, Sprache und Einstellungen aus "Globale Einstellungen" gelten nach einem Neustart. */
class GlobalSettingsTest
{
    /** Erster Programmlauf (eigene JVM): Skin "Sahara", englische Locale, Menü-Animation und Suche beim Tippen aus; beenden */
    public static void main(String[] args)
    {
        try
        {
            JFrame main = startDemo();
            GlobalSettingsPanel panel = openSettings(main);
            onEdt(() -> {
                panel.skinBox.setSelectedItem("Sahara");
                // The language box is taken to be the first combo box in the panel other than the
                // skin box.
                find(panel, javax.swing.JComboBox.class, c -> c != panel.skinBox).setSelectedItem(Locale.UK);
                check(panel, "Menü-Animation").setSelected(false);
                check(panel, "<html>Suche bereits").setSelected(false);
                button(SwingUtilities.getWindowAncestor(panel), "OK").doClick();
                return null;
            });
            assertEquals("Sahara", onEdt(() -> SubstanceCortex.GlobalScope.getCurrentSkin().getDisplayName()));
            // Quitting is queued on the event thread, and the process is expected to end through
            // that action. So exit(1) is reached only after an exception, or if the process is
            // still alive after 60 seconds, and either case fails the exit-code check.
            SwingUtilities.invokeLater(() -> button(main.getJMenuBar(), "Programm beenden").doClick());
            Thread.sleep(60000);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        System.exit(1);
    }

    static GlobalSettingsPanel openSettings(JFrame main)
    {
        // The menu click is queued rather than awaited, so this thread can go on to poll for the
        // dialog while it is showing.
        SwingUtilities.invokeLater(() -> button(main.getJMenuBar(), "Globale Einstellungen").doClick());
        JDialog dialog = waitFor(() -> showing(JDialog.class));
        assertEquals("Globale Einstellungen", dialog.getTitle());
        return onEdt(() -> find(dialog, GlobalSettingsPanel.class, p -> true));
    }

    static JCheckBox check(GlobalSettingsPanel panel, String text)
    {
        // Matches by prefix, so labels that begin with HTML markup are found by their first words.
        return find(panel, JCheckBox.class, c -> c.getText().startsWith(text));
    }

    @Test
    void skinAndSettingsSurviveRestart() throws Exception
    {
        prepare();
        assertEquals(0, runInNewJvm(GlobalSettingsTest.class));

        JFrame main = startDemo();
        assertEquals("Sahara", onEdt(() -> SubstanceCortex.GlobalScope.getCurrentSkin().getDisplayName()));
        GlobalSettingsPanel panel = openSettings(main);
        onEdt(() -> {
            assertEquals("Sahara", panel.skinBox.getSelectedItem());
            assertEquals(Locale.UK, find(panel, javax.swing.JComboBox.class, c -> c != panel.skinBox).getSelectedItem());
            assertFalse(check(panel, "Menü-Animation").isSelected());
            assertFalse(check(panel, "<html>Suche bereits").isSelected());
            // The info-window option was left untouched in the first run and must still be
            // selected.
            assertTrue(check(panel, "Info-Fenster").isSelected());
            return null;
        });
        assertFalse(Control.database.Settings.isTypeSearch());

        // "Zurücksetzen" wählt und übernimmt den Standard-Skin Nebula
        onEdt(() -> { button(panel, "Zur\u00fctzsetzen").doClick(); return null; });
        assertEquals("Nebula", onEdt(() -> SubstanceCortex.GlobalScope.getCurrentSkin().getDisplayName()));
    }
}
