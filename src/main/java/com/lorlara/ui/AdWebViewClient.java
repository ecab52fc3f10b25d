package com.lorlara.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends ad link clicks to an external viewer and passes load results to the listener.
 */
final class AdWebViewClient extends WebViewClient
{
    private com.google.ads.e listener;
    /**
     * The view whose context opens the followed links.
     */
    private AdSenseView adView;
    private boolean pageLoaded;
    /**
     * Set when the page being loaded fails, so its onPageFinished is not taken as a load.
     */
    private boolean pageFailed;

    AdWebViewClient(final AdSenseView adView)
    {
        this.adView = adView;
    }

    public final void setListener(final com.google.ads.e listener)
    {
        this.listener = listener;
    }

    /**
     * Ignore the URL and open Browser directing to web page.
     * {@inheritDoc}
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // Any URL goes to an ACTION_VIEW intent; the WebView never loads it.
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        adView.getContext().startActivity(i);

        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    /**
     * Called by Android's WebKit when a web page starts loading; its load has not failed yet.
     */
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
    {
        pageFailed = false;
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Called by Android's WebKit when the web page has finished loading.
     * Unless its load failed, notifies the listener and marks the page as loaded.
     */
    @Override
    public final void onPageFinished(final WebView view, final String url)
    {
        if (!pageFailed)
        {
            if (listener != null)
            {
                // e() means loaded and d() means failed.
                listener.e();
            }
            pageLoaded = true;
        }
        super.onPageFinished(view, url);
    }

    /**
     * Called by Android's WebKit if an error occurred while loading the web
     * page. Notifies the listener that the load failed.
     */
    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl)
    {
        if (listener != null)
        {
            listener.d();
        }
        // The onPageFinished that follows for the same page leaves this false.
        pageLoaded = false;
        pageFailed = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
