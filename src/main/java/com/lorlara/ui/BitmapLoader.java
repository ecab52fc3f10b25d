/*
 * Keeps every decoded bitmap in one static map keyed by resource id, shared by all callers; load
 * is synchronized, so only one thread decodes or stores at a time.
 */
package com.lorlara.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlara.farmlib.AngryFarm;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes each drawable once, at its pixel size, and keeps it.
 */
public final class BitmapLoader
{
    private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    private BitmapLoader()
    {
    }

    public static synchronized Bitmap load(final int resId)
    {
        Bitmap bitmap = bitmaps.get(resId);
        // A failed decode stores null, which reads as a miss next time, so that id is decoded
        // again.
        if (bitmap == null)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(AngryFarm.appContext.getResources(), resId, options);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }
}
