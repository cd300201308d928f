/*
 * Font policy that wraps another policy and passes each font set it returns through ScaledFontSet
 * with an offset of 0.
 */
package Control;

import javax.swing.UIDefaults;

import org.pushingpixels.neon.font.FontPolicy;
import org.pushingpixels.neon.font.FontSet;

final class ScaledFontPolicy implements FontPolicy
{
    private FontPolicy delegate;


    ScaledFontPolicy(FontPolicy delegate)
    {
        this.delegate = delegate;
    }


    public final FontSet getFontSet(UIDefaults uiDefaults)
    {
        return new ScaledFontSet(this.delegate.getFontSet(uiDefaults), 0);
    }
}
