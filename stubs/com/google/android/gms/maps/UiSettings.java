/* Stand-in for Google Maps' UiSettings (see GoogleMap): it keeps the settings; there are no controls to show. */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControlsEnabled, myLocationButtonEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
