package unnamed;

import java.lang.ref.WeakReference;

public final class AdRefreshTask implements Runnable {

	/**
	 * Weak reference only, so a pending refresh task never keeps a discarded ad view alive.
	 */
	private WeakReference adRef;

	/**
	 * Creates an AdRefreshTask with a weak reference to ad so this will
	 * not keep the ad from being GC'ed if the ad goes away.
	 */
	public AdRefreshTask(AdView2 adView) {
		adRef = new WeakReference(adView);
	}

	@Override
	public final void run() {
		// Hold a strong reference to the ad view while refreshing it.
		AdView2 adView = (AdView2) adRef.get();
		if (adView == null) {
			// The ad was garbage collected, so there is nothing left to refresh.
			com.google.ads.util.d.a("The ad must be gone, so cancelling the refresh timer.");
		} else {
			// Each run refreshes the view once; the task is a Runnable and reschedules nothing
			// itself, so repeating it is up to whatever runs it.
			adView.refresh();
		}
	}
}
