/* Stand-in for Google Maps' CameraUpdate (see GoogleMap): a target and zoom, or bounds to fit with a padding. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds either a target with a zoom or bounds with a padding; resolve fits the bounds inside the
 * padded view size, caps zoom at 21 and ignores the current position.
 */
public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition resolve(int width, int height, CameraPosition current) {
		if (bounds == null)
			return new CameraPosition(target, zoom);
		if (width - 2 * padding <= 0 || height - 2 * padding <= 0)
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
		double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
		double scale = Math.min((width - 2 * padding) / Math.max(spanX, 1e-9), (height - 2 * padding) / Math.max(spanY, 1e-9));
		float fit = (float) Math.min(21, Math.log(scale / 256) / Math.log(2));
		return new CameraPosition(bounds.getCenter(), fit);
	}
}
