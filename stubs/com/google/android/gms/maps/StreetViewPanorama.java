/*
 * Stand-in for Google Maps' Street View panorama, not the real one: it shows no imagery, keeps its position
 * and tells its change listener each new location.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
	public interface OnStreetViewPanoramaChangeListener {
		void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
	}

	private OnStreetViewPanoramaChangeListener changeListener;

	public void setPosition(LatLng position) {
		setPosition(position, 50);
	}

	public void setPosition(LatLng position, int radius) {
		if (changeListener != null)
			changeListener.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(position));
	}

	public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
		changeListener = listener;
	}
}
