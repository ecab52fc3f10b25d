/*
 * Hosts an ad page in a WebView whose AdWebViewClient sends followed links to the browser and
 * reports page loads to the listener set here.
 */
package com.lorlara.ui;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class AdSenseView extends RelativeLayout
{
    private WebView webView;
    private AdWebViewClient webClient;

    public void setAdClickable(final boolean clickable)
    {
        webView.setClickable(clickable);
    }

    public void setAdListener(final com.google.ads.e adListener)
    {
        webClient.setListener(adListener);
    }

    public static int getAdHeight(final Context context)
    {
        final float scalar = context.getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, rounded up: a density of 1.5 gives 75 and 1.33 gives 66.5, so
        // 67.
        return (int) Math.ceil(50 * scalar);
    }

    protected AdSenseView(final Context context)
    {
        super(context);
        webView = new WebView(context);
        webClient = new AdWebViewClient(this);
        webView.setWebViewClient(webClient);
        addView(webView);
    }
}
