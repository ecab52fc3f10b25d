/*
 * Chooses, on each measure, one of the bitmaps given to setBitmaps as the view's image. An exact
 * size match wins; otherwise the smallest bitmap whose aspect ratio is within 0.1 of the view's
 * and that covers the view; otherwise the largest bitmap sets the measured size and a smaller one
 * that is not smaller in both dimensions may replace it. With no bitmaps the view just measures to
 * the spec sizes.
 */
package com.lorlara.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Special ImageView which will display a bitmap whose size matches the
 * measurements of this items parent or its closest supported resolution.
 * 
 */
public class LetterboxedBackground extends ImageView
{
    /**
     * Empty until setBitmaps is called, so no image is set before then.
     */
    private Bitmap[] bitmaps = {};

    public LetterboxedBackground(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LetterboxedBackground(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** {@inheritDoc} */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A height of 0 makes this ratio infinite or NaN, so no bitmap passes the ratio test
        // below.
        final float actualAspectRatio = actualWidth / (float) actualHeight;
        Bitmap newBackground = null;
        final SortedMap<Integer, Bitmap> sortedBitmaps = new TreeMap<Integer, Bitmap>();
        for (final Bitmap bmp : bitmaps)
        {
            if (bmp.getHeight() == actualHeight && bmp.getWidth() == actualWidth)
            {
                newBackground = bmp;
                break;
            }
            else
            {
                // Keyed by area, so bitmaps with equal area keep only the last one seen.
                sortedBitmaps.put(new Integer(bmp.getWidth() * bmp.getHeight()), bmp);
            }
        }
        final Set<Entry<Integer, Bitmap>> bitmapSet = sortedBitmaps.entrySet();
        if (newBackground == null)
        {
            for (final Entry<Integer, Bitmap> bmpEntry : bitmapSet)
            {
                final Bitmap bmp = bmpEntry.getValue();
                final float aspectRatio = bmp.getWidth() / (float) bmp.getHeight();
                // Example: a 480x800 view has ratio 0.6; among 320x480, 480x854 and 600x1000, by
                // rising area 320x480 fits the ratio but is too small, and 480x854 (ratio 0.56) is
                // taken.
                if (actualAspectRatio - .1 < aspectRatio && aspectRatio < actualAspectRatio + .1)
                {
                    if (bmp.getWidth() >= actualWidth && bmp.getHeight() >= actualHeight)
                    {
                        newBackground = bmp;
                        break;
                    }
                }
            }
        }
        int measuredHeight = actualHeight;
        int measuredWidth = actualWidth;
        // Reached only when no bitmap matched exactly or by ratio and at least one bitmap exists.
        if (newBackground == null && bitmaps.length > 0)
        {
            final Object[] bitmapsEntrySet = bitmapSet.toArray();
            @SuppressWarnings("unchecked")
            final Map.Entry<Integer, Bitmap> largestEntry = (Entry<Integer, Bitmap>) bitmapsEntrySet[bitmapsEntrySet.length - 1];
            newBackground = largestEntry.getValue();
            // The measured size stays that of the largest bitmap even if a smaller one is chosen
            // by the loop below.
            measuredHeight = newBackground.getHeight();
            measuredWidth = newBackground.getWidth();
            // From the next largest down, the smallest that is not smaller in both dimensions wins.
            for (int i = bitmapsEntrySet.length - 2; i >= 0; i--)
            {
                @SuppressWarnings("unchecked")
                final Map.Entry<Integer, Bitmap> bmpEntry = (Entry<Integer, Bitmap>) bitmapsEntrySet[i];
                final Bitmap bmp = bmpEntry.getValue();
                // Replaces the choice when the bitmap reaches the view's height or width, so the
                // last one kept has the smallest area among these.
                if (!(bmp.getHeight() < actualHeight && bmp.getWidth() < actualWidth))
                {
                    newBackground = bmp;
                }
            }
        }
        if (newBackground != null)
        {
            setImageBitmap(newBackground);
            // Measures with the new image in place; setMeasuredDimension below then replaces that
            // result.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setBitmaps(final Bitmap[] bitmaps)
    {
        this.bitmaps = bitmaps;
    }
}
