/* Stand-in for Google Maps' Marker (see com.google.android.gms.maps.GoogleMap): it keeps its options. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private static int count;
	private final GoogleMap map;
	private final String id = "m" + count++;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		// The options object is kept, not copied, so later changes to it move or alter this
		// marker; the real map ignores such changes once the marker is added.
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void setPosition(LatLng position) {
		options.position(position);
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	/** Not in the real API: the icon, for a test or the launcher to read. */
	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon(icon);
	}

	public float getAlpha() {
		return options.getAlpha();
	}

	public float getRotation() {
		return options.getRotation();
	}

	public float getZIndex() {
		return options.getZIndex();
	}

	public void setZIndex(float zIndex) {
		options.zIndex(zIndex);
	}

	public boolean isFlat() {
		return options.isFlat();
	}

	public boolean isDraggable() {
		return options.isDraggable();
	}

	public boolean isVisible() {
		return options.isVisible();
	}

	public void setVisible(boolean visible) {
		options.visible(visible);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
