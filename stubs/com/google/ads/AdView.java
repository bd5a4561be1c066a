// Stand-in for the ad service's banner view (not the real SDK). It serves no ads: a request is
// only kept, and the banner stays hidden until the listener is told that an ad arrived.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
	/** The newest request made with loadAd, null before the first. */
	public AdRequest lastRequest;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	/**
	 * Ignores the listener, unlike the SDK, which stores and notifies it.
	 */
	public void setAdListener(AdListener listener) {
	}
}
