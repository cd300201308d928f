package org.pushingpixels.substance.swingx;

import org.pushingpixels.substance.api.SubstanceComponentPlugin;
import org.pushingpixels.substance.api.SubstanceSkin;

/**
 * Stand-in for Substance's SwingX plugin (not served for radiance-substance 1.0.2): registers no extra UI delegates,
 * so SwingX components keep their default look under the Substance skin.
 */
public class SubstanceSwingxPlugin implements SubstanceComponentPlugin
{
    public Object[] getDefaults(SubstanceSkin skin)
    {
        return new Object[0];
    }
}
