/*
 * Stand-in for Google Maps (Google Play services), not the real renderer: a plain in-memory map that keeps its
 * markers and its camera, works out its projection from the camera and its view's size (Web Mercator), shows an
 * info window as a view over the map's view and lets a draggable marker be dragged with a touch. It draws no map.
 * Only the members that this app and android-maps-extensions call.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	// Without use here: android-maps-extensions' classes name them, so they must load.
	public interface CancelableCallback {
	}

	public interface SnapshotReadyCallback {
	}

	public interface OnCameraIdleListener {
	}

	public interface OnCameraMoveCanceledListener {
	}

	public interface OnCameraMoveListener {
	}

	public interface OnCameraMoveStartedListener {
	}

	public interface OnMapClickListener {
	}

	public interface OnMapLoadedCallback {
	}

	public interface OnMapLongClickListener {
	}

	public interface OnMyLocationButtonClickListener {
	}

	public interface OnMyLocationChangeListener {
	}

	public interface OnPoiClickListener {
	}

	public interface OnCircleClickListener {
	}

	public interface OnGroundOverlayClickListener {
	}

	public interface OnPolygonClickListener {
	}

	public interface OnPolylineClickListener {
	}

	public interface OnInfoWindowCloseListener {
	}

	public interface OnInfoWindowLongClickListener {
	}

	public interface OnMarkerClickListener {
	}

	private final FrameLayout view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerDragListener markerDragListener;
	private Marker infoWindowMarker;
	private View infoWindow;
	private Marker dragged;

	GoogleMap(FrameLayout view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return drag(event);
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** Not in the real API: Marker.remove() lands here. */
	public void removeMarker(Marker marker) {
		if (marker == infoWindowMarker)
			hideInfoWindow(marker);
		markers.remove(marker);
	}

	/** Not in the real API: the markers now on the map, for a test or the launcher to read. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers))
			removeMarker(marker);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.resolve(view.getWidth(), view.getHeight(), camera);
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps to the end position at once, unlike the real map, which animates the move over
		// time.
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Apart from the permission check nothing happens here; no location layer or button
		// appears, as it would on the real map.
		if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("my location needs a location permission");
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** Not in the real API: Marker's info-window calls land here. */
	public void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) { // the default window: title and snippet
			TextView text = new TextView(view.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (infoWindow != null)
			view.removeView(infoWindow);
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		// Placed at the top center of the map view, not above the marker, and kept as a live view,
		// whereas the real map draws the window as a still image over the marker.
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		infoWindowMarker = marker;
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != infoWindowMarker)
			return;
		view.removeView(infoWindow);
		infoWindow = null;
		infoWindowMarker = null;
	}

	public boolean isInfoWindowShown(Marker marker) {
		return marker == infoWindowMarker;
	}

	// A touch that starts on a draggable marker drags it: start, moves, end.
	private boolean drag(MotionEvent event) {
		Projection projection = getProjection();
		Point point = new Point((int) event.getX(), (int) event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragged = null;
			for (Marker marker : markers) {
				Point at = projection.toScreenLocation(marker.getPosition());
				// A touch within 40 pixels starts the drag at once; the real map needs a long
				// press on the marker.
				if (marker.isDraggable() && Math.abs(at.x - point.x) < 40 && Math.abs(at.y - point.y) < 40)
					dragged = marker;
			}
			if (dragged != null && markerDragListener != null)
				markerDragListener.onMarkerDragStart(dragged);
			return dragged != null;
		}
		// Touches that did not start on a draggable marker do nothing here; the real map would pan
		// or zoom on them.
		if (dragged == null)
			return false;
		dragged.setPosition(projection.fromScreenLocation(point));
		if (markerDragListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				markerDragListener.onMarkerDragEnd(dragged);
			else
				markerDragListener.onMarkerDrag(dragged);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
			dragged = null;
		return true;
	}
}
