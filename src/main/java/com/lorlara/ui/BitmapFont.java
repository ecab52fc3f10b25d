package com.lorlara.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A font whose sheet holds its glyphs in rows. The glyph art is a placeholder, so the text is drawn
 * with the system font at the sheet's line height and in the sheet's colour.
 */
public class BitmapFont
{
    /** Anchor bits: 0x200 alone puts the right edge at x, with 0x100 it centres on x. */
    public static final int RIGHT = 0x200;
    /**
     * 0x300 includes RIGHT's bit, so drawText must test HCENTER before RIGHT.
     */
    public static final int HCENTER = 0x300;
    /** Anchor bit that centres the line on y; without it y is the top. */
    public static final int VCENTER = 0x2;

    private final Paint paint = new Paint();
    private final int lineHeight;

    public BitmapFont(final int resId, final int rows)
    {
        final Bitmap sheet = BitmapLoader.load(resId);
        // Each row is one line: a 96 px sheet of 4 rows gives 24 px lines. rows must not be 0.
        lineHeight = sheet.getHeight() / rows;
        paint.setAntiAlias(true);
        // The colour is the sheet's top left pixel.
        paint.setColor(sheet.getPixel(0, 0));
        paint.setTextSize(lineHeight);
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Rescales so ascent to descent spans exactly one line. If size 24 spans 28 px, the size
        // becomes 24 * 24 / 28, about 20.6.
        paint.setTextSize(lineHeight * lineHeight / (metrics.descent - metrics.ascent));
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public int getTextWidth(final String text)
    {
        return (int) Math.ceil(paint.measureText(text));
    }

    public void drawText(final Canvas canvas, final String text, final int x, final int y, final int anchor)
    {
        int left = x;
        // Checked first, because a centred anchor also carries RIGHT's bit.
        if ((anchor & HCENTER) == HCENTER)
        {
            left -= getTextWidth(text) / 2;
        }
        else if ((anchor & RIGHT) != 0)
        {
            left -= getTextWidth(text);
        }
        final int top = (anchor & VCENTER) != 0 ? y - lineHeight / 2 : y;
        // Canvas.drawText takes a baseline. The ascent is negative, so subtracting it moves down
        // from the top to the baseline.
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }

    /** Breaks the text at spaces into lines no wider than width; a longer word keeps a line. */
    public String[] wrap(final String text, final int width)
    {
        final List<String> lines = new ArrayList<String>();
        String line = "";
        for (final String word : text.split(" "))
        {
            final String longer = line.length() == 0 ? word : line + " " + word;
            // A line's first word is always kept, however wide, so a long word is never dropped.
            // Empty text gives one empty line.
            if (line.length() > 0 && getTextWidth(longer) > width)
            {
                lines.add(line);
                line = word;
            }
            else
            {
                line = longer;
            }
        }
        lines.add(line);
        return lines.toArray(new String[lines.size()]);
    }

    /** Draws the lines from the top left, one line height apart. */
    public void draw(final Canvas canvas, final String[] lines)
    {
        // A null array draws nothing.
        for (int i = 0; lines != null && i < lines.length; i++)
        {
            drawText(canvas, lines[i], 0, i * lineHeight, 0);
        }
    }
}
