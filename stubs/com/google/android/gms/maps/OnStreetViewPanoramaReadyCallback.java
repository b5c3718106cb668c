/* Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (see StreetViewPanorama). */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
