/*
 * Calls the WebViewClient that an AdSenseView installs by hand, checking what its listener is told
 * for each page and that a tapped link launches an outside viewer.
 */
package com.lorlara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad's web page: what its listener hears, and where its links go. */
@RunWith(RobolectricTestRunner.class)
public class AdSenseViewTest {

  @Test
  public void thePageTellsItsListenerHowItLoadedAndOpensLinksOutside() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdSenseView ad = new AdSenseView(activity);
    WebView page = (WebView) ad.getChildAt(0);
    // The web page is the view's first child, and turning clicks off reaches it.
    ad.setAdClickable(false);
    assertFalse(page.isClickable());
    final StringBuilder heard = new StringBuilder();
    ad.setAdListener(new com.google.ads.e() {
      public void d() {
        heard.append("failed ");
      }

      public void e() {
        heard.append("loaded ");
      }
    });
    WebViewClient client = shadowOf(page).getWebViewClient();
    // Page 2 fails between start and finish yet yields a single "failed" and no "loaded", and page
    // 3 reports "loaded" again, so an error counts only for the page it arrived on.
    client.onPageStarted(page, "http://ad.test/1", null);
    client.onPageFinished(page, "http://ad.test/1");
    // WebKit finishes a page that failed, too.
    client.onPageStarted(page, "http://ad.test/2", null);
    client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no network", "http://ad.test/2");
    client.onPageFinished(page, "http://ad.test/2");
    client.onPageStarted(page, "http://ad.test/3", null);
    client.onPageFinished(page, "http://ad.test/3");
    assertEquals("loaded failed loaded ", heard.toString());
    // A tapped link opens outside the banner.
    assertTrue(client.shouldOverrideUrlLoading(page, "http://example.test/"));
    Intent link = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("http://example.test/", link.getDataString());
  }
}
