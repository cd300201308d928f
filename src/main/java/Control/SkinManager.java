/*
 * Sets the Substance look and feel and keeps two interface options, navigation animation and info
 * tooltips, that are stored per session. applySkin takes the skin from an argument or from the
 * stored settings and falls back to a default skin; setOptions writes back only the options that
 * changed. The remaining methods style SwingX tables and trees with colors from the current skin
 * and mark single components with a red background that can later be undone.
 */
package Control;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.pushingpixels.substance.api.SubstanceCortex;
import org.pushingpixels.substance.api.SubstanceSkin;
import org.pushingpixels.substance.api.SubstanceSlices;
import org.pushingpixels.substance.api.colorscheme.SubstanceColorScheme;
import org.pushingpixels.neon.font.FontPolicy;
import org.pushingpixels.substance.api.skin.SkinInfo;
import org.pushingpixels.neon.internal.font.FontPolicies;

import Control.database.Settings;

import app.settings.storage.SettingsStore;

import system.global.Global;

/**
 * Style und Optionen der Schnittstelle
 */
public final class SkinManager
{
    /**
     * Remembers each component's background from before its first red marking, keyed by component;
     * entries are not removed.
     */
    private static HashMap originalBackgrounds = new HashMap();

    /**
     * Public flag; applySkin(null) reloads it from the settings and setOptions saves changes.
     */
    public static boolean infoTooltip = true;

    private static boolean navigationAnimation = true;

    private static String skinName = null;


    public static boolean isNavigationAnimation()
    {
        return navigationAnimation;
    }


    public static boolean applySkin(String skinSetting)
    {
        SkinInfo skinInfo = null;

        // A null argument means start-up mode: both options and the skin name are loaded, and each
        // option uses its current field value as the default.
        if (skinSetting == null)
        {
            navigationAnimation = SettingsStore.loadBoolean(Main.getSessionId(), "navigation_menu_animation",
                                                            navigationAnimation);
            infoTooltip = SettingsStore.loadBoolean(Main.getSessionId(), "info_tooltip",
                                                    infoTooltip);
            skinName = Settings.getString(Settings.skinSetting);
        }
        else
        {
            skinName = skinSetting;
        }

        // A name that matches no installed skin, or no name at all, leaves skinInfo null and
        // triggers the fallback below.
        if (skinName != null)
        {
            skinInfo = SubstanceCortex.GlobalScope.getAllSkins().get(skinName);
        }

        // Fehlerfall - Substance Nebula einrichten
        if (skinInfo == null)
        {
            skinInfo = SubstanceCortex.GlobalScope.getAllSkins().get("Nebula");
        }

        boolean result;

        try
        {
            // Einfach probieren
            result = SubstanceCortex.GlobalScope.setSkin(skinInfo.getClassName());

            // A false result is retried once, and the returned value is that of the last attempt.
            if (!result) // Sicherheitshalber versuchen
            {
                result = SubstanceCortex.GlobalScope.setSkin(skinInfo.getClassName());
            }
        }
        catch (Exception ex)
        {
            // After an exception setSkin is called once more outside any try, so a second
            // exception reaches the caller.
            result = SubstanceCortex.GlobalScope.setSkin(skinInfo.getClassName());
            System.err.println(ex);
        }

        // Only on Java 1.8 is a wrapping font policy, based on the default Windows policy,
        // installed after the skin.
        if (Global.get().getJavaVersion().startsWith("1.8"))
        {
            FontPolicy oldPolicy = FontPolicies.getDefaultWindowsPolicy();
            SubstanceCortex.GlobalScope.setFontPolicy(new ScaledFontPolicy(oldPolicy));
        }

        return result;
    }


    public static void setOptions(boolean animate, boolean tooltip)
    {
        // Each option is saved only when it differs from the field, so unchanged options cause no
        // write.
        if (animate != navigationAnimation)
        {
            navigationAnimation = animate;
            SettingsStore.saveSetting(Main.getSessionId(), "navigation_menu_animation", animate);
        }

        if (tooltip != infoTooltip)
        {
            infoTooltip = tooltip;
            SettingsStore.saveSetting(Main.getSessionId(), "info_tooltip", tooltip);
        }
    }


    /**
     * Reads the stored value with the current field as the default, without updating the field.
     */
    public static boolean loadNavigationAnimation()
    {
        return SettingsStore.loadBoolean(Main.getSessionId(), "navigation_menu_animation",
                                         navigationAnimation);
    }

    // ---------------------------------- Highlighting ---------------------------------------------------


    public static void addTableHighlighter(JXTable table)
    {

        try
        {
            // A NullPointerException anywhere in this block, for example when no skin or scheme is
            // available, is caught and only logged, and the table stays unstriped.
            final SubstanceSkin skin = SubstanceCortex.GlobalScope.getCurrentSkin();
            final SubstanceColorScheme scheme = skin.getActiveColorScheme(SubstanceSlices.DecorationAreaType.GENERAL);

            // Rows alternate between the extra-light and the light color of the general decoration
            // area's active scheme.
            final Highlighter highlighter = HighlighterFactory.createAlternateStriping(scheme.getExtraLightColor(),
                                                                                       scheme.getLightColor());
            table.addHighlighter(highlighter);
        }
        catch (NullPointerException ex)
        {
            System.err.println("Table-Hightlighter nicht möglich: " + ex.getMessage());
        }
    }


    public static void styleTree(JXTree tree)
    {
        try
        {
            final SubstanceSkin skin = SubstanceCortex.GlobalScope.getCurrentSkin();
            final SubstanceColorScheme scheme = skin.getActiveColorScheme(SubstanceSlices.DecorationAreaType.GENERAL);

            final Color lightest = scheme.getExtraLightColor();
            final Color standard = scheme.getLightColor();
            final Color darkest = scheme.getUltraDarkColor();

            final Highlighter highlighter = HighlighterFactory.createAlternateStriping(lightest, standard);
            tree.addHighlighter(highlighter);
            // The selection uses the scheme's ultra-dark color as background and a brightened
            // extra-light color as text.
            tree.setSelectionBackground(darkest);
            tree.setSelectionForeground(lightest.brighter());
        }
        catch (NullPointerException ex)
        {
            System.err.println("Table-Hightlighter nicht möglich: " + ex.getMessage());
        }
    }


    public static void highlightComponent(JComponent component, boolean highlight)
    {
        if (highlight)
        {
            Color markColor = Color.RED;

            // Only the first marking stores the background, so marking twice does not save red as
            // the original.
            if (!originalBackgrounds.containsKey(component))
            {
                originalBackgrounds.put(component, component.getBackground());
            }

            component.setBackground(markColor);
        }
        else
        {
            // Unmarking a component that was never marked does nothing; the stored color stays in
            // the map for later calls.
            Color old = (Color)originalBackgrounds.get(component);

            if (old != null)
            {
                component.setBackground(old);
            }
        }
    }


    public static String getSkinName()
    {
        return skinName;
    }
}
