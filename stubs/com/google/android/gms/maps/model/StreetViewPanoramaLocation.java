/* Stand-in for Google Maps' StreetViewPanoramaLocation (see com.google.android.gms.maps.StreetViewPanorama). */
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
	public final LatLng position;

	public StreetViewPanoramaLocation(LatLng position) {
		this.position = position;
	}
}
