/* Stand-in for Google Analytics, not the real service: it sends nothing. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
