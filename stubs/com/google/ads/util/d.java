package com.google.ads.util;

import android.util.Log;

/**
 * Stand-in for the ad library's log.
 */
public final class d
{
    private d()
    {
    }

    public static void a(final String message)
    {
        Log.d("Ads", message);
    }
}
