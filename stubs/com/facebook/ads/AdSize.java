/* Stand-in for Facebook Audience Network's AdSize (see AdView). */
package com.facebook.ads;

public final class AdSize {
	public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
