package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlara.ui.AdSenseView;

/**
 * Stand-in for the ad library's banner (the ad library can't be had here): no network. A refresh
 * fills the banner, of AdSenseView.getAdHeight's height, with a plain placeholder that says "Ad",
 * and tells the listener that an ad was received.
 */
public class AdView2 extends RelativeLayout
{
    private com.google.ads.e listener;

    public AdView2(final Context context)
    {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdListener(final com.google.ads.e listener)
    {
        this.listener = listener;
    }

    public void refresh()
    {
        final int height = AdSenseView.getAdHeight(getContext());
        final TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 235, 59));
        removeAllViews();
        // A banner is 320 by 50.
        addView(banner, new LayoutParams(height * 32 / 5, height));
        if (listener != null)
        {
            listener.e();
        }
    }
}
