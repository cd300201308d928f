/*
 * Font set that wraps another set and returns each of its six fonts rebuilt by scaleFont, with the
 * same name and style and the size changed by the sizeOffset field.
 */
package Control;

import javax.swing.plaf.FontUIResource;

import org.pushingpixels.neon.font.FontSet;

final class ScaledFontSet implements FontSet
{
    private int sizeOffset;

    private FontSet delegate;


    public ScaledFontSet(FontSet delegate, int sizeOffset)
    {
        this.delegate = delegate;
        this.sizeOffset = 0;
    }


    /**
     * Builds a new FontUIResource rather than changing the delegate's font; the size is the
     * original point size plus sizeOffset, so 12 plus 0 stays 12.
     */
    private FontUIResource scaleFont(FontUIResource font)
    {
        return new FontUIResource(font.getFontName(), font.getStyle(), font.getSize() + this.sizeOffset);
    }


    public final FontUIResource getControlFont()
    {
        return scaleFont(this.delegate.getControlFont());
    }


    public final FontUIResource getMenuFont()
    {
        return scaleFont(this.delegate.getMenuFont());
    }


    public final FontUIResource getMessageFont()
    {
        return scaleFont(this.delegate.getMessageFont());
    }


    public final FontUIResource getSmallFont()
    {
        return scaleFont(this.delegate.getSmallFont());
    }


    public final FontUIResource getTitleFont()
    {
        return scaleFont(this.delegate.getTitleFont());
    }


    public final FontUIResource getWindowTitleFont()
    {
        return scaleFont(this.delegate.getWindowTitleFont());
    }
}
