/* Stand-in for Facebook Audience Network's banner, not the real ad service: a plain empty view (no size while empty) that loads nothing. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public AdViewLoadConfigBuilder buildLoadAdConfig() {
		return new AdViewLoadConfigBuilder();
	}

	public void loadAd(AdViewLoadConfig config) {
	}

	public static final class AdViewLoadConfig {
	}

	public static final class AdViewLoadConfigBuilder {
		public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
			return this;
		}

		public AdViewLoadConfig build() {
			return new AdViewLoadConfig();
		}
	}
}
