/*
 * Draws its text with a BitmapFont instead of TextView's own rendering. The text is rewrapped to
 * the view's width whenever the text, the size or the font changes, and the wrapped lines drive
 * both drawing and the suggested minimum size; with no font the view draws nothing.
 */
package com.lorlara.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorlara.farmlib.FontCache;
import com.lorlara.farmlib.FontStyle;

public class BitmapFontLabel extends TextView
{
    private BitmapFont font;
    private final int lineGap = 0;
    private String[] wrappedLines;
    private int maxWidth = Integer.MAX_VALUE;

    public BitmapFontLabel(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Scans the XML attributes by name for "font"; its value must name a FontStyle constant
        // exactly or valueOf throws.
        for (int i = 0; i < attrs.getAttributeCount(); i++)
        {
            final String attrName = attrs.getAttributeName(i);
            if (attrName.equals("font"))
            {
                font = FontCache.getFont(FontStyle.valueOf(attrs.getAttributeValue(i)));
            }
        }
        // The width is still 0 here, so this first wrap is redone by onSizeChanged once the view
        // has a real size.
        wrapText();
    }

    public BitmapFontLabel(final Context context, final BitmapFont font)
    {
        super(context);
        this.font = font;
        wrapText();
    }

    private void wrapText()
    {
        if (font != null)
        {
            // wrappedLines stays null while there is no font, which the drawing and height methods
            // allow for by checking the font first.
            wrappedLines = font.wrap(getText().toString(), getWidth());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void draw(final Canvas canvas)
    {
        if (font != null)
        {
            // TextView's own drawing is not called, so only the bitmap font lines are drawn.
            font.draw(canvas, wrappedLines);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getSuggestedMinimumHeight()
    {
        // Line height times line count, rounded up: three lines at 12.5 pixels give 38.
        return font != null ? (int) Math.ceil(font.getLineHeight() * wrappedLines.length) : super.getSuggestedMinimumHeight();
    }

    /** {@inheritDoc} */
    @Override
    public int getSuggestedMinimumWidth()
    {
        // Capped by setMaxWidth, so a 300 pixel text with a 200 maximum suggests 200.
        return Math.min(maxWidth, (int) Math.ceil(getTextSize()));
    }

    /** {@inheritDoc} */
    @Override
    public float getTextSize()
    {
        // The text's width in the font, used as a width, not a size; without a font, TextView's.
        return font != null ? font.getTextWidth(getText().toString()) : super.getTextSize();

    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (font != null)
        {
            font.draw(canvas, wrappedLines);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        wrapText();
    }

    /** {@inheritDoc} */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        wrapText();
    }

    /**
     * Requesting layout is needed because the height depends on the new wrapped line count.
     */
    public void setFont(final BitmapFont font)
    {
        // Rewraps the text in the new font, which also changes the label's size.
        this.font = font;
        wrapText();
        requestLayout();
        invalidate();
    }

    @Override
    public void setMaxWidth(final int maxWidth)
    {
        this.maxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }
}
