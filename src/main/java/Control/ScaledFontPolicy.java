package Control;

import javax.swing.UIDefaults;

import org.pushingpixels.substance.api.font.FontPolicy;
import org.pushingpixels.substance.api.font.FontSet;

final class ScaledFontPolicy implements FontPolicy
{
    private FontPolicy delegate;


    ScaledFontPolicy(FontPolicy delegate)
    {
        this.delegate = delegate;
    }


    public final FontSet getFontSet(String string, UIDefaults uiDefaults)
    {
        return new ScaledFontSet(this.delegate.getFontSet(string, uiDefaults), 0);
    }
}
