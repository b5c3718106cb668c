/* Stand-in for Google Mobile Ads' AdRequest (see AdView): it asks for nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
