package com.google.ads;

import android.app.Activity;

import unnamed.AdRefreshTask;
import unnamed.AdView2;

/**
 * Stand-in for the ad library's banner view (the ad library can't be had here). An ad request is
 * answered by a refresh on the view's own thread, through AdRefreshTask.
 */
public class AdView extends AdView2
{
    public AdView(final Activity activity)
    {
        super(activity);
    }

    public void a(final d request)
    {
        post(new AdRefreshTask(this));
    }
}
