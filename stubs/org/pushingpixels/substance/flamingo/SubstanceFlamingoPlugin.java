package org.pushingpixels.substance.flamingo;

import org.pushingpixels.substance.api.SubstanceComponentPlugin;
import org.pushingpixels.substance.api.SubstanceSkin;

/**
 * Stand-in for Substance's Flamingo plugin (not served for radiance-substance 1.0.2): registers no extra UI delegates,
 * so Flamingo command buttons keep their default look under the Substance skin.
 */
public class SubstanceFlamingoPlugin implements SubstanceComponentPlugin
{
    public Object[] getDefaults(SubstanceSkin skin)
    {
        return new Object[0];
    }
}
