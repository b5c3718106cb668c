/*
 * Stand-in for Google Maps' Projection (see GoogleMap): Web Mercator from the camera's target and zoom
 * (256 pixels for the world at zoom 0) and the map view's size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double centerX, centerY, scale;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		centerX = x(camera.target.longitude);
		centerY = y(camera.target.latitude);
		// Only target and zoom shape this projection; bearing and tilt, which the real map also
		// applies, do not exist here.
		scale = 256 * Math.pow(2, camera.zoom);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng position) {
		return new Point((int) Math.round((x(position.longitude) - centerX) * scale + width / 2.0),
				(int) Math.round((y(position.latitude) - centerY) * scale + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double y = centerY + (point.y - height / 2.0) / scale;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
				(centerX + (point.x - width / 2.0) / scale) * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}

	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
